package com.sromku.simple.fb;

/**
 * Stand-in for Simple Facebook's permissions (com.sromku.simple.fb.Permission), which no registry
 * serves. Only the permissions the app asks for.
 */
public enum Permission {
    EMAIL,
    USER_FRIENDS;

    public enum Type {
        READ,
        PUBLISH
    }
}
