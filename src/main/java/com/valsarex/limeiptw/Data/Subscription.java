package com.valsarex.limeiptw.Data;

import java.util.ArrayList;

/**
 * One pack from the server's Pack.get reply: its store sku, name, channel names, price and
 * duration (the description that the reply also carries is not shown).
 */
public class Subscription {
    private final long id;
    private final String sku;
    private final String name;
    private final ArrayList<String> channels;
    private final String price;
    private final String duration;

    public Subscription(long id, String sku, String name, String description, ArrayList<String> channels, String price, String duration) {
        this.id = id;
        this.sku = sku;
        this.name = name;
        this.channels = channels;
        this.price = price;
        this.duration = duration;
    }

    public long getId() { return id; }

    public String getSku() { return sku; }

    public String getName() { return name; }

    public ArrayList<String> getChannels() { return channels; }

    public String getPrice() { return price; }

    public String getDuration() { return duration; }
}
