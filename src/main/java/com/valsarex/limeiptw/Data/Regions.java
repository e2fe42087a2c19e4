/*
 * Immutable value holding a region's numeric id, name and channel string, all fixed at
 * construction and read back through getters.
 */
package com.valsarex.limeiptw.Data;

public class Regions {
    private final long id;
    private final String name;
    private final String channel;

    public Regions(long id, String name, String channel) {
        this.id = id;
        this.name = name;
        this.channel = channel;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public  String getChannel() {
        return channel;
    }
}
