/*
 * Plain mutable holder for one discover row, with a getter and setter per field and no checks; a
 * header row can leave the challenge fields unset, and they then read as 0, false or null.
 */
package com.taldatro.xselfie.items;

/**
 * One row of the discover list: a section header or a challenge.
 */
public class DiscoverItem {
    /**
     * Only this field separates a header from a challenge, since no other field is checked against
     * it.
     */
    private int type;
    private int id;
    private String title;
    private String time;
    private String imageLarge;
    private String challengeType;
    /**
     * Stays false until setFinished(true) is called.
     */
    private boolean finished;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
