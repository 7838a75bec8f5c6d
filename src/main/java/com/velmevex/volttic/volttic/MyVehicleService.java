/*
 * Sends a customer's vehicle requests to the backend through Volley and reports each outcome back
 * to the activity that asked for it. Every method builds a JSON POST body. Its "argument-1" names
 * the customer, either as an applicationId/mobileNumber profile or as the bare mobile number, and
 * for add, edit and delete its "argument-2" carries the vehicle serialized by Gson. Each request
 * goes to ApplicationSettings.httpServer plus an endpoint name and uses the shared retry policy.
 * The response is read as an envelope with success, isResultNull, isException and result keys.
 * Fetches turn result into CustomerVehicle lists for the activity's populate callback, writes read
 * result as a boolean, and parse errors, network errors and false results end in
 * failedToFetchVehiclesInfo.
 */
package com.velmevex.volttic.volttic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velmevex.volttic.volttic.pojo.CustomerProfile;
import com.velmevex.volttic.volttic.pojo.CustomerVehicle;
import com.velmevex.volttic.volttic.pojo.MobileApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Service, but the work is done by the public request methods: each one queues a single
 * Volley request and returns at once, and its result arrives later through the listener callbacks.
 */
public class MyVehicleService extends Service {

  /**
   * Source of the request queue in getDriverVehicleData only; it is assigned only by the
   * one-argument constructor, so it stays null on instances made with the no-argument one.
   */
  private Context mContext;

  /**
   * The platform creates Service instances through a public no-argument constructor; that path
   * leaves mContext unset.
   */
  public MyVehicleService() {
  }

  /**
   * Fetches the customer's full vehicle records for myVehiclesActivity, which later gets either
   * populateVehicleList or failedToFetchVehiclesInfo from the listeners. The activity parameter is
   * final because the anonymous listeners capture it.
   */
  public void getVehicleData(final MyVehiclesActivity myVehiclesActivity,
                             MobileApplication mobileApplication) {
    // Plain string concatenation, so httpServer must already end with whatever separator the
    // endpoint path needs.
    String serverUrl = ApplicationSettings.httpServer+"getCustomerVehicles";
    // The queue is looked up from the activity passed in, not from mContext.
    RequestQueue requestQueue = ApplicationSettings.requestQueue(myVehiclesActivity);
    // Only applicationId and mobileNumber are copied from the application object; Gson's default
    // settings leave any null profile fields out of the JSON.
    CustomerProfile customerProfileObj = new CustomerProfile();
    customerProfileObj.applicationId = mobileApplication.applicationId;
    customerProfileObj.mobileNumber = mobileApplication.mobileNumber;
    Gson gson = new Gson();
    // Gson produces a string, and it is parsed again into an org.json JSONObject because
    // JsonObjectRequest takes its body in that type.
    String mobileApplicationJsonStr = gson.toJson(customerProfileObj);
    JSONObject mobileApplicationJsonObj = null;
    try {
      // If parsing fails, the trace is printed and mobileApplicationJsonObj stays null.
      mobileApplicationJsonObj = new JSONObject(mobileApplicationJsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JSONObject requestPayloadJsonObj = new JSONObject();
    try {
      // putOpt does nothing when the value is null, so after a failed parse the body goes out as
      // {} rather than {"argument-1": {...}}.
      requestPayloadJsonObj.putOpt("argument-1", mobileApplicationJsonObj);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The body is serialized by JsonObjectRequest and sent as POST; the two listeners below
    // receive the parsed reply or the error.
    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl,
            requestPayloadJsonObj,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {

                try {
                  // getBoolean throws JSONException when the key is missing or not convertible to
                  // a boolean, and the outer catch then reports failure.
                  boolean success = response.getBoolean("success");
                  if(success) {
                     // When success is true but isResultNull is also true, neither callback is
                     // called and the activity is left as it was.
                     if(!response.getBoolean("isResultNull")) {
                       try {
                         List<CustomerVehicle> customerVehicleList = new LinkedList<CustomerVehicle>();
                         // Turning result into a string and parsing it again accepts both an
                         // embedded array and a string holding array text; for example, result
                         // [{"code":1,...}] gives a JSONArray of length 1.
                         String customerVehiclesJsonStr = String.valueOf(response.get("result"));
                         JSONArray customerVehiclesJsonArray = new JSONArray(customerVehiclesJsonStr);
                         for (int i = 0; i < customerVehiclesJsonArray.length(); i++) {
                           // A non-object element throws ClassCastException, which is caught by
                           // the catch (Exception) below and not by the outer JSONException
                           // handler.
                           JSONObject customerVehicleJsonObj = (JSONObject) customerVehiclesJsonArray.get(i);
                           CustomerVehicle customerVehicle = new CustomerVehicle();
                           // Every key is required: a missing or mistyped field in any element
                           // throws, so the whole list is discarded and no partial list reaches
                           // the activity.
                           customerVehicle.setCode(customerVehicleJsonObj.getLong("code"));
                           customerVehicle.setCustomerCode(customerVehicleJsonObj.getLong("customerCode"));
                           customerVehicle.setModel(customerVehicleJsonObj.getString("model"));
                           customerVehicle.setRegistrationNumber(customerVehicleJsonObj.getString("registrationNumber"));
                           customerVehicle.setManufacturer(customerVehicleJsonObj.getString("manufacturer"));
                           customerVehicle.setVehicleType(customerVehicleJsonObj.getString("vehicleType"));
                           customerVehicle.setYear(customerVehicleJsonObj.getString("year"));
                           customerVehicle.setVinNumber(customerVehicleJsonObj.getString("vinNumber"));
                           customerVehicleList.add(customerVehicle);
                         }
                         // Called once after the loop; an empty result array produces an empty
                         // list here, not a failure.
                         myVehiclesActivity.populateVehicleList(customerVehicleList);
                       }catch (Exception e) {
                         e.printStackTrace();
                         myVehiclesActivity.failedToFetchVehiclesInfo();
                       }
                     }
                  } else {
                      // Both branches make the same call, and a missing isException key throws
                      // into the outer catch, so any success=false reply ends in
                      // failedToFetchVehiclesInfo.
                      boolean isException = response.getBoolean("isException");
                      if(isException) {
                        myVehiclesActivity.failedToFetchVehiclesInfo();
                      }else {
                        myVehiclesActivity.failedToFetchVehiclesInfo();
                      }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  myVehiclesActivity.failedToFetchVehiclesInfo();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Volley calls this for transport failures, error HTTP statuses and timeouts once
                // the retry policy gives up.
                myVehiclesActivity.failedToFetchVehiclesInfo();
              }
            }
    ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
      }
    };

    // Set before queuing so the shared policy governs timeouts and retries for this request.
    objectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
    // Queues the request and returns immediately; the listeners run when the reply arrives.
    requestQueue.add(objectRequest);
  }

  /**
   * Fetches a short vehicle list for chargerSelectedActivity from a different endpoint. Here
   * "argument-1" is the bare mobile number string, not a profile object, and each result item
   * yields only a model and a registration number.
   */
  public void getDriverVehicleData(final ChargerSelectedActivity chargerSelectedActivity,
                              MobileApplication mobileApplication) {
    String mobileNumber = mobileApplication.mobileNumber;

    JSONObject jsonObject = new JSONObject();
    try {
      // A null mobileNumber is skipped by putOpt and the body becomes {}; any exception here is
      // swallowed without a trace.
      jsonObject.putOpt("argument-1", mobileNumber);
    }catch (Exception e) {
    }

    // Depends on mContext, so the instance must have been built with the Context constructor.
    RequestQueue requestQueue = ApplicationSettings.requestQueue(mContext);
    String serverUrl = ApplicationSettings.httpServer+"getCarsRegistrationNumbers";
    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl,
            jsonObject,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {
                try {
                  boolean success = response.getBoolean("success");
                  if(success) {
                    // Unlike getVehicleData, a null result here is reported as a failure.
                    if(response.getBoolean("isResultNull")) {
                      chargerSelectedActivity.failedToFetchVehiclesInfo();
                    } else {
                      try {
                        // getJSONArray needs an actual array value; a result holding array text as
                        // a string throws JSONException and ends in failedToFetchVehiclesInfo.
                        JSONArray jsonArray = response.getJSONArray("result");
                        List<CustomerVehicle> customerVehicles = new LinkedList<CustomerVehicle>();
                        for(int i = 0; i < jsonArray.length(); i++) {
                          CustomerVehicle customerVehicle = new CustomerVehicle();
                          // getJSONObject throws JSONException for non-object elements, and the
                          // inner catch handles it.
                          JSONObject jsonObj = jsonArray.getJSONObject(i);
                          // The item's description is stored in the model field; code,
                          // customerCode and the other fields are never set on these vehicles.
                          customerVehicle.setModel(jsonObj.getString("description"));
                          customerVehicle.setRegistrationNumber(jsonObj.getString("registrationNumber"));
                          customerVehicles.add(customerVehicle);
                        }
                        // The callback name is used as the activity declares it.
                        chargerSelectedActivity.populateCutomerVehicleList(customerVehicles);
                      }catch (JSONException jse) {
                        jse.printStackTrace();
                        chargerSelectedActivity.failedToFetchVehiclesInfo();
                      }
                    }
                  }else {
                    // When isException is false, no callback is made, so the activity gets no
                    // signal for that reply.
                    boolean isException = response.getBoolean("isException");
                    if(isException) {
                      chargerSelectedActivity.failedToFetchVehiclesInfo();
                    }
                  }
                }catch (JSONException jse) {
                  // Unlike the inner catch, this one prints no trace before reporting failure.
                  chargerSelectedActivity.failedToFetchVehiclesInfo();
                }
              }
            },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  chargerSelectedActivity.failedToFetchVehiclesInfo();
                }
              }
            ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
      }
    };
    objectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
    requestQueue.add(objectRequest);
  }

  /**
   * Same request, payload and parsing as the MyVehiclesActivity overload, but the queue comes from
   * chargerSelectedActivity and results go to its callbacks. The activity therefore gets full
   * records here and two-field records from getDriverVehicleData through the same populate method.
   */
  public void getVehicleData(final ChargerSelectedActivity chargerSelectedActivity,
                             MobileApplication mobileApplication) {
    String serverUrl = ApplicationSettings.httpServer+"getCustomerVehicles";
    RequestQueue requestQueue = ApplicationSettings.requestQueue(chargerSelectedActivity);
    CustomerProfile customerProfileObj = new CustomerProfile();
    customerProfileObj.applicationId = mobileApplication.applicationId;
    customerProfileObj.mobileNumber = mobileApplication.mobileNumber;
    Gson gson = new Gson();
    String mobileApplicationJsonStr = gson.toJson(customerProfileObj);
    JSONObject mobileApplicationJsonObj = null;
    try {
      mobileApplicationJsonObj = new JSONObject(mobileApplicationJsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JSONObject requestPayloadJsonObj = new JSONObject();
    try {
      requestPayloadJsonObj.putOpt("argument-1", mobileApplicationJsonObj);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl,
            requestPayloadJsonObj,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {

                try {
                  boolean success = response.getBoolean("success");
                  if(success) {
                    // As in the other overload, success with a null result calls nothing.
                    if(!response.getBoolean("isResultNull")) {
                      try {
                        List<CustomerVehicle> customerVehicleList = new LinkedList<CustomerVehicle>();
                        String customerVehiclesJsonStr = String.valueOf(response.get("result"));
                        JSONArray customerVehiclesJsonArray = new JSONArray(customerVehiclesJsonStr);
                        for (int i = 0; i < customerVehiclesJsonArray.length(); i++) {
                          // The cast and the required-key reads below work as in the first
                          // overload: any bad element fails the whole batch through the catch
                          // (Exception).
                          JSONObject customerVehicleJsonObj = (JSONObject) customerVehiclesJsonArray.get(i);
                          CustomerVehicle customerVehicle = new CustomerVehicle();
                          customerVehicle.setCode(customerVehicleJsonObj.getLong("code"));
                          customerVehicle.setCustomerCode(customerVehicleJsonObj.getLong("customerCode"));
                          customerVehicle.setModel(customerVehicleJsonObj.getString("model"));
                          customerVehicle.setRegistrationNumber(customerVehicleJsonObj.getString("registrationNumber"));
                          customerVehicle.setManufacturer(customerVehicleJsonObj.getString("manufacturer"));
                          customerVehicle.setVehicleType(customerVehicleJsonObj.getString("vehicleType"));
                          customerVehicle.setYear(customerVehicleJsonObj.getString("year"));
                          customerVehicle.setVinNumber(customerVehicleJsonObj.getString("vinNumber"));
                          customerVehicleList.add(customerVehicle);
                        }
                        // This is the same callback getDriverVehicleData uses, so the activity
                        // cannot tell from the call which method produced the list.
                        chargerSelectedActivity.populateCutomerVehicleList(customerVehicleList);
                      }catch (Exception e) {
                        e.printStackTrace();
                        chargerSelectedActivity.failedToFetchVehiclesInfo();
                      }
                    }
                  } else {
                    // Both branches report failure, and a missing isException throws into the
                    // outer catch, so every success=false reply reaches failedToFetchVehiclesInfo.
                    boolean isException = response.getBoolean("isException");
                    if(isException) {
                      chargerSelectedActivity.failedToFetchVehiclesInfo();
                    }else {
                      chargerSelectedActivity.failedToFetchVehiclesInfo();
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  chargerSelectedActivity.failedToFetchVehiclesInfo();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                chargerSelectedActivity.failedToFetchVehiclesInfo();
              }
            }
    ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
      }
    };

    objectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
    requestQueue.add(objectRequest);
  }

  /**
   * Sends a changed vehicle to editCustomerVehicle. The reply's result is read as a boolean, and
   * the bottom sheet is closed on every path that makes a callback.
   */
  public void editCustomerVehicleData(final MyVehiclesActivity myVehiclesActivity, CustomerVehicle customerVehicle,
                                     MobileApplication mobileApplication) {
    String serverUrl = ApplicationSettings.httpServer+"editCustomerVehicle";
    RequestQueue requestQueue = ApplicationSettings.requestQueue(myVehiclesActivity);
    CustomerProfile customerProfileObj = new CustomerProfile();
    customerProfileObj.applicationId = mobileApplication.applicationId;
    customerProfileObj.mobileNumber = mobileApplication.mobileNumber;
    Gson gson = new Gson();
    String mobileApplicationJsonStr = gson.toJson(customerProfileObj);
    // The vehicle's JSON keys come from CustomerVehicle's field names as Gson serializes them.
    String customerVehicleJsonStr = gson.toJson(customerVehicle);
    JSONObject customerVehicleJsonObj = null;
    JSONObject mobileApplicationJsonObj = null;
    try {
      mobileApplicationJsonObj = new JSONObject(mobileApplicationJsonStr);
      // Both parses share one try: if the profile parse throws, the vehicle parse never runs, both
      // stay null, and putOpt drops both arguments.
      customerVehicleJsonObj = new JSONObject(customerVehicleJsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JSONObject requestPayloadJsonObj = new JSONObject();
    try {
      requestPayloadJsonObj.putOpt("argument-1", mobileApplicationJsonObj);
      requestPayloadJsonObj.putOpt("argument-2", customerVehicleJsonObj);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl,
            requestPayloadJsonObj,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {

                try {
                  boolean success = response.getBoolean("success");
                  if(success) {
                    // When isResultNull is true, no callback runs and the bottom sheet stays open.
                    if(!response.getBoolean("isResultNull")) {
                      try {
                        // result must be a boolean or a "true"/"false" string; anything else
                        // throws and is handled by the catch below.
                        boolean updated = response.getBoolean("result");
                        if(updated) {
                          // The sheet is closed before checkNetworkConnectivity, which is the only
                          // call made on a true result.
                          myVehiclesActivity.closeBottomSheet();
                          myVehiclesActivity.checkNetworkConnectivity();
                        }else {
                          // A false result is reported with the same failure callback the fetch
                          // methods use.
                          myVehiclesActivity.closeBottomSheet();
                          myVehiclesActivity.failedToFetchVehiclesInfo();
                        }
                      }catch (Exception e) {
                        e.printStackTrace();
                        myVehiclesActivity.closeBottomSheet();
                        myVehiclesActivity.failedToFetchVehiclesInfo();
                      }
                    }
                  } else {
                    // Either branch closes the sheet before reporting failure.
                    boolean isException = response.getBoolean("isException");
                    if(isException) {
                      myVehiclesActivity.closeBottomSheet();
                      myVehiclesActivity.failedToFetchVehiclesInfo();
                    }else {
                      myVehiclesActivity.closeBottomSheet();
                      myVehiclesActivity.failedToFetchVehiclesInfo();
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  // Also reached when success or isException is missing from the reply.
                  myVehiclesActivity.closeBottomSheet();
                  myVehiclesActivity.failedToFetchVehiclesInfo();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors also close the sheet before reporting failure.
                myVehiclesActivity.closeBottomSheet();
                myVehiclesActivity.failedToFetchVehiclesInfo();
              }
            }
    ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
      }
    };
    objectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
    requestQueue.add(objectRequest);
  }

  /**
   * Sends a new vehicle to addCustomerVehicle. Payload, reply handling and callbacks match
   * editCustomerVehicleData; only the endpoint differs.
   */
  public void addCustomerVehicleData(final MyVehiclesActivity myVehiclesActivity, CustomerVehicle customerVehicle,
                                     MobileApplication mobileApplication) {
    String serverUrl = ApplicationSettings.httpServer+"addCustomerVehicle";
    RequestQueue requestQueue = ApplicationSettings.requestQueue(myVehiclesActivity);
    CustomerProfile customerProfileObj = new CustomerProfile();
    customerProfileObj.applicationId = mobileApplication.applicationId;
    customerProfileObj.mobileNumber = mobileApplication.mobileNumber;
    Gson gson = new Gson();
    String mobileApplicationJsonStr = gson.toJson(customerProfileObj);
    String customerVehicleJsonStr = gson.toJson(customerVehicle);
    JSONObject customerVehicleJsonObj = null;
    JSONObject mobileApplicationJsonObj = null;
    try {
      mobileApplicationJsonObj = new JSONObject(mobileApplicationJsonStr);
      // If this parse fails, argument-2 is left out of the body while argument-1 is still sent.
      customerVehicleJsonObj = new JSONObject(customerVehicleJsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JSONObject requestPayloadJsonObj = new JSONObject();
    try {
      requestPayloadJsonObj.putOpt("argument-1", mobileApplicationJsonObj);
      requestPayloadJsonObj.putOpt("argument-2", customerVehicleJsonObj);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl,
            requestPayloadJsonObj,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {

                try {
                  boolean success = response.getBoolean("success");
                  if(success) {
                    // A null result leaves the sheet open with no callback, as in the edit path.
                    if(!response.getBoolean("isResultNull")) {
                      try {
                        // Read as a boolean; a value of another type throws into the catch below.
                        boolean updated = response.getBoolean("result");
                        if(updated) {
                          myVehiclesActivity.closeBottomSheet();
                          // A true result closes the sheet and then calls
                          // checkNetworkConnectivity.
                          myVehiclesActivity.checkNetworkConnectivity();
                        }else {
                          myVehiclesActivity.closeBottomSheet();
                          myVehiclesActivity.failedToFetchVehiclesInfo();
                        }
                      }catch (Exception e) {
                        e.printStackTrace();
                        myVehiclesActivity.closeBottomSheet();
                        myVehiclesActivity.failedToFetchVehiclesInfo();
                      }
                    }
                  } else {
                    // Both values of isException lead to the same close-and-fail sequence.
                    boolean isException = response.getBoolean("isException");
                    if(isException) {
                      myVehiclesActivity.closeBottomSheet();
                      myVehiclesActivity.failedToFetchVehiclesInfo();
                    }else {
                      myVehiclesActivity.closeBottomSheet();
                      myVehiclesActivity.failedToFetchVehiclesInfo();
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  myVehiclesActivity.closeBottomSheet();
                  myVehiclesActivity.failedToFetchVehiclesInfo();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Transport errors follow the same close-and-fail sequence as a false result.
                myVehiclesActivity.closeBottomSheet();
                myVehiclesActivity.failedToFetchVehiclesInfo();
              }
            }
    ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
      }
    };
    objectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
    requestQueue.add(objectRequest);
  }

  /**
   * Sends the whole serialized vehicle to deleteCustomerVehicle as argument-2. It reads the reply
   * like add and edit but never calls closeBottomSheet.
   */
  public void deleteCustomerVehicle(final MyVehiclesActivity myVehiclesActivity, CustomerVehicle customerVehicle,
                                      MobileApplication mobileApplication) {
    String serverUrl = ApplicationSettings.httpServer+"deleteCustomerVehicle";
    RequestQueue requestQueue = ApplicationSettings.requestQueue(myVehiclesActivity);
    CustomerProfile customerProfileObj = new CustomerProfile();
    customerProfileObj.applicationId = mobileApplication.applicationId;
    customerProfileObj.mobileNumber = mobileApplication.mobileNumber;
    Gson gson = new Gson();
    String mobileApplicationJsonStr = gson.toJson(customerProfileObj);
    // The full object is serialized, not just an identifier, so every field Gson writes for
    // CustomerVehicle is included in the body.
    String customerVehicleJsonStr = gson.toJson(customerVehicle);
    JSONObject customerVehicleJsonObj = null;
    JSONObject mobileApplicationJsonObj = null;
    try {
      mobileApplicationJsonObj = new JSONObject(mobileApplicationJsonStr);
      customerVehicleJsonObj = new JSONObject(customerVehicleJsonStr);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JSONObject requestPayloadJsonObj = new JSONObject();
    try {
      requestPayloadJsonObj.putOpt("argument-1", mobileApplicationJsonObj);
      requestPayloadJsonObj.putOpt("argument-2", customerVehicleJsonObj);
    } catch (Exception e) {
      e.printStackTrace();
    }

    JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, serverUrl,
            requestPayloadJsonObj,
            new Response.Listener<JSONObject>() {
              @Override
              public void onResponse(JSONObject response) {

                try {
                  boolean success = response.getBoolean("success");
                  if(success) {
                    // A null result produces no callback.
                    if(!response.getBoolean("isResultNull")) {
                      try {
                        // A true result triggers checkNetworkConnectivity; a false one, a
                        // non-boolean value or a missing key reports failure.
                        boolean updated = response.getBoolean("result");
                        if(updated) {
                          myVehiclesActivity.checkNetworkConnectivity();
                        }else {
                          myVehiclesActivity.failedToFetchVehiclesInfo();
                        }
                      }catch (Exception e) {
                        e.printStackTrace();
                        myVehiclesActivity.failedToFetchVehiclesInfo();
                      }
                    }
                  } else {
                    // Any success=false reply, with or without isException, reports failure.
                    boolean isException = response.getBoolean("isException");
                    if(isException) {
                      myVehiclesActivity.failedToFetchVehiclesInfo();
                    }else {
                      myVehiclesActivity.failedToFetchVehiclesInfo();
                    }
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                  myVehiclesActivity.failedToFetchVehiclesInfo();
                }
              }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                // Network errors report failure without touching the bottom sheet.
                myVehiclesActivity.failedToFetchVehiclesInfo();
              }
            }
    ) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return headers;
      }
    };
    objectRequest.setRetryPolicy(ApplicationSettings.requestPolicy);
    requestQueue.add(objectRequest);
  }

  /**
   * The only place mContext is assigned; getDriverVehicleData needs an instance built this way.
   */
  public MyVehicleService(Context context) {
    mContext = context;
  }

  @Override
  public IBinder onBind(Intent intent) {
    throw new UnsupportedOperationException("Not yet implemented");
  }
}
