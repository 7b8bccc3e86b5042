/*
 * Keeps each profile field exactly as passed to the public constructor. A null location name gives
 * a null Location rather than one with a null name.
 */
package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's user profile (com.sromku.simple.fb.entities.Profile), which no
 * registry serves. The constructor lets the stand-in (and whoever puts an account on the device
 * through SimpleFacebook.setAccount) make profiles.
 */
public class Profile {
    private final String mId;
    private final String mName;
    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mGender;
    private final String mPicture;
    private final Location mLocation;

    public Profile(String id, String name, String firstName, String lastName, String email,
                   String gender, String picture, String locationName) {
        mId = id;
        mName = name;
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mGender = gender;
        mPicture = picture;
        mLocation = locationName == null ? null : new Location(locationName);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGender() {
        return mGender;
    }

    public String getPicture() {
        return mPicture;
    }

    public Location getLocation() {
        return mLocation;
    }

    public static class Location {
        private final String mName;

        Location(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }
}
