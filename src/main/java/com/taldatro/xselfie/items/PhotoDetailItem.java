/*
 * Plain mutable holder for one photo detail row, filled field by field through setters that store
 * values as given. Fields a row leaves unset keep Java defaults, so a comment row reads as not
 * voted, not owned and not reported, with 0 points, unless those setters are called.
 */
package com.taldatro.xselfie.items;

/**
 * One row of the photo detail list: the photo info row or a comment. The type is the row kind
 * set by PhotoDetailAdapter.
 */
public class PhotoDetailItem {
    /**
     * Only this field separates the info row from a comment row.
     */
    private int type;
    private int id;
    private int challengeId;
    private int userId;
    /**
     * setVoted leaves points untouched and setPoints leaves voted untouched; each is stored on its
     * own, so a caller changing one must set the other itself.
     */
    private int points;
    private String challengeName;
    private String name;
    private String time;
    private String imageLink;
    private String comment;
    /**
     * All three flags default to false and change only through their setters.
     */
    private boolean voted;
    private boolean owner;
    private boolean reported;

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

    public void setChallengeId(int challengeId) {
        this.challengeId = challengeId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
