package com.taldatro.xselfie.items;

/**
 * One entry of the timeline: an ad, a photo or a challenge. Items sort by display date, newest
 * first.
 */
public class TimelineItem implements Comparable<TimelineItem> {
    /**
     * Type of an item whose server type is none of the known ones. It differs from every type
     * TimelineAdapter sets, so such an item is not shown or opened as an ad.
     */
    private static final int NO_TYPE = -1;

    private int type = NO_TYPE;
    private int userId;
    private int challengeId;
    private int photoId;
    // Empty rather than null, so an item without a known type still binds as text.
    private String name = "";
    private String title = "";
    private String challengeName = "";
    private String challengeType;
    private String imageUrl;
    private String linkType;
    private String linkUrl;
    private String time;
    private long displayDate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public void setChallengeName(String challengeName) {
        this.challengeName = challengeName;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public void setChallengeType(String challengeType) {
        this.challengeType = challengeType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(long displayDate) {
        this.displayDate = displayDate;
    }

    /**
     * Newest first: the item with the later display date comes before the other.
     */
    @Override
    public int compareTo(TimelineItem another) {
        return Long.compare(another.displayDate, displayDate);
    }
}
