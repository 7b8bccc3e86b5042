package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

/**
 * Stand-in for Simple Facebook's profile listener
 * (com.sromku.simple.fb.listeners.OnProfileListener), which no registry serves.
 */
public interface OnProfileListener {
    void onComplete(Profile profile);

    void onFail(String reason);
}
