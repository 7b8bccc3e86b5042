/*
 * Plays a bundled video full screen at launch, then opens the main tabs if the saved isLoggedIn
 * flag is true or the info screen if not. The end of playback, a playback error, or a return to
 * the screen after it was paused each lead to loadActivity. loadActivity finishes the splash, so
 * it is left off the back stack.
 */
package com.taldatro.xselfie;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.utils.Helper;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends Activity {

    private VideoView mVideoView;
    /**
     * Set in onPause, so coming back skips the video and goes straight on to the next screen.
     */
    private boolean minimized = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);

        Tracker analyticsTracker = Helper.getAnalyticsTracker(this);
        analyticsTracker.enableAdvertisingIdCollection(true);

        mVideoView = (VideoView) findViewById(R.id.splash_video);

        // Load video
        mVideoView.setVideoURI(Uri.parse(String.format("android.resource://%s/%d",
                getPackageName(), R.raw.splash_video)));
        // Normal end of the video moves on to the next screen.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                loadActivity();
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call the completion listener; the next screen is started only while this activity is
        // not already finishing.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (!isFinishing()) {
                    loadActivity();
                }
                return true;
            }
        });
        mVideoView.start();

    }

    private void loadActivity() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // isLoggedIn defaults to false, so a fresh install goes to the info screen.
        boolean isLoggedIn = pref.getBoolean("isLoggedIn", false);
        Intent intent = null;
        if (!isLoggedIn) {
            intent = new Intent(this, InfoActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(minimized){
            loadActivity();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        minimized = true;
        // Stopping playback releases the video while the screen is away; onResume then calls
        // loadActivity instead of replaying it.
        if(mVideoView!=null && mVideoView.isPlaying()){
            mVideoView.stopPlayback();
        }
    }
}
