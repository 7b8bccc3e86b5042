/*
 * Builds the rows of a user profile screen from one JSON response and turns taps on those rows
 * into follow requests or into actions handed to the hosting fragment. The constructor flattens
 * the JSON into profileItems in a fixed order: one info row, a badge row when a badges array
 * exists, a button row when the profile's userId equals the stored one, then one row per photo
 * object. Each item's type doubles as the RecyclerView view type, so onCreateViewHolder,
 * ProfileViewHolder and onBindViewHolder all branch on the same four constants. Clicks in
 * ProfileViewHolder come back to this adapter through onAdapterItemSelected with an action string,
 * which posts a follow change through APIHandler, invites friends, or forwards a ProfileFragment
 * action to the listener.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.ProfileItem;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the AdapterItemSelected listener for its own view holders, so every click in
 * a profile row ends up in onAdapterItemSelected below.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> implements AdapterItemSelected {

    /**
     * Row kinds, stored as ProfileItem type and returned unchanged as the RecyclerView view type;
     * PHOTO_TYPE is the only one visible outside the class.
     */
    public static final int PHOTO_TYPE = 2;
    private static final int INFO_TYPE = 0;
    private static final int BADGE_TYPE = 1;
    private static final int BUTTON_TYPE = 3;
    /**
     * Ordered as info, optional badges, optional buttons, then photos, so after construction index
     * 0 is always the info row.
     */
    public ArrayList<ProfileItem> profileItems;
    private Context mContext;
    private FragmentAdapterCommunication mListener;
    /**
     * Read for the "userId" key with default 0 in the constructor, in binding and in click
     * handling to decide whether the shown profile belongs to the viewer.
     */
    private SharedPreferences mSharedPreferences;

    public ProfileAdapter(Context context, FragmentAdapterCommunication listener, JSONObject jsonObject) {
        if (context == null) return;

        mContext = context;
        mListener = listener;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // optInt yields 0 for a missing or non-numeric key, so a response without userId gives
        // every item userId 0.
        int userId = jsonObject.optInt("userId");
        profileItems = new ArrayList<>();
        ProfileItem profileItem = new ProfileItem();
        profileItem.setUserId(userId);
        profileItem.setType(INFO_TYPE);
        profileItem.setName(jsonObject.optString("name"));
        profileItem.setImageLargeLink(jsonObject.optString("profilePictureLarge"));
        profileItem.setPoints(jsonObject.optInt("points"));
        profileItem.setFriendCount(jsonObject.optInt("friendsCounter"));
        profileItem.setFollowedCount(jsonObject.optInt("followersCounter"));
        profileItem.setFollowingCount(jsonObject.optInt("followingCounter"));

        // Only an exact 1 counts as following; a missing key reads as 0 and so as not following.
        if (jsonObject.optInt("following") == 1) {
            profileItem.setFollowing(true);
        } else {
            profileItem.setFollowing(false);
        }

        profileItems.add(profileItem);

        // The whole badge array is kept on a single item and parsed by ProfileBadgeAdapter at bind
        // time; an empty but present array still adds the badge row.
        JSONArray badgesArray = jsonObject.optJSONArray("badges");
        if (badgesArray != null) {
            ProfileItem badgeItem = new ProfileItem();
            badgeItem.setUserId(userId);
            badgeItem.setType(BADGE_TYPE);
            badgeItem.setExtraData(badgesArray);
            profileItems.add(badgeItem);
        }

        // Own-profile test: with a stored id of 42 and a profile id of 42 the button row goes in
        // after the info and badge rows and before the photos. If both ids are absent, both read
        // as 0 and the row is still added.
        if (userId == mSharedPreferences.getInt("userId", 0)) {
            ProfileItem buttonItem = new ProfileItem();
            buttonItem.setType(BUTTON_TYPE);
            profileItems.add(buttonItem);
        }

        JSONArray photoArray = jsonObject.optJSONArray("photos");

        // Adapter positions of photos are offset by the one to three rows added above, and entries
        // that are not JSON objects are skipped, so a photo's position does not track its index in
        // this array.
        if (photoArray != null) {
            for (int i = 0; i < photoArray.length(); i++) {
                ProfileItem photoItem = new ProfileItem();
                JSONObject jsonItem = photoArray.optJSONObject(i);

                if (jsonItem != null) {
                    photoItem.setUserId(userId);
                    photoItem.setType(PHOTO_TYPE);
                    photoItem.setId(jsonItem.optInt("id"));
                    photoItem.setName(jsonItem.optString("challengeName"));
                    photoItem.setChallengeId(jsonItem.optInt("challengeID"));
                    photoItem.setImageSmallLink(jsonItem.optString("imageSmall"));
                    photoItem.setImageMediumLink(jsonItem.optString("imageMedium"));
                    photoItem.setImageLargeLink(jsonItem.optString("imageLarge"));
                    photoItem.setPoints(jsonItem.optInt("points"));

                    profileItems.add(photoItem);
                }
            }
        }
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        View view;

        if (viewType == INFO_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.profile_info_item, viewGroup, false);
        } else if (viewType == BADGE_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.profile_badge_item, viewGroup, false);
        } else if (viewType == BUTTON_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.profile_button_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.profile_image_item, viewGroup, false);
        }

        return new ProfileViewHolder(mContext, this, view, viewType);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder profileViewHolder, int position) {

        // BUTTON_TYPE rows match none of the branches below, so binding leaves them as the holder
        // set them up.
        ProfileItem profileItem = profileItems.get(position);
        int type = profileItem.getType();

        if (type == INFO_TYPE) {
            // An opaque colour gives eight hex digits, for example "ff" followed by six, and the
            // first two are cut below; a value of six digits or fewer is used as is.
            String colour = String.format("%s", Integer.toHexString(mContext.getResources().getColor(R.color.background_orange)));

            // Drop the alpha channel so the value fits an HTML colour
            if (colour.length() > 6) {
                colour = colour.substring(2);
            }

            String text = String.format("<font color='#%s'>[</font> %s <font color='#%s'>]</font>", colour, profileItem.getName(), colour);

            profileViewHolder.textViewMain.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            profileViewHolder.textViewScore.setText(Integer.toString(profileItem.getPoints()));
            profileViewHolder.textViewFriends.setText(String.format("%s %s", mContext.getResources().getString(R.string.profile_friends_prefix), Integer.toString(profileItem.getFriendCount())));
            profileViewHolder.textViewFollowed.setText(String.format("%s %s", mContext.getResources().getString(R.string.profile_followed_prefix), Integer.toString(profileItem.getFollowedCount())));
            profileViewHolder.textViewFollowing.setText(String.format("%s %s", mContext.getResources().getString(R.string.profile_following_prefix), Integer.toString(profileItem.getFollowingCount())));

            // The button label uses the same own-profile comparison as the "button" branch in
            // onAdapterItemSelected: another user's profile shows follow or unfollow from
            // isFollowing, and the viewer's own shows invite.
            int userId = mSharedPreferences.getInt("userId", 0);

            if (userId != profileItem.getUserId()) {

                if (!profileItem.isFollowing()) {
                    profileViewHolder.textViewButton.setText(mContext.getResources().getString(R.string.profile_start_follow));
                } else {
                    profileViewHolder.textViewButton.setText(mContext.getResources().getString(R.string.profile_stop_follow));
                }
            } else {
                profileViewHolder.textViewButton.setText(mContext.getResources().getString(R.string.profile_invite));
            }

            // Sets a 16:9 height for the screen width plus padding; with a 1080 pixel width,
            // integer division gives 1080 / 16 = 67, times 9 = 603, plus the padding dimension.
            profileViewHolder.imageView.getLayoutParams().height = (mContext.getResources().getDisplayMetrics().widthPixels / 16) * 9 + mContext.getResources().getDimensionPixelSize(R.dimen.odd_image_padding);

            // A placeholder drawable is picked at random on each bind by building its resource
            // name and resolving it with getIdentifier; it serves as the error image or as the
            // only image when there is no link.
            String placeholder = String.format("challenge_placeholder_%d", Helper.getRandomBackgroundNumber());
            int placeholderId = mContext.getResources().getIdentifier(placeholder, "drawable", mContext.getPackageName());

            // optString returns an empty string for a missing key, so the isEmpty test is what
            // routes profiles without a picture to the placeholder.
            if (profileItem.getImageLargeLink() != null && !TextUtils.isEmpty(profileItem.getImageLargeLink())) {
                Picasso.with(mContext).load(profileItem.getImageLargeLink()).error(placeholderId).fit().centerCrop().into(profileViewHolder.imageView);
            } else {
                Picasso.with(mContext).load(placeholderId).fit().centerCrop().into(profileViewHolder.imageView);
            }
        } else if (type == PHOTO_TYPE) {

            profileViewHolder.textViewMain.setText(Integer.toString(profileItem.getPoints()));
            // Photo rows are half the screen width tall, for example 540 pixels on a 1080 pixel
            // wide display.
            profileViewHolder.imageView.getLayoutParams().height = mContext.getResources().getDisplayMetrics().widthPixels / 2;

            String placeholder = String.format("challenge_placeholder_%d", Helper.getRandomBackgroundNumber());
            int placeholderId = mContext.getResources().getIdentifier(placeholder, "drawable", mContext.getPackageName());

            if (profileItem.getImageMediumLink() != null && !TextUtils.isEmpty(profileItem.getImageMediumLink())) {
                // The medium image is fitted without centerCrop, while the placeholder branch
                // below crops.
                Picasso.with(mContext).load(profileItem.getImageMediumLink()).error(placeholderId).fit().into(profileViewHolder.imageView);
            } else {
                Picasso.with(mContext).load(placeholderId).fit().centerCrop().into(profileViewHolder.imageView);
            }
        } else if (type == BADGE_TYPE) {

            // A new badge adapter is built and its JSON reparsed each time this row is bound.
            ProfileBadgeAdapter badgeAdapter = new ProfileBadgeAdapter(mContext, profileItem.getExtraData());
            profileViewHolder.recyclerView.setAdapter(badgeAdapter);
        }
    }

    @Override
    public void onAdapterItemSelected(int position) {

    }

    @Override
    public void onAdapterItemSelected(final int position, Object object) {

        // position is the holder's adapter position at click time, and object is one of the action
        // strings sent by ProfileViewHolder.onClick.
        final ProfileItem profileItem = profileItems.get(position);
        String action = (String) object;
        int userId = mSharedPreferences.getInt("userId", 0);

        // While offline only "logout" and "button" go on; every other action shows a toast and
        // stops here.
        if (Helper.isOffline(mContext) && !action.equals("logout") && !action.equals("button")) {
            Toast.makeText(mContext, mContext.getString(R.string.internet_required), Toast.LENGTH_SHORT).show();

            return;
        }

        // value is the state being asked for: 0 to stop following when already following, 1 to
        // start otherwise.
        if (action.equals("button") && userId != profileItem.getUserId()) {

            int value;
            if (profileItem.isFollowing()) {
                value = 0;
            } else {
                value = 1;
            }

            JSONObject jsonObject = null;

            try {

                // The request body is the login data from Helper plus the requested state and the
                // target user id, both as strings.
                jsonObject = Helper.getLoginData(mContext);
                jsonObject.put("following", Integer.toString(value));
                jsonObject.put("profileUserId", Integer.toString(profileItem.getUserId()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            APIHandler apiHandler = new APIHandler(mContext, new APIRequestComplete() {

                @Override
                public void onAPIRequestComplete(JSONObject jsonObject) {
                    // A null response or success of 0 leaves the local flag as it was; on success
                    // the flag is flipped and notifyItemChanged reruns onBindViewHolder so the
                    // button text switches.
                    if (jsonObject == null || jsonObject.optInt("success") == 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                    } else {
                        if (profileItem.isFollowing()) {
                            profileItem.setFollowing(false);
                        } else {
                            profileItem.setFollowing(true);
                        }

                        notifyItemChanged(position);
                    }
                }

            }, jsonObject.toString());

            // The callback above runs when APIHandler reports a response for the follow URL.
            apiHandler.execute(URLProvider.getFollowURL());
        } else if (action.equals("button") && userId == profileItem.getUserId()) {
            // On the viewer's own profile the same button invites friends and makes no request.
            Helper.inviteFriends(mContext);
        } else if (action.equals("friends")) {
            // Counter and score taps pass the info item to the fragment, while logout and info
            // below pass null.
            mListener.onFragmentAdapterCommunication(ProfileFragment.FRIENDS_ACTION, profileItem);
        } else if (action.equals("followed")) {
            mListener.onFragmentAdapterCommunication(ProfileFragment.FOLLOWED_ACTION, profileItem);
        } else if (action.equals("following")) {
            mListener.onFragmentAdapterCommunication(ProfileFragment.FOLLOWING_ACTION, profileItem);
        } else if (action.equals("score")) {
            mListener.onFragmentAdapterCommunication(ProfileFragment.SCORE_ACTION, profileItem);
        } else if (action.equals("logout")) {
            mListener.onFragmentAdapterCommunication(ProfileFragment.LOGOUT_ACTION, null);
        } else if (action.equals("info")) {
            mListener.onFragmentAdapterCommunication(ProfileFragment.INFO_ACTION, null);
        } else {

            // Any other action, in practice "photo" from the holder's default case, opens the
            // photo detail for the tapped photo item.
            mListener.onFragmentAdapterCommunication(ProfileFragment.PHOTO_DETAIL_ACTION, profileItem);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the item type makes the view type equal the row kind used in
        // onCreateViewHolder.
        return profileItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return profileItems.size();
    }

    /**
     * Holds only the views of its own row kind, leaving the other fields null, and maps each
     * clicked view's id to an action string for the adapter.
     */
    protected static class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final AdapterItemSelected mListener;
        ImageView imageView;
        TextView textViewMain;
        TextView textViewButton;
        TextView textViewScore;
        ImageView scoreImage;
        TextView textViewFriends;
        TextView textViewFollowed;
        TextView textViewFollowing;
        RecyclerView recyclerView;


        /**
         * The context is used only to load the regular font.
         */
        ProfileViewHolder(Context context, AdapterItemSelected listener, View view, int type) {
            super(view);

            mListener = listener;

            // Info rows have six click targets, and both the score text and the score image report
            // "score".
            if (type == INFO_TYPE) {
                imageView = (ImageView) view.findViewById(R.id.profile_item_image);
                textViewMain = (TextView) view.findViewById(R.id.profile_item_text);
                textViewButton = (TextView) view.findViewById(R.id.profile_item_button);
                textViewScore = (TextView) view.findViewById(R.id.profile_item_score);
                scoreImage = (ImageView) view.findViewById(R.id.profile_item_score_image);
                textViewFriends = (TextView) view.findViewById(R.id.profile_item_friends);
                textViewFollowed = (TextView) view.findViewById(R.id.profile_item_followed);
                textViewFollowing = (TextView) view.findViewById(R.id.profile_item_following);

                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewButton.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewScore.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewFriends.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewFollowed.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewFollowing.setTypeface(Helper.getRegularFont(context.getResources()));

                textViewButton.setOnClickListener(this);
                textViewFriends.setOnClickListener(this);
                textViewFollowed.setOnClickListener(this);
                textViewFollowing.setOnClickListener(this);
                textViewScore.setOnClickListener(this);
                scoreImage.setOnClickListener(this);
            }

            if (type == PHOTO_TYPE) {
                imageView = (ImageView) view.findViewById(R.id.profile_item_image);
                textViewMain = (TextView) view.findViewById(R.id.profile_item_text);

                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));

                // In photo rows the whole row is the click target; its id matches no case in
                // onClick, so it reports "photo" through the default.
                view.setOnClickListener(this);
            }

            if (type == BADGE_TYPE) {
                recyclerView = (RecyclerView) view.findViewById(R.id.profile_badge_recycler_view);
                // Badges scroll horizontally; the adapter for this list is set later in
                // onBindViewHolder.
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                recyclerView.setHasFixedSize(true);
            }

            // Button rows reuse textViewMain for logout and textViewButton for info.
            if (type == BUTTON_TYPE) {
                textViewMain = (TextView) view.findViewById(R.id.profile_item_logout_button);
                textViewButton = (TextView) view.findViewById(R.id.profile_item_info_button);

                textViewMain.setOnClickListener(this);
                textViewButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {

            // Dispatches on the id of the clicked view, and the default case catches the photo
            // row's root view.
            switch (v.getId()) {

                case R.id.profile_item_logout_button:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "logout");
                    break;

                case R.id.profile_item_info_button:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "info");
                    break;

                case R.id.profile_item_score_image:
                case R.id.profile_item_score:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "score");
                    break;
                case R.id.profile_item_button:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "button");
                    break;

                case R.id.profile_item_friends:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "friends");
                    break;

                case R.id.profile_item_followed:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "followed");
                    break;

                case R.id.profile_item_following:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "following");
                    break;

                default:
                    mListener.onAdapterItemSelected(getAdapterPosition(), "photo");
                    break;
            }
        }
    }
}
