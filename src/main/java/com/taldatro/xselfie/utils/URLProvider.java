/*
 * Builds the server endpoint addresses the app calls, from three base URLs read from JVM system
 * properties, with built-in defaults when a property is unset. Most getters join the main base and
 * a path segment with a slash. The timeline getter uses its own base, and the upload getter
 * returns its value unchanged. Timeouts are shared as millisecond constants.
 */
package com.taldatro.xselfie.utils;

public class URLProvider {

	private static final String DEFAULT_URL = System.getProperty("xselfie.mainUrl", "https://main.example");
	private static final String TIMELINE_URL = System.getProperty("xselfie.timelineUrl", "https://timeline.example");
	/**
	 * A full endpoint rather than a base, returned as-is by getUploadURL.
	 */
	private static final String UPLOAD_URL = System.getProperty("xselfie.uploadUrl", "https://upload.example/uploadPhoto");


	/**
	 * Milliseconds: 5 * 1000 = 5000.
	 */
	public static final int CONNECTION_TIMEOUT = 5 * 1000;
	public static final int API_REQUEST_TIMEOUT = 30 * 1000;
	/**
	 * 120000 ms, two minutes.
	 */
	public static final int UPLOAD_REQUEST_TIMEOUT = 120 * 1000;

	public static String getLoginURL() { return String.format("%s/%s", DEFAULT_URL, "login"); }

	public static String getFriendSaveURL() { return String.format("%s/%s", DEFAULT_URL, "friendsSave"); }

	public static String getDiscoverURL() { return String.format("%s/%s", DEFAULT_URL, "discover"); }

	public static String getDiscoverSearchURL() { return String.format("%s/%s", DEFAULT_URL, "challengeSearch"); }

	public static String getTimelineURL() { return String.format("%s/%s", TIMELINE_URL, "timeline"); }

	public static String getUploadURL() { return UPLOAD_URL; }

	public static String getStartChallengeURL() { return String.format("%s/%s", DEFAULT_URL, "startChallenge"); }

	public static String getFriendSelectorURL() { return String.format("%s/%s", DEFAULT_URL, "friendsSelector"); }

	public static String getProfileURL() { return String.format("%s/%s", DEFAULT_URL, "profile"); }

	public static String getFollowURL() { return String.format("%s/%s", DEFAULT_URL, "follow"); }

	public static String getProfileSearchURL() { return String.format("%s/%s", DEFAULT_URL, "profileSearch"); }

	public static String getChallengeURL() { return String.format("%s/%s", DEFAULT_URL, "challenge"); }

	public static String getPhotoURL() { return String.format("%s/%s", DEFAULT_URL, "photo"); }

	public static String getPhotoVoteURL() { return String.format("%s/%s", DEFAULT_URL, "photoVote"); }

	public static String getCommentSendURL() { return String.format("%s/%s", DEFAULT_URL, "commentSend"); }

	public static String getAddPhotoURL() { return String.format("%s/%s", DEFAULT_URL, "addPhoto"); }

	public static String getRegisterPushURL() { return String.format("%s/%s", DEFAULT_URL, "registerPush"); }

	/**
	 * The path segment is "getPoints", not "pointSources".
	 */
	public static String getPointSourcesURL() { return String.format("%s/%s", DEFAULT_URL, "getPoints"); }

	public static String getFriendsFollowersSelectorURL() { return String.format("%s/%s", DEFAULT_URL, "friendsFollowersSelector"); }

	public static String getDeletePhotoURL() { return String.format("%s/%s", DEFAULT_URL, "deletePhoto"); }

	public static String getLikersURL() { return String.format("%s/%s", DEFAULT_URL, "getLikers"); }

	public static String getPopupURL() { return String.format("%s/%s", DEFAULT_URL, "popup"); }

	/**
	 * The path segment is "flagPhoto".
	 */
	public static String getFlagURL() { return String.format("%s/%s", DEFAULT_URL, "flagPhoto"); }
}
