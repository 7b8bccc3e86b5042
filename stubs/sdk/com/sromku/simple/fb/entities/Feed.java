/*
 * Holds a post's name, description, picture and link, set through the builder. Nothing reads them
 * back except toString, which prints all four.
 */
package com.sromku.simple.fb.entities;

/**
 * Stand-in for Simple Facebook's feed post (com.sromku.simple.fb.entities.Feed), which no
 * registry serves. toString() shows what is posted.
 */
public class Feed {
    private final String mName;
    private final String mDescription;
    private final String mPicture;
    private final String mLink;

    private Feed(Builder builder) {
        mName = builder.mName;
        mDescription = builder.mDescription;
        mPicture = builder.mPicture;
        mLink = builder.mLink;
    }

    @Override
    public String toString() {
        return "Feed{name=" + mName + ", description=" + mDescription + ", picture=" + mPicture
                + ", link=" + mLink + "}";
    }

    public static class Builder {
        private String mName;
        private String mDescription;
        private String mPicture;
        private String mLink;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setPicture(String picture) {
            mPicture = picture;
            return this;
        }

        public Builder setLink(String link) {
            mLink = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
