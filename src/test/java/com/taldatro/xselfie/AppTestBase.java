package com.taldatro.xselfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.http.UploadHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apistub.ApiStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API stub; Conscrypt stays off so the JDK's TLS serves the stub.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
    protected ApiStub server;

    @Before
    public void startServer() {
        server = ApiStub.start();
        server.reset();
        SimpleFacebook.setAccount(null, null);
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while background requests finish. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Posts to the stub through the app's APIHandler and returns the answer. */
    protected static JSONObject post(String url, JSONObject body) {
        final JSONObject[] answer = new JSONObject[1];
        new APIHandler(RuntimeEnvironment.getApplication(), new APIRequestComplete() {
            @Override
            public void onAPIRequestComplete(JSONObject result) {
                answer[0] = result == null ? new JSONObject() : result;
            }
        }, body.toString()).execute(url);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Registers (or logs in) a user by email and stores the login as LoginActivity does. */
    protected static int signIn(String name) throws Exception {
        JSONObject login = new JSONObject().put("type", "login").put("name", name)
                .put("email", name.toLowerCase() + "@example.com")
                .put("password", Helper.toSHA1("secret1"));
        JSONObject answer = post(URLProvider.getLoginURL(), login);
        prefs().edit().putInt("userId", answer.getInt("userId"))
                .putString("loginKey", answer.getString("loginKey"))
                .putBoolean("isLoggedIn", true).commit();
        return answer.getInt("userId");
    }

    /** Sends a request as the signed-in user. */
    protected static JSONObject call(String url, Object... keyValues) throws Exception {
        JSONObject body = Helper.getLoginData(RuntimeEnvironment.getApplication());
        for (int i = 0; i < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return post(url, body);
    }

    /** Starts a public challenge with a standard image as the signed-in user; its id. */
    protected static int challenge(String title) throws Exception {
        return call(URLProvider.getStartChallengeURL(), "challenge", title, "challengeType", "selfie",
                "description", "rules", "type", "public", "standardImage", "challenge_placeholder_1.png").getInt("id");
    }

    /** Uploads a small image through the app's UploadHandler and adds it to the challenge; the answer. */
    protected static JSONObject addPhoto(int challengeId) throws Exception {
        JSONObject[] image = new JSONObject[1];
        new UploadHandler(r -> image[0] = r, "photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .execute(URLProvider.getUploadURL());
        waitFor(() -> image[0] != null);
        return call(URLProvider.getAddPhotoURL(), "image", image[0], "challengeId", challengeId);
    }

    protected static DetailActivity detail(Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    protected static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Starts MainActivity and returns once the requests it sent have been answered. */
    protected static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        call(URLProvider.getDiscoverURL()); // AsyncTasks run one at a time: this one ends last
        return main;
    }

    /** Lays the list out on a tall screen and returns the row view at the adapter position. */
    protected static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        int spec = android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays out every row of the adapter in a plain list on a tall screen; the list. */
    protected static android.support.v7.widget.RecyclerView bindAll(
            android.support.v7.widget.RecyclerView.Adapter<?> adapter) {
        android.support.v7.widget.RecyclerView list =
                new android.support.v7.widget.RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        row(list, 0);
        return list;
    }

    protected static Class<?> nextStarted(Activity activity) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? null
                : classOf(intent.getComponent().getClassName());
    }

    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
