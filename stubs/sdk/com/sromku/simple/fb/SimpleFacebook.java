package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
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
 * friends. publish keeps the feed (in published, also written to android.util.Log) and answers
 * with a post id. logout signs out. The state is process-wide, so it can be set before an activity
 * starts, and callbacks are answered at once on the calling thread.
 */
public class SimpleFacebook {
    private static final String TAG = "SimpleFacebook";
    private static final SimpleFacebook sInstance = new SimpleFacebook();

    private static SimpleFacebookConfiguration sConfiguration;
    private static Profile sAccount;
    private static List<Profile> sFriends = new ArrayList<Profile>();
    private static Session sSession;
    /** The feeds published since the account was put on the device. */
    static final List<Feed> published = new ArrayList<Feed>();

    private SimpleFacebook() {
    }

    /**
     * Puts a Facebook account (its profile and friends) on the device, signed out, in place of
     * any earlier one; a null profile removes the account. Either way the kept feeds are cleared.
     */
    public static synchronized void setAccount(Profile profile, List<Profile> friends) {
        sAccount = profile;
        sFriends = profile == null || friends == null
                ? new ArrayList<Profile>() : new ArrayList<Profile>(friends);
        sSession = null;
        published.clear();
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return sInstance;
    }

    public static synchronized void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    public void login(OnLoginListener listener) {
        synchronized (SimpleFacebook.class) {
            if (sAccount != null) {
                sSession = new Session(UUID.randomUUID().toString().replace("-", ""));
            }
        }
        if (getSession() == null) {
            listener.onFail("No Facebook account on this device");
        } else {
            listener.onLogin();
        }
    }

    public void getProfile(OnProfileListener listener) {
        Profile profile;
        synchronized (SimpleFacebook.class) {
            profile = sSession != null ? sAccount : null;
        }
        if (profile == null) {
            listener.onFail("Not logged in");
        } else {
            listener.onComplete(profile);
        }
    }

    public void getFriends(OnFriendsListener listener) {
        List<Profile> friends;
        synchronized (SimpleFacebook.class) {
            friends = sSession != null ? new ArrayList<Profile>(sFriends) : null;
        }
        if (friends == null) {
            listener.onFail("Not logged in");
        } else {
            listener.onComplete(friends);
        }
    }

    public Session getSession() {
        synchronized (SimpleFacebook.class) {
            return sSession;
        }
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        String postId;
        synchronized (SimpleFacebook.class) {
            published.add(feed);
            postId = (sAccount != null ? sAccount.getId() : "me") + "_" + published.size();
        }
        Log.i(TAG, "published " + postId + ": " + feed);
        if (listener != null) {
            listener.onComplete(postId);
        }
    }

    public void logout(OnLogoutListener listener) {
        synchronized (SimpleFacebook.class) {
            sSession = null;
        }
        if (listener != null) {
            listener.onLogout();
        }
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
