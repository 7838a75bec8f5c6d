/*
 * Parses a list of charging station JSON objects into maps keyed by station name and answers
 * lookups and display text for the detail screen. The constructor stores the list and calls
 * populateViewDataset, which builds an image map and a station-to-machines map, with each machine
 * carrying its connectors. Connector lists and detail strings come from those maps, while station
 * type and rating are read straight from the raw JSON list. Every lookup matches the station name
 * exactly.
 */
package com.velmevex.volttic.volttic;

import android.widget.Toast;

import com.velmevex.volttic.volttic.pojo.ChargingStationImage;
import com.velmevex.volttic.volttic.pojo.Machine;
import com.velmevex.volttic.volttic.pojo.MachineConnectorForMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargingStationDataSet {

    /**
     * Station name to its machines; filled only by populateViewDataset.
     */
    private HashMap<String, List<Machine>> chargingStationDetail;
    /**
     * Replaced on each call to getMachinesDetail and returned from there.
     */
    private HashMap<String, String> machinesDetail;
    /**
     * Replaced on each call to getMachineConnectorDetail and returned from there.
     */
    private HashMap<String, String> machineConnectorDetail;
    private HashMap<String,List<ChargingStationImage>> chargingStationImagesMap;
    /**
     * Raw place objects, kept for the type and rating lookups, which read fields not copied into
     * the maps.
     */
    private ArrayList<JSONObject> places;

    public ChargingStationDataSet(ArrayList<JSONObject> places){
        this.places =places;
        populateViewDataset();
    }

    public List<ChargingStationImage> getURLs(String chargingStationName)
    {
        List<ChargingStationImage> urls = new ArrayList<>();
        try{
            // HashMap.get yields null for an unknown name, so callers receive null rather than the
            // empty list created above.
            urls = chargingStationImagesMap.get(chargingStationName);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return urls;
    }

    public void populateViewDataset()
    {
        machinesDetail = new HashMap<String, String>();
        machineConnectorDetail = new HashMap<String, String>();
        chargingStationDetail = new HashMap<String, List<Machine>>();
        chargingStationImagesMap = new HashMap<String, List<ChargingStationImage>>();

        try {
            // Any exception stops the loop. Places before the failing one stay in the maps, the
            // failing place and all later ones are skipped, and the message is shown in a toast on
            // MapsActivity.
            for (JSONObject place : places) {

                // Each place needs "images", "name" and "machineList". A missing key throws
                // JSONException and a value of another type throws ClassCastException at the
                // casts, and either one ends the whole parse.
                JSONArray images = (JSONArray) place.get("images");

                List<ChargingStationImage> imagesList = new ArrayList<>();

                int i = 0;
                while (i < images.length()) {
                    JSONObject image = (JSONObject) images.get(i++);

                    ChargingStationImage imageObj = new ChargingStationImage();
                    imageObj.url = (String) image.get("url");
                    imageObj.name = (String) image.get("name");
                    imagesList.add(imageObj);
                }

                // Images are stored before machines are parsed, so a place whose machine data
                // fails still has its images. A later place with the same name replaces the
                // earlier entry here and in chargingStationDetail.
                chargingStationImagesMap.put((String)place.get("name"),imagesList);

                JSONArray machineList = (JSONArray) place.get("machineList");

                List<Machine> machinesList = new ArrayList<Machine>();

                i = 0;
                while (i < machineList.length()) {
                    JSONObject machine = (JSONObject) machineList.get(i++);
                    JSONArray machineConnectorList = (JSONArray) machine.get("machineConnectorList");

                    List<MachineConnectorForMap> connectors = new ArrayList<MachineConnectorForMap>();

                    int j = 0;
                    while (j < machineConnectorList.length()) {
                        JSONObject connector = (JSONObject) machineConnectorList.get(j++);
                        // Kept when "status" is absent or JSON null; otherwise the status string
                        // is shown as is.
                        String availability = "Not Available";

                        // throws when the flag is missing or not a boolean
                        connector.getBoolean("isAvailable");

                        if(!connector.isNull("status")){
                               availability = (String) connector.get("status");
                        }

                        // All six connector fields must be JSON strings; a numeric rating or rate
                        // fails its cast and ends the parse.
                        connectors.add(new MachineConnectorForMap((String) connector.get("name"), (String) connector.get("rating"), (String) connector.get("currentType"), (String) connector.get("connectorType"), (String) connector.get("rate"), availability));
                    }

                    // Capacity is the "totalKWH" string with "KWh" appended, so "30" becomes
                    // "30KWh". chargingSpeed is stored unchanged, and getMachinesDetail maps it to
                    // a label.
                    machinesList.add(new Machine((String) machine.get("name"), (String) machine.get("machineType"), (String) machine.get("totalKWH") + "KWh", (String) machine.get("chargingSpeed"), connectors));
                }
                chargingStationDetail.put((String) place.get("name"),machinesList);
            }

        }
        catch (Exception e){
            Toast.makeText(MapsActivity.getMapsActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    public List<MachineConnectorForMap> getMachineConnectorsByChargingStationName(String chargingStationName) {

        List<MachineConnectorForMap> machineConnectorList = new ArrayList<MachineConnectorForMap>();

        // Scans the entries rather than calling get and stops at the first equal key; since map
        // keys are unique, that is the one matching station.
        for (Map.Entry<String ,List<Machine>> chargingStation : chargingStationDetail.entrySet()) {
            if(chargingStation.getKey().equals(chargingStationName)){

                List<Machine> machinesList = chargingStation.getValue();

                int i = 0;
                while (i < machinesList.size()) {
                    List<MachineConnectorForMap> machineConnectors = machinesList.get(i).getMachineConnectorList();
                    // Machines with null or empty connector lists add nothing, so the result holds
                    // the connectors of the other machines in list order.
                    if(machineConnectors!=null && machineConnectors.size()>=1){
                        machineConnectorList.addAll(machineConnectors);
                    }
                    i++;
                }
                break;
            }
        }
        // Never null: an unknown station yields an empty list.
        return machineConnectorList;
    }

    public HashMap<String, String> getMachineConnectorDetail(String chargingStationName, String machineName) {

            // A new map on every call, so results from an earlier call are not mixed in; the same
            // map is also kept in the field.
            machineConnectorDetail = new HashMap<String, String>();
            boolean flag = false;

            for (Map.Entry<String ,List<Machine>> chargingStation : chargingStationDetail.entrySet()) {

                List<Machine> machinesList = chargingStation.getValue();

                if (chargingStation.getKey().equals(chargingStationName)) {

                    int i = 0;
                    while (i < machinesList.size()) {
                        // Only the first machine with this name is read; flag then ends the
                        // station loop as well.
                        if (machinesList.get(i).getName().equals(machineName)) {
                            List<MachineConnectorForMap> machineConnectors = machinesList.get(i).getMachineConnectorList();
                            int j = 0;
                            while (j < machineConnectors.size()) {
                                MachineConnectorForMap machineConnector = machineConnectors.get(j);
                                String connectorDetail = "Rating:" + machineConnector.getRating() + "\n" +
                                        "Current-Type:" + machineConnector.getCurrentType() + "\n" +
                                        "Connector-Type:" + machineConnector.getConnectorType() + "\n" +
                                        "Rate:" + machineConnector.getRate() + "\n" +
                                        "Status:" + machineConnector.getIsAvailable();
                                // Keyed by connector name, so when two connectors share a name
                                // only the later one's text is kept.
                                machineConnectorDetail.put(machineConnector.getName(), connectorDetail);
                                j++;
                            }
                            flag = true;
                            break;
                        }
                        i++;
                    }
                    if (flag) { break; }
                }

            }



        return machineConnectorDetail;

    }

    public HashMap<String, String> getMachinesDetail(String chargingStationName) {

        machinesDetail = new HashMap<String, String>();

        for (Map.Entry<String ,List<Machine>> chargingStation : chargingStationDetail.entrySet()) {

            List<Machine> machinesList = chargingStation.getValue();

            if (chargingStation.getKey().equals(chargingStationName)) {

                int i = 0;
                while (i < machinesList.size()) {
                    Machine machine = machinesList.get(i);
                    String machineDetail = "";
                    // "F" maps to Fast, "S" to Slow, and any other value to Moderate. For example,
                    // type "AC", capacity "30KWh" and speed "S" give "Charger
                    // Detail:\n\nType:AC\nCapacity:30KWh\nCharging Speed:Slow", followed later by
                    // the connector block.
                    if (machine.getChargingSpeed().equals("F")) {
                        machineDetail = "Charger Detail:\n\nType:" + machine.getType() + "\n" +
                                "Capacity:" + machine.getCapacity() + "\n" +
                                "Charging Speed:Fast";
                    }
                    else if (machine.getChargingSpeed().equals("S")) {
                        machineDetail = "Charger Detail:\n\nType:" + machine.getType() + "\n" +
                                "Capacity:" + machine.getCapacity() + "\n" +
                                "Charging Speed:Slow";
                    }
                    else { //moderate
                        machineDetail = "Charger Detail:\n\nType:" + machine.getType() + "\n" +
                                "Capacity:" + machine.getCapacity() + "\n" +
                                "Charging Speed:Moderate";
                    }
                    List<MachineConnectorForMap> machineConnectors = machinesList.get(i).getMachineConnectorList();
                    // Each connector adds a block ending in a blank line; a machine with no
                    // connectors keeps just this heading.
                    String connectorDetail = "Connectors Detail:\n\n";
                    int j = 0;
                    while (j < machineConnectors.size()) {
                        MachineConnectorForMap machineConnector = machineConnectors.get(j);

                        connectorDetail = connectorDetail + "Connector:" + machineConnector.getName() + "\n" +
                                "Rating:" + machineConnector.getRating() + "\n" +
                                "Current-Type:" + machineConnector.getCurrentType() + "\n" +
                                "Connector-Type:" + machineConnector.getConnectorType() + "\n" +
                                "Rate:" + machineConnector.getRate() + " Rupees per kWh.\n" +
                                "Status:" + machineConnector.getIsAvailable() + "\n\n";
                        j++;
                    }
                    machineDetail = machineDetail + "\n\n" + connectorDetail;
                    // Machines with the same name overwrite the earlier machine's text in the
                    // result.
                    machinesDetail.put(machine.getName(), machineDetail);
                    i++;
                }
                break;
            }
        }


        return machinesDetail;
    }


    public String getChargingStationTypeByName(String name){
        // Returned when no place has this name, or when a missing "name" or "chargingStationType"
        // key throws during the search.
        String defaultType = "Public-Access";
            try{
                for (JSONObject place: places) {
                    if(place.getString("name").equals(name)){
                    String type = place.getString("chargingStationType");
                        try{
                            // Only "A", in either case, marks private access; any other type value
                            // keeps "Public-Access".
                            if(type.equalsIgnoreCase("A")){
                                defaultType = "Private-Access";
                            }
                        } catch (Exception e){
                            defaultType = type;
                        }
                        break;
                    }
                }
            }
            catch (Exception e){

            }
        return defaultType;
    }

    public float getChargingStationRating(String name){
        float rating = 0;
        try{
            for (JSONObject place: places) {
                if(place.getString("name").equals(name)){
                    // getInt drops any fraction, so 4.5 in the JSON shows as 4.0 on the bar; a
                    // missing or unparsable value throws and leaves 0.
                    rating = place.getInt("chargingStationRating");
                    break;
                }
            }
        }
        catch (Exception e){

        }
        return rating;
    }
}
