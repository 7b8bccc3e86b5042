/*
 * Plain holder for one search result's user id, name and small picture link, each with a getter
 * and setter and no checks; unset values read as 0 or null.
 */
package com.taldatro.xselfie.items;

/**
 * One user found by the profile search.
 */
public class ProfileSearchItem {
    private int userId;
    private String name;
    private String profilePictureSmall;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
}
