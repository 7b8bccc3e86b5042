/*
 * Plain holder for one liker's id, name and image link, each set and read through its own setter
 * and getter with no checks; unset values read as 0 or null.
 */
package com.taldatro.xselfie.items;

/**
 * One user who liked a photo.
 */
public class LikerItem {
    private int id;
    private String name;
    private String imageLink;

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

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
