/*
 * Signs the user in either with name, email and password or through Facebook, and both paths post
 * to the same login URL. The regular path validates the fields and posts a JSON body with the
 * password run through Helper.toSHA1. The Facebook path goes from login to profile fetch to a JSON
 * body with the Facebook id, access token and profile fields. On success, onAPIRequestComplete
 * stores userId, loginKey and isLoggedIn in the default SharedPreferences. In Facebook mode it
 * then uploads the Facebook friend list before MainActivity opens. mLoginData carries the chosen
 * mode from the request to the response handler.
 */
package com.taldatro.xselfie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the login activity
 * 
 */
public class LoginActivity extends Activity implements APIRequestComplete {

	/**
	 * Set to this activity in onCreate and used as the Context inside the anonymous listeners.
	 */
	private LoginActivity mHandle;
	/**
	 * Values of the "type" field; onAPIRequestComplete compares it with FACEBOOK_MODE, ignoring
	 * case, to choose the next step.
	 */
	private static final String REGULAR_MODE = "login";
	private static final String FACEBOOK_MODE = "facebook";
	/**
	 * One dialog spans several async steps: it opens on a Facebook login or a save click and is
	 * closed by whichever step ends the flow.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Request body kept so that onAPIRequestComplete can tell which mode was used.
	 */
	private JSONObject mLoginData;
	private SimpleFacebook mSimpleFacebook;
	/**
	 * EMAIL lets the profile carry an email address, and USER_FRIENDS is needed for the later
	 * getFriends call.
	 */
	private static final Permission[] mPermissions = new Permission[] {
			Permission.EMAIL, Permission.USER_FRIENDS, };

	/**
	 * Called when trying to login with Facebook and the login is complete
	 */
	private final OnLoginListener onLoginListener = new OnLoginListener() {

		@Override
		public void onFail(String reason) {
			// No progress dialog is open yet at this stage, so only a toast is shown.
			Toast.makeText(mHandle, getString(R.string.login_facebook_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onException(Throwable throwable) {
			Toast.makeText(mHandle, getString(R.string.login_facebook_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onLogin() {
			// Indeterminate and not cancelable; it stays up through the profile fetch, the login
			// request and, in Facebook mode, the friend upload.
			mProgressDialog = ProgressDialog.show(mHandle,
					getString(R.string.facebook_login),
					getString(R.string.dialog_please_wait), true, false);
			mSimpleFacebook.getProfile(onProfileListener);
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
		}
	};

	/**
	 * Called when the Facebook profile data has been received
	 */
	private final OnProfileListener onProfileListener = new OnProfileListener() {
		@Override
		public void onComplete(Profile profile) {
			// Location and picture fall back to "" when absent. Other profile fields go in as
			// returned, and a null value given to JSONObject.put removes that key instead of
			// storing null.
			String location = profile.getLocation() != null ? profile
					.getLocation().getName() : null;
			if (location == null) {
				location = "";
			}
			String picture = profile.getPicture();
			if (picture == null) {
				picture = "";
			}
			// The password argument is null in this mode; the access token is taken from the
			// current Facebook session.
			mLoginData = createLoginObject(FACEBOOK_MODE, profile.getName(),
					null, profile.getId(), mSimpleFacebook.getSession()
							.getAccessToken(), profile.getFirstName(),
					profile.getLastName(), profile.getEmail(), location,
					picture, profile.getGender());
			// The reply goes to this activity's onAPIRequestComplete, like the regular login.
			APIHandler loginHandler = new APIHandler(mHandle, mHandle,
					mLoginData.toString());
			loginHandler.execute(URLProvider.getLoginURL());
		}

		@Override
		public void onFail(String reason) {
			Helper.closeDialog(mProgressDialog);
			Toast.makeText(mHandle, getString(R.string.login_facebook_error),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Called when the Facebook friendlist of this user has been received
	 */
	private final OnFriendsListener onFriendsListener = new OnFriendsListener() {
		@Override
		public void onComplete(List<Profile> response) {
			// An empty friend list skips the upload and goes straight to the main screen.
			if (response.size() == 0) {
				Helper.closeDialog(mProgressDialog);
				loadMainActivity();
			} else {
				// Body is the stored login data plus "friends", one {"id", "name"} object per
				// profile; for example, two friends give a two-element array.
				JSONObject json = null;
				JSONArray friends = new JSONArray();
				try {
					json = Helper.getLoginData(mHandle);
					for (Profile profile : response) {
						JSONObject friend = new JSONObject();
						friend.put("id", profile.getId());
						friend.put("name", profile.getName());
						friends.put(friend);
					}
					json.put("friends", friends);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The reply uses its own callback: a null reply or a zero or missing "success"
				// keeps the user here with a toast, and anything else opens the main screen.
				APIHandler handler = new APIHandler(mHandle,
						new APIRequestComplete() {
							@Override
							public void onAPIRequestComplete(JSONObject response) {
								Helper.closeDialog(mProgressDialog);
								if (response == null
										|| response.optInt("success") == 0) {
									Toast.makeText(
											mHandle,
											getString(R.string.server_problem),
											Toast.LENGTH_SHORT).show();
								} else {
									loadMainActivity();
								}
							}
						}, json.toString());
				handler.execute(URLProvider.getFriendSaveURL());
			}
		}

		@Override
		public void onFail(String reason) {
			Helper.closeDialog(mProgressDialog);
			Toast.makeText(mHandle, getString(R.string.login_facebook_error),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mHandle = LoginActivity.this;
		Button fbButton = (Button) findViewById(R.id.info_fb_button);
		Button loginButton = (Button) findViewById(R.id.info_login_button);
		TextView appCondition = (TextView) findViewById(R.id.info_conditions_button);
		final EditText nameEditText = (EditText) findViewById(R.id.info_login_register_name);
		final EditText emailEditText = (EditText) findViewById(R.id.info_login_register_email);
		final EditText passwordEditText = (EditText) findViewById(R.id.info_login_register_password);
		TextView welcomeTitle = (TextView) findViewById(R.id.info_welcome);
		TextView subtitle = (TextView) findViewById(R.id.info_intro);
		TextView or = (TextView) findViewById(R.id.info_or);
		TextView registerTitle = (TextView) findViewById(R.id.info_register_top);
		welcomeTitle.setTypeface(Helper.getSemiBoldFont(getResources()));
		subtitle.setTypeface(Helper.getRegularFont(getResources()));
		loginButton.setTypeface(Helper.getRegularFont(getResources()));
		fbButton.setTypeface(Helper.getRegularFont(getResources()));
		or.setTypeface(Helper.getRegularFont(getResources()));
		registerTitle.setTypeface(Helper.getSemiBoldFont(getResources()));
		nameEditText.setTypeface(Helper.getRegularFont(getResources()));
		emailEditText.setTypeface(Helper.getRegularFont(getResources()));
		passwordEditText.setTypeface(Helper.getRegularFont(getResources()));
		// The configuration must be set before SimpleFacebook.getInstance is called in onResume.
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(getString(R.string.app_id))
				.setNamespace("xselfieapp").setPermissions(mPermissions)
				.build();
		SimpleFacebook.setConfiguration(configuration);
		fbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mSimpleFacebook is assigned in onResume, which runs before the button can be
				// clicked.
				mSimpleFacebook.login(onLoginListener);
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: the name must not be empty,
				// then the email must match Patterns.EMAIL_ADDRESS, then the password is checked.
				String name = nameEditText.getText().toString();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(mHandle,
							getString(R.string.login_invalid_name),
							Toast.LENGTH_SHORT).show();
				} else {
					String email = emailEditText.getText().toString();
					if (TextUtils.isEmpty(email)
							|| !Patterns.EMAIL_ADDRESS.matcher(email)
									.matches()) {
						Toast.makeText(mHandle,
								getString(R.string.login_invalid_email),
								Toast.LENGTH_SHORT).show();
					} else {

						String password = passwordEditText.getText()
								.toString();
						// The password needs at least 6 characters, all ASCII letters or digits:
						// "abc12" fails on length, "abc12!" fails the pattern, and "abc123"
						// passes.
						if (TextUtils.isEmpty(name) || password.length() < 6 || !password.matches("^[a-zA-Z0-9]+$")) {
							Toast.makeText(
									mHandle,
									getString(R.string.login_invalid_password),
									Toast.LENGTH_SHORT).show();
						} else {
							mProgressDialog = ProgressDialog
									.show(mHandle,
											getString(R.string.dialog_saving),
											getString(R.string.dialog_please_wait),
											true, false);
							// Regular mode sends only name, email and password; the Facebook-only
							// arguments are null and are not written.
							mLoginData = createLoginObject(REGULAR_MODE, name,
									password, null, null, null, null, email,
									null, null, null);
							APIHandler loginHandler = new APIHandler(mHandle,
									mHandle, mLoginData.toString());
							loginHandler.execute(URLProvider.getLoginURL());
						}
					}
				}

			}
		});

		appCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the terms URL from resources in any app that handles ACTION_VIEW; if
					// no app can, a toast is shown instead.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(getResources().getString(R.string.app_terms)));
					startActivity(browserIntent);
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(mHandle,
							getString(R.string.application_not_found),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onAPIRequestComplete(JSONObject response) {
		// optInt returns 0 for a missing "success", so a reply without it counts as failure.
		// errorCode 1 means a wrong password, 2 means a Facebook error, and any other value gets
		// the generic server message.
		if (response == null || response.optInt("success") == 0) {
			Helper.closeDialog(mProgressDialog);
			if (response == null) {
				Toast.makeText(mHandle, getString(R.string.server_problem),
						Toast.LENGTH_SHORT).show();
			} else if (response.optInt("errorCode") == 1) {
				Toast.makeText(mHandle,
						getString(R.string.login_incorrect_password),
						Toast.LENGTH_SHORT).show();
			} else if (response.optInt("errorCode") == 2) {
				Toast.makeText(mHandle, getString(R.string.login_facebook_error),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mHandle, getString(R.string.server_problem),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// commit writes synchronously, so the stored login is saved before MainActivity
			// starts.
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edit = settings.edit();
			edit.putInt("userId", response.optInt("userId"));
			edit.putString("loginKey", response.optString("loginKey"));
			edit.putBoolean("isLoggedIn", true);
			edit.commit();
			// In Facebook mode the progress dialog stays open while the friend list is fetched and
			// uploaded.
			if (mLoginData.optString("type") != null
					&& mLoginData.optString("type").equalsIgnoreCase(
							FACEBOOK_MODE)) {
				mSimpleFacebook.getFriends(onFriendsListener);
			} else {
				Helper.closeDialog(mProgressDialog);
				loadMainActivity();
			}
		}
	}

	/**
	 * Create the login JSON object
	 */
	private JSONObject createLoginObject(String type, String name,
			String password, String fbId, String fbToken, String firstname,
			String lastname, String email, String location, String picture,
			String gender) {
		// Fields common to both modes come first; appVersion is fixed at "1.0" and deviceType at
		// "Android". On a JSONException the partly filled object is returned.
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("appVersion", "1.0");
			obj.put("type", type);
			obj.put("name", name);
			obj.put("email", email);
			obj.put("deviceId", Helper.getDeviceId(this));
			obj.put("deviceType", "Android");
			// type must be non-null; both callers pass one of the two mode constants.
			if (type.equalsIgnoreCase(FACEBOOK_MODE)) {
				obj.put("facebookId", fbId);
				obj.put("facebookToken", fbToken);
				obj.put("firstname", firstname);
				obj.put("lastname", lastname);
				obj.put("location", location);
				obj.put("profilePicture", picture);
				obj.put("gender", gender);
			} else {
				// Only this regular branch adds a password, after passing it through
				// Helper.toSHA1.
				obj.put("password", Helper.toSHA1(password));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Load the main activity
	 */
	private void loadMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Closing the login screen means Back from the main screen does not return here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance(LoginActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSimpleFacebook = SimpleFacebook.getInstance(LoginActivity.this);
		// Hands the result to SimpleFacebook so that its login flow can report to onLoginListener.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}
}
