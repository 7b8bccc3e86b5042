/*
 * Plain mutable holder for one profile row, each field stored as given with no checks. A row fills
 * only what it shows: the badge row carries its badges as a JSON array in extraData, which other
 * rows leave null unless set. Unset ints read 0, unset flags false and unset strings null.
 */
package com.taldatro.xselfie.items;

import org.json.JSONArray;

/**
 * One row of the profile list: the info row, the badge row, the button row or a photo. The type
 * is the row kind set by ProfileAdapter.
 */
public class ProfileItem {
    /**
     * Only this field tells which of the other fields are meaningful for the row.
     */
    private int type;
    private int id;
    private int userId;
    private int challengeId;
    private String name;
    /**
     * The three image sizes are independent strings; setting one does not fill the others.
     */
    private String imageSmallLink;
    private String imageMediumLink;
    private String imageLargeLink;
    private int points;
    /**
     * The three counts are plain ints stored as given, with no lower bound, defaulting to 0.
     */
    private int friendCount;
    private int followedCount;
    private int followingCount;
    /**
     * Defaults to false, so a row whose setter is never called reads as not followed.
     */
    private boolean following;
    /**
     * Stored by reference as passed to setExtraData, so later changes to that array show through
     * getExtraData.
     */
    private JSONArray extraData;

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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getChallengeId() {
        return challengeId;
    }

    public void setChallengeId(int challengeId) {
        this.challengeId = challengeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageSmallLink(String imageSmallLink) {
        this.imageSmallLink = imageSmallLink;
    }

    public String getImageMediumLink() {
        return imageMediumLink;
    }

    public void setImageMediumLink(String imageMediumLink) {
        this.imageMediumLink = imageMediumLink;
    }

    public String getImageLargeLink() {
        return imageLargeLink;
    }

    public void setImageLargeLink(String imageLargeLink) {
        this.imageLargeLink = imageLargeLink;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getFollowedCount() {
        return followedCount;
    }

    public void setFollowedCount(int followedCount) {
        this.followedCount = followedCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * @return The badges array of a badge row
     */
    public JSONArray getExtraData() {
        return extraData;
    }

    public void setExtraData(JSONArray extraData) {
        this.extraData = extraData;
    }
}
