/*
 * Plain holder for one ranklist user: id, name, small picture link and points, with no checks in
 * the setters.
 */
package com.taldatro.xselfie.items;

/**
 * One user of the ranklist.
 */
public class RanklistItem {
    private int id;
    private String name;
    private String profilePictureSmall;
    /**
     * Stored as given; nothing here ranks items, so any order comes from the caller.
     */
    private int points;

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

    public String getProfilePictureSmall() {
        return profilePictureSmall;
    }

    public void setProfilePictureSmall(String profilePictureSmall) {
        this.profilePictureSmall = profilePictureSmall;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
