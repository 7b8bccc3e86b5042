package com.taldatro.xselfie.items;

import org.json.JSONObject;

/**
 * One friend, group or header row of the friend lists.
 */
public class FriendItem {
    private int type;
    private int id;
    private String name;
    private String imageSmall;
    private JSONObject rawData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    /**
     * @return The object this row was built from, as the server sent it
     */
    public JSONObject getRawData() {
        return rawData;
    }

    public void setRawData(JSONObject rawData) {
        this.rawData = rawData;
    }
}
