package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

/**
 * Stand-in for Simple Facebook's friends listener
 * (com.sromku.simple.fb.listeners.OnFriendsListener), which no registry serves.
 */
public interface OnFriendsListener {
    void onComplete(List<Profile> friends);

    void onFail(String reason);
}
