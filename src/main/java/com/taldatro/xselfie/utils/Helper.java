/*
 * Static Android helpers that build request data, format values, hide the keyboard, check
 * connectivity and launch share flows; the only shared state is the cached analytics tracker.
 * getLoginData reads the default shared preferences into a JSON object. inviteFriends and
 * sharePhoto both query the activities that handle ACTION_SEND, keep those whose package names
 * match a few words, build one intent per app and show them together in a single chooser. Several
 * methods catch their failures, print or log them and return an empty or null value instead of
 * throwing, so callers must check the results.
 */
package com.taldatro.xselfie.utils;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * Action set on the intent that sharePhoto sends to DetailActivity for facebook entries.
     */
    public static final String FACEBOOK_ACTION = "XSELFIE_FACEBOOK_SHARE";

    /**
     * Durations in milliseconds used by formatTime; FULL_DAY works out to 86,400,000.
     */
    private static final int SECOND = 1000;
    private static final int MINUTE = 60 * SECOND;
    private static final int HOUR = 60 * MINUTE;
    private static final int FULL_DAY = 24 * HOUR;

    /**
     * Created on the first call to getAnalyticsTracker and reused after that.
     */
    private static Tracker sAnalyticsTracker = null;

    /**
     * Each call loads a new Typeface from the asset file; nothing is cached.
     */
    public static Typeface getRegularFont(Resources resource) {
        return Typeface.createFromAsset(resource.getAssets(), "fonts/Teko-Regular.ttf");
    }

    public static Typeface getSemiBoldFont(Resources resource) {
        return Typeface.createFromAsset(resource.getAssets(), "fonts/Teko-SemiBold.ttf");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds a JSON object holding the app version, user id and login key from default shared
     * preferences; a null context yields an empty object with none of these keys.
     */
    public static JSONObject getLoginData(Context context) {
        JSONObject loginData;
        if (context == null) {
            loginData = new JSONObject();
        } else {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            loginData = new JSONObject();
            try {
                loginData.put("appVersion", "1.1");
                // userId is stored as an int but put as a string, so a missing value becomes "0";
                // a missing loginKey becomes the empty string.
                loginData.put("userId", Integer.toString(sharedPreferences.getInt("userId", 0)));
                loginData.put("loginKey", sharedPreferences.getString("loginKey", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return loginData;
    }

    /**
     * Returns 1 to 4 inclusive, because nextInt(4) gives 0 to 3.
     */
    public static int getRandomBackgroundNumber() {
        Random r = new Random();
        return r.nextInt(4) + 1;
    }

    /**
     * Hashes the string's bytes, taken in the platform default charset, with SHA-1 and returns 40
     * lowercase hex characters, or an empty string if SHA-1 is unavailable.
     */
    public static String toSHA1(String key) {
        byte[] keyBytes = key.getBytes();
        String encoding = "";
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha.digest(keyBytes);
            for (byte aDigest : digest) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving a zero-padded pair: byte 0x0a becomes 0x10a, then "10a", then "0a".
                encoding += Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encoding;
    }

    /**
     * Produces a short age label from two millisecond timestamps, using the largest whole unit
     * that fits; a post time at or after the current time gives "0s".
     */
    public static String formatTime(long currentTime, long postTime) {
        long diff = currentTime - postTime;
        String time;
        if (diff <= 0) {
            time = "0s";
        } else if (diff >= FULL_DAY) {
            // The long division already truncates: 172,800,000 ms is exactly 2 days and gives
            // "2d".
            int days = (int) Math.floor(diff / FULL_DAY);
            if (days == 1) {
                time = String.format("%dd", days);
            } else {
                time = String.format("%dd", days);
            }
        } else if (diff >= HOUR) {
            // Hours are labelled with "u": 5,400,000 ms (90 minutes) is 1 whole hour and gives
            // "1u".
            int hours = (int) Math.floor(diff / HOUR);
            time = String.format("%du", hours);
        } else if (diff >= MINUTE) {
            int minutes = (int) Math.floor(diff / MINUTE);
            if (minutes == 1) {
                time = String.format("%dm", minutes);
            } else {
                time = String.format("%dm", minutes);
            }
        } else {
            // Below one minute the label counts whole seconds, so 999 ms gives "0s" and 59,999 ms
            // gives "59s".
            int seconds = (int) Math.floor(diff / SECOND);
            if (seconds == 1) {
                time = String.format("%ds", seconds);
            } else {
                time = String.format("%ds", seconds);
            }
        }
        return time;
    }

    /**
     * Offers an invite text through a chooser limited to packages whose names contain mail,
     * twitter, facebook, mms, android.gm or whatsapp; if none are installed, a toast is shown
     * instead.
     */
    public static void inviteFriends(Context context) {
        String share_text = context.getString(R.string.profile_invite_text);
        String share_img_url = context.getString(R.string.app_website);
        String share_subject = context.getString(R.string.app_name);
        // Combined text in the form "<invite text> - <website>", which most targets receive.
        String share_complete = String.format("%s - %s", share_text, share_img_url);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // Finds every activity that accepts a plain-text ACTION_SEND; each match then gets an
        // explicit component, so its chooser entry opens exactly that activity.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Substring matching lets any package containing these words qualify, and the order of
            // the branches below decides its extras, so a name that matches several words takes
            // the first matching branch.
            if (packageName.contains("mail") || packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                    intent.setType("text/plain");
                } else if (packageName.contains("facebook")) {
                    // facebook packages get only the website address, without the invite text.
                    intent.putExtra(Intent.EXTRA_TEXT, share_img_url);
                    intent.setType("text/plain");
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                    intent.setType("text/plain");
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, share_text);
                    intent.putExtra(Intent.EXTRA_TEXT, share_img_url);
                    intent.setType("text/plain");
                } else if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    // Mail packages whose names also contain "htc" get a mailto VIEW intent with
                    // subject and body in the URI instead of SEND extras.
                    if (packageName.contains("htc")) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.format("mailto: ?subject=%s&body=%s", share_subject, share_complete)));
                    } else {
                        intent.putExtra(Intent.EXTRA_SUBJECT, share_subject);
                        intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                        intent.setType("message/rfc822");
                    }
                }
                // The LabeledIntent carries the resolved app's label and icon, so each chooser
                // entry is shown as that app.
                intentList.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
            }
        }

        if (intentList.size() != 0) {
            // The first intent becomes the chooser's main target and the rest go in
            // EXTRA_INITIAL_INTENTS, so every collected app is listed; removing it first keeps it
            // from appearing twice.
            Intent openInChooser = Intent.createChooser(intentList.remove(0), "Invite");

            if (intentList.size() != 0) {
                LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            }

            context.startActivity(openInChooser);
        } else {
            Toast.makeText(context, context.getString(R.string.profile_invite_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the image file at path through the same filtered chooser as inviteFriends, attaching
     * it as a file Uri, while facebook entries open DetailActivity and carry the image argument
     * instead.
     */
    public static void sharePhoto(Context context, String path, String image) {
        String share_text = context.getString(R.string.photo_made_share_text);
        String share_img_url = context.getString(R.string.app_website);
        String share_subject = context.getString(R.string.app_name);
        String share_complete = String.format("%s - %s", share_text, share_img_url);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/png");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            // The Uri depends only on path, so it is the same for every resolved app.
            File file = new File(path);
            Uri imageUri = Uri.fromFile(file);
            // && binds tighter than ||, so a facebook package is kept only if its name also
            // contains "katana"; each of the other words qualifies a package on its own.
            if (packageName.contains("mail") || packageName.contains("twitter") || packageName.contains("facebook") && packageName.contains("katana") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("whatsapp")) {
                Intent intent;
                // facebook entries start DetailActivity with FACEBOOK_ACTION rather than the
                // resolved app, though their chooser label and icon still come from the resolved
                // app.
                if (packageName.contains("facebook")) {
                    intent = new Intent(context, DetailActivity.class);
                    intent.setAction(FACEBOOK_ACTION);
                } else {
                    intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                }
                if (packageName.contains("twitter")) {
                    intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/png");
                } else if (packageName.contains("facebook")) {
                    // DetailActivity receives name, message, link and the image string as plain
                    // extras, not the file Uri.
                    intent.putExtra("name", share_subject);
                    intent.putExtra("message", share_text);
                    intent.putExtra("link", share_img_url);
                    intent.putExtra("image", image);
                } else if (packageName.contains("mms")) {
                    intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/png");
                } else if (packageName.contains("whatsapp")) {
                    intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setType("image/png");
                } else if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    if (packageName.contains("htc")) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(String.format("mailto: ?subject=%s&body=%s", share_subject, share_complete)));
                        // The htc mailto intent also carries the image as EXTRA_STREAM alongside
                        // the URI.
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    } else {
                        intent.putExtra(Intent.EXTRA_SUBJECT, share_subject);
                        intent.putExtra(Intent.EXTRA_TEXT, share_complete);
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.setType("message/rfc822");
                    }
                }
                intentList.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
            }
        }

        // Builds the chooser the same way as inviteFriends; an empty list shows the share error
        // toast.
        if (intentList.size() != 0) {
            Intent openInChooser = Intent.createChooser(intentList.remove(0), "Share");
            if (intentList.size() != 0) {
                LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            }
            context.startActivity(openInChooser);
        } else {
            Toast.makeText(context, context.getString(R.string.photo_made_share_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard for v's window; a null context does nothing, but v must not be null.
     */
    public static void closeKeyboard(Context context, View v) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Builds an Apache HttpClient socket factory that trusts the certificates in the BKS store
     * bundled as the raw resource ssl_keystore, with browser-compatible hostname checks; any
     * failure is printed and null is returned, so callers must handle null.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        SSLSocketFactory ssf = null;
        InputStream stream = null;
        try {
            // Load the bundled BKS trust store.
            final KeyStore ksTrusted = KeyStore.getInstance("BKS");
            stream = context.getResources().openRawResource(R.raw.ssl_keystore);
            ksTrusted.load(stream, "KEYSTORE_PASSWORD".toCharArray());
            ssf = new SSLSocketFactory(ksTrusted);
            ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } finally {
            // Close stream.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ssf;
    }

    /**
     * The first call creates the tracker from R.xml.app_tracker; later calls return the same
     * instance and ignore their context.
     */
    public static Tracker getAnalyticsTracker(Context context) {
        if (sAnalyticsTracker == null) {
            sAnalyticsTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
        }
        return sAnalyticsTracker;
    }

    /**
     * Returns true when there is no active network or it is not connected, so a network that is
     * still connecting counts as offline.
     */
    public static boolean isOffline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo == null || !netInfo.isConnected());
    }

    /**
     * Dismisses only a non-null dialog that is showing; any exception from dismissing is logged
     * under the tag progressDialog instead of being thrown.
     */
    public static void closeDialog(ProgressDialog progressDialog) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e("progressDialog", e.getMessage());
        } catch (Exception e) {
            Log.e("progressDialog", e.getMessage());
        }
    }
}
