package com.sromku.simple.fb.listeners;

/**
 * Stand-in for Simple Facebook's logout listener
 * (com.sromku.simple.fb.listeners.OnLogoutListener), which no registry serves.
 */
public interface OnLogoutListener {
}
