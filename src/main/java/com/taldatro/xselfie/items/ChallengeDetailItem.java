/*
 * Plain mutable holder for one challenge detail row, with a getter and a setter for every field
 * and no checks in any of them, so nulls, negative counts and any type number pass through
 * unchanged. A row fills only the fields it shows; the rest keep Java defaults of 0, false and
 * null, so reading a header row's points or image link gives 0 or null.
 */
package com.taldatro.xselfie.items;

/**
 * One row of the challenge detail list: the challenge info row, a section header or a photo. The
 * type is the row kind set by ChallengeDetailAdapter.
 */
public class ChallengeDetailItem {
    /**
     * Only this field tells the row kinds apart; nothing in the object checks that the filled
     * fields match it.
     */
    private int type;
    private int id;
    private int userId;
    private String text;
    private String challengeName;
    private String imageLink;
    private String description;
    private String challengeType;
    /**
     * Kept as a string separate from challengeType, stored exactly as given without parsing.
     */
    private String challengeImageType;
    private String time;
    /**
     * Counts and points are plain ints with no lower bound, and read 0 on rows that never set
     * them.
     */
    private int photoCount;
    private int points;
    /**
     * Both flags default to false, so a row whose setters are never called reads as not finished
     * and not uploaded.
     */
    private boolean finished;
    private boolean photoUploaded;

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

    /**
     * @return The user name of the info and photo rows, or the header text
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public String getChallengeImageType() {
        return challengeImageType;
    }

    public void setChallengeImageType(String challengeImageType) {
        this.challengeImageType = challengeImageType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isPhotoUploaded() {
        return photoUploaded;
    }

    public void setPhotoUploaded(boolean photoUploaded) {
        this.photoUploaded = photoUploaded;
    }
}
