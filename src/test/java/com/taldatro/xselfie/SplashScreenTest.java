/*
 * Checks where the splash screen goes once its video ends or fails, or once the activity is paused
 * and resumed. It goes to InfoActivity while signed out and to MainActivity once the isLoggedIn
 * preference is true.
 */
package com.taldatro.xselfie;

import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestBase {

    /**
     * Builds a fresh splash on each call, so the preference written between two calls is read
     * anew. It fires the video's completion listener directly through the shadow rather than
     * playing the video.
     */
    private Class<?> afterVideo() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.splash_video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        return nextStarted(splash);
    }

    @Test
    public void videoEndOpensInfoWhenLoggedOutAndMainWhenLoggedIn() {
        assertEquals(InfoActivity.class, afterVideo());
        prefs().edit().putBoolean("isLoggedIn", true).commit();
        assertEquals(MainActivity.class, afterVideo());
    }

    @Test
    public void videoErrorAndResumeAfterPauseMoveOn() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        VideoView video = (VideoView) splash.findViewById(R.id.splash_video);
        // Only the error listener is fired here, and the splash still moves on to InfoActivity.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(InfoActivity.class, nextStarted(splash));

        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        // No video event is fired here: pausing and resuming alone must start the next activity.
        controller.pause().resume();
        assertEquals(InfoActivity.class, nextStarted(controller.get()));
    }
}
