/*
 * Plain holder for one badge of a profile, with no checks in its setters; an unset flag reads as
 * not achieved and an unset title, description or link as null.
 */
package com.taldatro.xselfie.items;

/**
 * One badge of a profile.
 */
public class ProfileBadgeItem {
    private int id;
    private String title;
    private String description;
    /**
     * The small and large links are separate strings, each kept exactly as set.
     */
    private String imageLinkSmall;
    private String imageLinkLarge;
    private boolean achieved;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageLinkSmall() {
        return imageLinkSmall;
    }

    public void setImageLinkSmall(String imageLinkSmall) {
        this.imageLinkSmall = imageLinkSmall;
    }

    public void setImageLinkLarge(String imageLinkLarge) {
        this.imageLinkLarge = imageLinkLarge;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }
}
