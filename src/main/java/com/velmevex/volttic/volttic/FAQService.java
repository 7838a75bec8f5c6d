/*
 * Fetches the help questions with one Volley GET request and hands the parsed list back to the
 * screen that asked. Each outcome ends in a call on the passed FAQActivity: setFAQsData on
 * success, and failedToFetchFAQs when success is false, the body cannot be parsed, or the request
 * fails. The class extends Service but is used through its Context constructor like a plain
 * object, and binding throws.
 */
package com.velmevex.volttic.volttic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velmevex.volttic.volttic.pojo.FAQ;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQService extends Service {
    /**
     * Set only by the Context constructor; getFAQs hands it to ApplicationSettings.requestQueue.
     */
    private Context context;

    /**
     * This constructor leaves context null. getFAQs needs the Context constructor, or creating the
     * reaching the request queue fails.
     */
    public FAQService(){
        //Not required
    }

    public FAQService(Context context){
        this.context = context;
    }


    /**
     * Builds the request, queues it and returns at once. The listeners run later, and Volley
     * delivers them on the main thread, so they can update the activity's views.
     */
    void getFAQs(final FAQActivity faqActivity){
        String url = ApplicationSettings.httpServer + "getFAQs";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing success key makes get throw, and a non-boolean value makes
                            // the cast throw; both land in the catch and report failure.
                            Boolean success = (Boolean) jsonObject.get("success");
                            if (success) {

                                List<FAQ> faqList = new LinkedList<>();

                                Object responseObject = jsonObject.get("result");
                                // Converting result to text and parsing it again accepts either a
                                // JSON array or a string holding one.
                                JSONArray jsonArray = new JSONArray(String.valueOf(responseObject));
                                for(int i = 0; i < jsonArray.length(); i++){
                                    // Each element must be an object with an integer code and
                                    // string question and answer. One bad element fails the whole
                                    // list, and no partial list is delivered.
                                    JSONObject jsonObject1 = (JSONObject)jsonArray.get(i);
                                    FAQ faq = new FAQ();
                                    faq.code = jsonObject1.getInt("code");
                                    faq.question = jsonObject1.getString("question");
                                    faq.answer = jsonObject1.getString("answer");
                                    faqList.add(faq);
                                }


                                faqActivity.setFAQsData(faqList);
                            }else {
                                faqActivity.failedToFetchFAQs();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            faqActivity.failedToFetchFAQs();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors end the same way as an unsuccessful response.
                        faqActivity.failedToFetchFAQs();
                    }
                }
        );

        // Every call goes through the app's one request queue.
        RequestQueue requestQueue = ApplicationSettings.requestQueue(context);
        requestQueue.add(stringRequest);

    }


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
