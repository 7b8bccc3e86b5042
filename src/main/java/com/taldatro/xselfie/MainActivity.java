/*
 * Hosts the app's four tab screens in a FragmentTabHost and, on first launch or after an app
 * update, registers the device for push messages. onCreate builds the tabs and checks the stored
 * registration. When it is not valid and Play services are available, a GCMRequest runs and calls
 * back onGCMRequestCompleted. That method saves the ID with the current versionCode and posts it
 * with login and device data through APIHandler, whose answer reaches onAPIRequestComplete and is
 * only logged. onTabChanged keeps the current tab tag so onBackPressed can let the profile
 * fragment step back through its states before the activity handles Back.
 */
package com.taldatro.xselfie;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.taldatro.xselfie.fragments.ChallengeFragment;
import com.taldatro.xselfie.fragments.DiscoverFragment;
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.fragments.TimelineFragment;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.http.GCMRequest;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.GCMRequestCompleted;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements GCMRequestCompleted,
        APIRequestComplete, TabHost.OnTabChangeListener {

    private FragmentTabHost mTabHost;
    private SharedPreferences mSharedPreferences;
    /**
     * Tag of the selected tab, which is the localized tab name given to newTabSpec; it starts
     * empty, so Back acts normally until a tab change is reported.
     */
    private String mCurrentTab = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up only once per process, since the splash screen also initializes it
        // when it runs first.
        if (!Fabric.isInitialized()) {
            Fabric.with(this, new Crashlytics());
        }
        setContentView(R.layout.activity_main);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before addTab; tab fragments are placed in the realtabcontent container
        // and this activity receives each tab change.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.addTab(createIndicator(R.drawable.discover_selector, R.string.main_discover),
                DiscoverFragment.class, null);
        mTabHost.addTab(createIndicator(R.drawable.timeline_selector, R.string.main_timeline),
                TimelineFragment.class, null);
        mTabHost.addTab(createIndicator(R.drawable.challenge_selector, R.string.main_challenge),
                ChallengeFragment.class, null);
        mTabHost.addTab(createIndicator(R.drawable.profile_selector, R.string.main_profile),
                ProfileFragment.class, null);
        // Sets the first indicator's height from main_tab_height, and the divider drawable is
        // cleared so no lines are drawn between tabs.
        mTabHost.getTabWidget().getChildAt(0).getLayoutParams().height = getResources()
                .getDimensionPixelSize(R.dimen.main_tab_height);
        mTabHost.getTabWidget().setDividerDrawable(null);
        // Preferences must be loaded here, before getRegistration reads them.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty result means no ID was stored or it was stored under another versionCode, so
        // the device registers again.
        if (getRegistration().isEmpty()) {
            initRegistration();
        }
    }

    /**
     * Builds a tab whose indicator is an inflated tab_layout with the given icon and text in the
     * regular font; the localized name is also the tab tag, which onBackPressed compares against
     * and FragmentTabHost uses as the fragment tag.
     */
    private TabHost.TabSpec createIndicator(int imgId, int stringId) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        ImageView tabImage = (ImageView) view.findViewById(R.id.tab_image);
        tabImage.setImageDrawable(getResources().getDrawable(imgId));
        String name = getString(stringId);
        TextView tabText = (TextView) view.findViewById(R.id.tab_text);
        tabText.setTypeface(Helper.getRegularFont(getResources()));
        tabText.setTextColor(getResources().getColorStateList(R.color.tab_text_selector));
        tabText.setText(name);
        TabHost.TabSpec spec = mTabHost.newTabSpec(name);
        spec.setIndicator(view);
        return spec;
    }

    /**
    * Returns the stored GCM registration ID, or an empty string if there is
    * none or it was stored by a different app versionCode.
    */
    private String getRegistration() {
        String registrationId = mSharedPreferences.getString("regId", "");
        if (registrationId.isEmpty()) {
            return "";
        }
        int registeredVersion = mSharedPreferences.getInt("appVersion", Integer.MIN_VALUE);
        if (registeredVersion != getVersionNumber()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Reads this package's versionCode; if the package lookup fails, 0 is returned, so both the
     * stored version and the later comparison use 0.
     */
    private int getVersionNumber() {
        int versionNumber = 0;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionNumber;
    }

    /**
     * Registration starts only when Play services report SUCCESS; otherwise nothing is stored, so
     * the check repeats on the next onCreate.
     */
    private void initRegistration() {
        if (checkPlayServices()) {
            GCMRequest registration = new GCMRequest(this, this);
            registration.execute();
        }
    }

    /**
     * Any result code other than SUCCESS returns false, without showing the user any dialog.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    @Override
    public void onGCMRequestCompleted(String result) {
        // A null result means no ID was obtained; nothing is stored, so the next onCreate tries
        // again.
        if (result != null) {
            // Persist the registration id.
            mSharedPreferences.edit().putString("regId", result).apply();
            // Persist the version number of app.
            mSharedPreferences.edit().putInt("appVersion", getVersionNumber()).apply();

            // The request body is the stored login data plus this device's ID, the fixed type
            // Android and the new token, sent as a JSON string to the push registration URL.
            JSONObject obj = null;
            try {
                obj = Helper.getLoginData(this);
                obj.put("deviceId", Helper.getDeviceId(this));
                obj.put("deviceType", "Android");
                obj.put("pushNotificationToken", result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            APIHandler handler = new APIHandler(this, this, obj.toString());
            handler.execute(URLProvider.getRegisterPushURL());
        }
    }

    @Override
    public void onAPIRequestComplete(JSONObject result) {
        // A null response, or one whose success field is missing or 0, counts as failure; either
        // way the outcome is only logged to Crashlytics under the push tag.
        if (result == null || result.optInt("success") == 0) {
            Crashlytics.log(Log.ERROR, getString(R.string.push_tag), "Push registration failed");
        } else {
            Crashlytics.log(Log.INFO, getString(R.string.push_tag),
                    "Push registration successful");
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        mCurrentTab = tabId;
    }

    @Override
    public void onBackPressed() {
        // Only on the profile tab does Back go to the fragment first: state 2 steps to 1 passing
        // true, and state 1 steps to 0 passing false. At state 0, or if no fragment has the tab's
        // tag, Back does its default.
        if (mCurrentTab.equals(getString(R.string.main_profile))) {
            ProfileFragment f = (ProfileFragment) getSupportFragmentManager().findFragmentByTag(
                    getString(R.string.main_profile));
            if (f != null && f.getState() > 0) {
                if (f.getState() == 2) {
                    f.setState(1, true);
                } else {
                    f.setState(0, false);
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
