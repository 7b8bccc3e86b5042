package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Simple Facebook (com.sromku.simple.fb.SimpleFacebook), which no registry serves.
 * Facebook sign-in is not rebuilt: the device holds at most one Facebook account, put there (or
 * removed) with setAccount, the one member the app does not call. With no account, login answers
 * onFail. With one, login signs in and getProfile and getFriends answer with its profile and
 * friends. publish keeps the feed (also written to android.util.Log) and answers
 * with a post id; with its dialog, it does so once the main thread runs again, and only if the
 * activity that the dialog belongs to (the one last passed to getInstance) is not finishing by
 * then, as a dialog closes with its activity. logout signs out. The state is process-wide, so it
 * can be set before an activity starts, and the other callbacks are answered at once.
 */
public class SimpleFacebook {
    private static final String TAG = "SimpleFacebook";
    private static final SimpleFacebook sInstance = new SimpleFacebook();

    private static Profile sAccount;
    private static List<Profile> sFriends = new ArrayList<Profile>();
    private static Session sSession;
    /** The feeds published since the account was put on the device. */
    private static final List<Feed> sPublished = new ArrayList<Feed>();
    private static Activity sActivity;

    /**
     * Puts a Facebook account (its profile and friends) on the device, signed out, in place of
     * any earlier one; a null profile removes the account. Either way the kept feeds are cleared.
     */
    public static void setAccount(Profile profile, List<Profile> friends) {
        sAccount = profile;
        sFriends = friends == null ? new ArrayList<Profile>() : friends;
        sSession = null;
        sPublished.clear();
    }

    public static SimpleFacebook getInstance(Activity activity) {
        sActivity = activity;
        return sInstance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
    }

    public void login(OnLoginListener listener) {
        if (sAccount == null) {
            listener.onFail("No Facebook account on this device");
        } else {
            sSession = new Session(UUID.randomUUID().toString().replace("-", ""));
            listener.onLogin();
        }
    }

    public void getProfile(OnProfileListener listener) {
        if (sSession == null) {
            listener.onFail("Not logged in");
        } else {
            listener.onComplete(sAccount);
        }
    }

    public void getFriends(OnFriendsListener listener) {
        if (sSession == null) {
            listener.onFail("Not logged in");
        } else {
            listener.onComplete(sFriends);
        }
    }

    public Session getSession() {
        return sSession;
    }

    public void publish(final Feed feed, boolean withDialog, final OnPublishListener listener) {
        if (withDialog) {
            final Activity dialogOwner = sActivity;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dialogOwner.isFinishing()) {
                        Log.i(TAG, "feed dialog closed with its activity: " + feed);
                    } else {
                        publish(feed, false, listener);
                    }
                }
            });
            return;
        }
        sPublished.add(feed);
        String postId = (sAccount != null ? sAccount.getId() : "me") + "_" + sPublished.size();
        Log.i(TAG, "published " + postId + ": " + feed);
        listener.onComplete(postId);
    }

    public void logout(OnLogoutListener listener) {
        sSession = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** The signed-in session. */
    public static class Session {
        private final String mAccessToken;

        Session(String accessToken) {
            mAccessToken = accessToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }
}
