/*
 * Works the My Vehicles screen through a full add, edit and delete, and checks each step against
 * the server's vehicle list, read with serverVehicles. The form opened by the fab is used to add,
 * and through the row's menu it is used to edit. Deleting goes through a confirmation dialog.
 */
package com.velmevex.volttic.volttic;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class VehiclesTest extends AppTest {

    /**
     * Asks the server directly for the user's vehicles, so the checks do not depend on what the
     * screen shows.
     */
    private JsonArray serverVehicles() throws Exception {
        return call("getCustomerVehicles", argument(who(MOBILE))).getAsJsonArray();
    }

    @Test
    public void aVehicleIsAddedEditedAndDeleted() throws Exception {
        registered(MOBILE);
        Activity vehicles = Host.launch(MyVehiclesActivity.class, userIntent(MyVehiclesActivity.class, MOBILE));
        RecyclerView list = vehicles.findViewById(R.id.myVehiclesRecycler);
        // The adapter is set only after the first load, so the test waits for it before counting
        // rows.
        Host.await(() -> list.getAdapter() != null);

        click(vehicles, R.id.fab);
        type(vehicles, R.id.editText1, "Tata");
        type(vehicles, R.id.editText2, "Nexon EV");
        ((Spinner) vehicles.findViewById(R.id.editText4)).setSelection(21);
        ((Spinner) vehicles.findViewById(R.id.editText3)).setSelection(2);
        type(vehicles, R.id.editText5, "KA05MN4321");
        type(vehicles, R.id.editText6, "VIN0001");
        click(vehicles, R.id.appCompatButton4);
        Host.await(() -> list.getAdapter().getItemCount() == 1);
        JsonObject added = serverVehicles().get(0).getAsJsonObject();
        // Spinner positions 21 and 2 are expected to be sent as the year 2021 and the type Four
        // wheeler.
        assertEquals("2021", added.get("year").getAsString());
        assertEquals("Four wheeler", added.get("vehicleType").getAsString());
        assertEquals("KA05MN4321", text(vehicles, R.id.textView));

        row(list, 0).findViewById(R.id.menuOptions).performClick();
        choose(vehicles, "Edit");
        // Edit fills the form with the stored vehicle, so its model comes back as first saved.
        assertEquals("Nexon EV", text(vehicles, R.id.editText2));
        type(vehicles, R.id.editText2, "Nexon EV Max");
        click(vehicles, R.id.appCompatButton4);
        Host.settle(500);
        assertEquals("Nexon EV Max", serverVehicles().get(0).getAsJsonObject().get("model").getAsString());
        // The code is unchanged, so the edit updated the same record on the server rather than
        // adding one.
        assertEquals(added.get("code"), serverVehicles().get(0).getAsJsonObject().get("code"));

        row(list, 0).findViewById(R.id.menuOptions).performClick();
        choose(vehicles, "Delete");
        // The delete is sent only after the confirmation dialog's own control is clicked.
        awaitDialog().findViewById(R.id.textViewMyvehicle).performClick();
        Host.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, serverVehicles().size());
    }

    @Test
    public void aVehicleWithoutAManufacturerIsNotSent() throws Exception {
        registered(MOBILE);
        Activity vehicles = Host.launch(MyVehiclesActivity.class, userIntent(MyVehiclesActivity.class, MOBILE));
        click(vehicles, R.id.fab);
        // A manufacturer of only spaces counts as empty, so the form must not send the vehicle.
        type(vehicles, R.id.editText1, "   ");
        type(vehicles, R.id.editText2, "Nexon EV");
        type(vehicles, R.id.editText5, "KA05MN4321");
        click(vehicles, R.id.appCompatButton4);
        Host.settle(500);
        assertEquals(0, serverVehicles().size());
    }
}
