package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's publish listener
 * (com.sromku.simple.fb.listeners.OnPublishListener), which no registry serves. A class, so
 * callers can call super.onComplete.
 */
public class OnPublishListener {
    public void onComplete(String postId) {
    }
}
