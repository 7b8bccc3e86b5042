/*
 * Shows a user's friends, followers, followed users and ranklist in a tabbed ViewPager. onCreate
 * reads "selectedTab", "userName" and "userId" from the intent, titles the screen, requests that
 * user's lists from the server, and opens the pager on the chosen tab. When the reply arrives, the
 * four arrays are stored and FriendPagerAdapter is told through notifyDataSetReady. The public
 * getters and isDataAvailable expose the stored arrays.
 */
package com.taldatro.xselfie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.adapters.FriendPagerAdapter;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends FragmentActivity implements
		APIRequestComplete {
	private FriendPagerAdapter mPagerAdapter;
	private JSONArray mFriendArray;
	private JSONArray mFollowerArray;
	private JSONArray mFollowedArray;
	private JSONArray mRanklistArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		Intent triggeredIntent = getIntent();
		Bundle extra = triggeredIntent.getExtras();
		// Extras must be present; a missing key gives 0 for the ints and null for the name.
		int selectedTab = extra.getInt("selectedTab");
		String userName = extra.getString("userName");
		int userId = extra.getInt("userId");
		ViewPager pager = (ViewPager) findViewById(R.id.friend_tab_pager);
		TextView title = (TextView) findViewById(R.id.friend_header);
		title.setText(String.format(getString(R.string.friend_title), userName));
		getData(userId);
		title.setTypeface(Helper.getSemiBoldFont(getResources()));
		mPagerAdapter = new FriendPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(mPagerAdapter);
		pager.setCurrentItem(selectedTab);
	}

	private void getData(int userId) {
		// The request body is the stored login data plus "profileUserId" as a string (userId 42
		// becomes "42"). A JSONException is only printed, and the request is still sent.
		JSONObject json = null;
		try {
			json = Helper.getLoginData(this);
			json.put("profileUserId", Integer.toString(userId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		APIHandler handler = new APIHandler(this, this, json.toString());
		handler.execute(URLProvider.getFriendsFollowersSelectorURL());
	}

	@Override
	public void onAPIRequestComplete(JSONObject jObject) {
		// A null reply means the request failed; the arrays stay null, so isDataAvailable stays
		// false.
		if (jObject == null) {
			Toast.makeText(this, getString(R.string.server_problem),
					Toast.LENGTH_SHORT).show();
		} else {
			// optJSONArray returns null for a missing key or a value that is not an array, so all
			// four keys must hold arrays before isDataAvailable turns true.
			mFriendArray = jObject.optJSONArray("friends");
			mFollowerArray = jObject.optJSONArray("followers");
			mFollowedArray = jObject.optJSONArray("followed");
			mRanklistArray = jObject.optJSONArray("ranklist");
			mPagerAdapter.notifyDataSetReady();
		}
	}

	/**
	 * @return true If all data received from server
	 */
	public boolean isDataAvailable() {
		return mFriendArray != null && mFollowerArray != null
				&& mFollowedArray != null && mRanklistArray != null;
	}

	/**
	 * @return The received friend list
	 */
	public JSONArray getFriendArray() {
		return mFriendArray;
	}

	/**
	 * @return The received follower list
	 */
	public JSONArray getFollowerArray() {
		return mFollowerArray;
	}

	/**
	 * @return The received followed list
	 */
	public JSONArray getFollowedArray() {
		return mFollowedArray;
	}

	/**
	 * @return The received ranklist
	 */
	public JSONArray getRanklistArray() {
		return mRanklistArray;
	}
}
