/*
 * Package description with sku, name, channel list, price and term in final fields, which can be
 * passed between Android components as a Parcelable.
 */
package com.valsarex.limeiptw.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PackData implements Parcelable {
    private final String sku;
    private final String name;
    private final ArrayList<String> channels;
    private final String price;
    private final String term;

    public String getSku() { return sku; }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getTerm() {
        return term;
    }

    /**
     * Returns the stored list itself, so the fields are fixed only as references and callers can
     * still change the list contents.
     */
    public ArrayList<String> getChannels() {
        return channels;
    }

    public PackData(String sku, String name, ArrayList<String> channels, String price, String term) {
        this.sku = sku;
        this.name = name;
        this.channels = channels;
        this.price = price;
        this.term = term;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: sku, name, channels, price,
     * term; changing one order without the other mixes up the fields.
     */
    protected PackData(Parcel in) {
        sku = in.readString();
        name = in.readString();
        channels = in.createStringArrayList();
        price = in.readString();
        term = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(name);
        dest.writeStringList(channels);
        dest.writeString(price);
        dest.writeString(term);
    }

    /**
     * Used by Android to rebuild instances from a parcel and to allocate typed arrays of them.
     */
    public static final Parcelable.Creator<PackData> CREATOR = new Parcelable.Creator<PackData>() {
        @Override
        public PackData createFromParcel(Parcel in) {
            return new PackData(in);
        }

        @Override
        public PackData[] newArray(int size) {
            return new PackData[size];
        }
    };
}
