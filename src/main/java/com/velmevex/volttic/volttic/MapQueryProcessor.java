/*
 * Filters a list of charging stations as the user types into an EditText, then pushes the result
 * either to a map bottom sheet or to an OtherActivityClass. setDataset must run first: it supplies
 * lookup sets of city, state, country and charger label names, the full dataset, and the list
 * shown when the search is cleared. On each text change, a few alternative place spellings are
 * normalised, isExists decides which lookup set holds the whole query, and
 * updateElementsInBottomSheet collects the items whose matching field equals it. previousQuery
 * remembers the last applied query so that the same text is not filtered twice in a row.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velmevex.volttic.volttic.pojo.MapChargingStationListItem;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class MapQueryProcessor implements TextWatcher {


    TreeSet<String> state;
    TreeSet<String> country;
    TreeSet<String> city;
    /**
     * The flag values are the switch cases in updateElementsInBottomSheet. 0 is kept for "no
     * match".
     */
    public final int STATE_FLAG = 1;
    public final int COUNTRY_FLAG =2;
    public final int CITY_FLAG = 3;
    public final int  CHARGER_FLAG = 4;
    Context context;
    MapsActivity.MapBottomSheet mapBottomSheet;
    List<MapChargingStationListItem> dataset;
    EditText editText;
    /**
     * When true, results go to mapBottomSheet if it is non-null. When false, they always go to
     * otherActivityClass, which must then be set through setOtherActivityClass.
     */
    boolean isMapBottomSheet = true;
    /**
     * Last query whose results were pushed, stored after normalisation. It is null after a
     * deletion or an unmatched query.
     */
    String previousQuery;

    List<MapChargingStationListItem> listAtZeroSearch;
    OtherActivityClass otherActivityClass;
    TreeSet<String> chargerLabel;

    public MapQueryProcessor(Context context, EditText  editText, MapsActivity.MapBottomSheet mapBottomSheet){

        this.mapBottomSheet = mapBottomSheet;
        this.context = context;
        this.editText = editText;
    }

    /**
     * Keeps references to the caller's sets and lists, not copies. Until this runs with a
     * non-empty dataset, isExists returns 0 and typing changes nothing.
     */
    public void setDataset(TreeSet<String> city, TreeSet<String> state,TreeSet<String> country, TreeSet<String> chargerLabel, List<MapChargingStationListItem> dataset, List<MapChargingStationListItem> listAtZeroSearch) {

        this.state = state;
        this.city = city;
        this.country = country;
        this.chargerLabel = chargerLabel;
        this.dataset = dataset;
        this.listAtZeroSearch = listAtZeroSearch;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A count of 0 means this edit inserted no characters, as with a backspace, not only an
        // empty field. Any such deletion restores the full listAtZeroSearch list, and forgets the
        // last applied query so that typing it again applies it again.
        if(count == 0){
            previousQuery = null;
            if(!isMapBottomSheet){
                otherActivityClass.updateData(listAtZeroSearch);
            } else {
                if (mapBottomSheet != null) {
                    mapBottomSheet.updateNewData(listAtZeroSearch);
                } else {
                    otherActivityClass.updateData(listAtZeroSearch);
                }
            }
            return;
        }
        String query = s.toString();

        // The check runs before normalisation, ignoring case. After "Pune" is applied, typing
        // "pune" does nothing. After "Bangalore" is applied, typing it again still re-filters,
        // because "Bengaluru" was stored instead.
        if(query.equalsIgnoreCase(previousQuery))
            return;
        // map common alternative spellings to the names used in the dataset
        if(query.equalsIgnoreCase("BANGALORE") || query.equalsIgnoreCase("BANGALURU") || query.equalsIgnoreCase("BANGLURU") || query.equalsIgnoreCase("BANGLORE")){
            query = "Bengaluru";
        } else if(query.equalsIgnoreCase("MadhyPradesh") || query.equalsIgnoreCase("MadhyaPradesh") || query.equalsIgnoreCase("Madhya Pradesh") || query.equalsIgnoreCase("MP") || query.equalsIgnoreCase("M.P")){
            query = "madhya-pradesh";
        } else if(query.equalsIgnoreCase("Uttar Pradesh") || query.equalsIgnoreCase("UttarPradesh") || query.equalsIgnoreCase("UtterPradesh") || query.equalsIgnoreCase("UP") || query.equalsIgnoreCase("U.P")){
            query = "uttar-pradesh";
        } else if(query.equalsIgnoreCase("Maharashtra") || query.equalsIgnoreCase("Maharashtr")|| query.equalsIgnoreCase("MH") || query.equalsIgnoreCase("M.H")){
            query = "Maharashtra";
        }


        // The whole text must equal a set entry, so partial input such as "Beng" returns 0.
        int flag = isExists(query);

        if(flag == 0 ) {

            // An unmatched query leaves the displayed list as it was.
            previousQuery = null;
            return;
        }
        updateElementsInBottomSheet(flag, query);

    }

    private void closeKeyboard() {

    }

    public void updateElementsInBottomSheet(int flag, String query) {

        // A flag outside 1 to 4 matches no case, so an empty list is pushed.
        List<MapChargingStationListItem> newDataset = new LinkedList<>();
        switch (flag) {

            case STATE_FLAG:

                for(MapChargingStationListItem d : dataset) {
                    if(d.state.equalsIgnoreCase(query)) {
                        newDataset.add(d);
                    }
                }
                break;


            case COUNTRY_FLAG:
                for(MapChargingStationListItem d : dataset) {
                    if(d.country.equalsIgnoreCase(query)) {
                        newDataset.add(d);
                    }
                }

                break;


            case CITY_FLAG:
                for(MapChargingStationListItem d : dataset) {
                    if(d.city.equalsIgnoreCase(query)) {
                        newDataset.add(d);
                    }
                }

                break;


            case CHARGER_FLAG:
                for(MapChargingStationListItem d : dataset) {
                    if(d.machineLabel.equalsIgnoreCase(query)) {
                        newDataset.add(d);
                    }
                }

                break;
        }
        if(!isMapBottomSheet) {

            otherActivityClass.updateData(newDataset);
            previousQuery = query;
            return;
        }
        // Reached only when isMapBottomSheet is true. Without a bottom sheet, it falls back to
        // otherActivityClass.
        if((isMapBottomSheet) && (mapBottomSheet != null)) {
            mapBottomSheet.updateNewData(newDataset);
        } else{
            otherActivityClass.updateData(newDataset);
        }
        previousQuery = query;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public void setIsMapBottomSheet(boolean flag){

        isMapBottomSheet = flag;
    }

    public boolean getIsMapBottomSheet(){

        return isMapBottomSheet;
    }

    public void setOtherActivityClass(OtherActivityClass otherActivityClass){

        this.otherActivityClass = otherActivityClass;
    }

    public OtherActivityClass getOtherActivityClass(){

        return otherActivityClass;
    }

    public int isExists(String query){

        if(dataset == null || dataset.size() ==0)
            return 0;
        // The order sets priority: a name present in both the city and state sets filters by city.
        // Membership uses each set's own contains, and matching items are then found ignoring
        // case.
        if(city.contains(query)){
            return CITY_FLAG;
        }
        else if(state.contains(query)){
            return STATE_FLAG;
        }
        else if(country.contains(query)){
            return COUNTRY_FLAG;
        }else if(chargerLabel.contains(query)){

            return CHARGER_FLAG;
        }

        return 0;
    }
}
