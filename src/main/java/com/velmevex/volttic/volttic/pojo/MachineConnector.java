/*
 * Carries the connector details received from the server through intents, by writing its fields
 * into a Parcel and reading them back.
 */
package com.velmevex.volttic.volttic.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/** The scanned connector, handed from screen to screen through the charging flow. */
public class MachineConnector implements Parcelable {
    public String qrCode;
    public String walletBalance;
    public float chargingStationTotalRating;
    public String chargingStationType;
    public String currentType;
    public String rate;
    public String connectorCode;
    public String rating;
    public String connectorType;

    public MachineConnector() {
    }

    /**
     * Fields are read in exactly the order that writeToParcel writes them. Adding or moving a
     * field means changing both methods in step, or every later field is read wrongly.
     */
    protected MachineConnector(Parcel in) {
        qrCode = in.readString();
        walletBalance = in.readString();
        chargingStationTotalRating = in.readFloat();
        chargingStationType = in.readString();
        currentType = in.readString();
        rate = in.readString();
        connectorCode = in.readString();
        rating = in.readString();
        connectorType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qrCode);
        dest.writeString(walletBalance);
        dest.writeFloat(chargingStationTotalRating);
        dest.writeString(chargingStationType);
        dest.writeString(currentType);
        dest.writeString(rate);
        dest.writeString(connectorCode);
        dest.writeString(rating);
        dest.writeString(connectorType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flags are reported.
        return 0;
    }

    /**
     * The platform uses this creator to rebuild the object from a parcel and to make typed arrays
     * of it.
     */
    public static final Creator<MachineConnector> CREATOR = new Creator<MachineConnector>() {
        @Override
        public MachineConnector createFromParcel(Parcel in) {
            return new MachineConnector(in);
        }

        @Override
        public MachineConnector[] newArray(int size) {
            return new MachineConnector[size];
        }
    };
}
