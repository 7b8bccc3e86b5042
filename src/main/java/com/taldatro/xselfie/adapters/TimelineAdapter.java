package com.taldatro.xselfie.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.items.TimelineItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter used for populating the timeline items
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder>
        implements AdapterItemSelected {

    /**
     * Type names from the JSON are matched ignoring case. The int constants double as RecyclerView
     * view types through getItemViewType, and only AD_TYPE selects a different layout.
     */
    private static final String AD_TYPE_NAME = "ad";
    private static final String PHOTO_TYPE_NAME = "photo";
    private static final String CHALLENGE_TYPE_NAME = "challenge";

    private static final int AD_TYPE = 0;
    private static final int PHOTO_TYPE = 1;
    private static final int CHALLENGE_TYPE = 2;

    private ArrayList<TimelineItem> timelineItems;

    private Context mContext;

    private long mServerTimestamp;

    /**
     * All items are parsed and sorted once here. Nothing here changes the list afterwards, so new
     * timeline data needs a new adapter.
     */
    public TimelineAdapter (Context context, JSONObject objectTimeline) {

        if (context != null) {
            mContext = context;

            // Create an ArrayList for holding the items and populate it with the provided timeline items
            timelineItems = new ArrayList<>();

            // Get the server timestamp
            mServerTimestamp = objectTimeline.optLong("timestamp");

            // Get the JSONArray containing all the Timeline Items
            JSONArray jsonArray = objectTimeline.optJSONArray("results");

            if (jsonArray != null) {
                // Iterate through the JSONArray provided and create/add new TimelineItem objects
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Get a JSONObject from the JSONArray
                    JSONObject object = jsonArray.optJSONObject(i);

                    // An object whose type matches none of the three names is still added, with no
                    // type or fields set here.
                    if (object != null) {
                        // Create a new TimelineItem object
                        TimelineItem timelineItem = new TimelineItem();

                        // Get the object type needed for getting the correct view type
                        String objectType = object.optString("type");

                        // Initialise objects using the correct strings
                        if (objectType.equalsIgnoreCase(AD_TYPE_NAME)) {
                            // Set the item type
                            timelineItem.setType(AD_TYPE);

                            // Set the ad image
                            timelineItem.setImageUrl(object.optString("imageUrl"));
                            // linkType is compared with "url" on click. A missing key arrives as
                            // an empty string, which sends the ad to DetailActivity instead of a
                            // browser.
                            timelineItem.setLinkType(object.optString("linkType"));
                            timelineItem.setLinkUrl(object.optString("linkUrl"));
                            // Ads keep a challenge id because ads without a url link open
                            // DetailActivity for that challenge.
                            timelineItem.setChallengeId(object.optInt("challengeId"));

                            // Set the display date for sorting and display
                            timelineItem.setDisplayDate(object.optLong("displayDate"));
                        }
                        else if (objectType.equalsIgnoreCase(PHOTO_TYPE_NAME)) {

                            // Set the item type
                            timelineItem.setType(PHOTO_TYPE);

                            // Set the user name
                            timelineItem.setName(object.optString("name"));
                            // textLine is shown after the bold name in the same text view.
                            timelineItem.setTitle(object.optString("textLine"));

                            // Set the image url
                            timelineItem.setImageUrl(object.optString("imageLarge"));

                            // Set the photo time
                            timelineItem.setTime(object.optString("time"));

                            // Set the photo user id
                            timelineItem.setUserId(object.optInt("userId"));

                            // Set the challenge name
                            timelineItem.setChallengeName(object.optString("challenge"));
                            timelineItem.setChallengeId(object.optInt("challengeId"));

                            // Set the photo ID
                            timelineItem.setPhotoId(object.optInt("photoId"));

                            // Set the display date for sorting and display
                            timelineItem.setDisplayDate(object.optLong("displayDate"));

                            // Set the active challenge type string
                            timelineItem.setChallengeType(object.optString("challengeType"));
                        }
                        else if ((objectType.equalsIgnoreCase(CHALLENGE_TYPE_NAME))) {

                            // Set the item type
                            timelineItem.setType(CHALLENGE_TYPE);

                            // Set the user name
                            timelineItem.setName(object.optString("name"));
                            timelineItem.setTitle(object.optString("textLine"));

                            // Set the image url
                            timelineItem.setImageUrl(object.optString("headerImageLarge"));

                            // Set the task time
                            timelineItem.setTime(object.optString("time"));

                            // Set the task user id
                            timelineItem.setUserId(object.optInt("userId"));

                            // Set the challenge name
                            timelineItem.setChallengeName(object.optString("challenge"));
                            timelineItem.setChallengeId(object.optInt("challengeId"));

                            // Set the display date for sorting and display
                            timelineItem.setDisplayDate(object.optLong("displayDate"));

                            // Set the active challenge type string
                            timelineItem.setChallengeType(object.optString("challengeType"));
                        }

                        // Add the created item to the collection of items
                        timelineItems.add(timelineItem);
                    }
                }

                // Sort the timeline items
                Collections.sort(timelineItems);
            }
        }
    }
    @Override
    public TimelineViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Only AD_TYPE gets the ad layout. Photo, challenge and untyped items share timeline_item.
        View view;

        // Get the view for the correct timeline item type
        if (viewType == AD_TYPE) {
            // Load the timeline ad item layout
            view = LayoutInflater.from(mContext).inflate(R.layout.timeline_ad_item, viewGroup, false);

        }
        else {
            // Load the timeline photo item layout
            view = LayoutInflater.from(mContext).inflate(R.layout.timeline_item, viewGroup, false);
        }

        // The view type tells the holder whether the text views exist in the inflated layout.
        return new TimelineViewHolder(mContext, this, view, viewType);
    }

    @Override
    public void onBindViewHolder(TimelineViewHolder viewHolder, int position) {

        // Get a timeline item at the specified position
        TimelineItem timelineItem = timelineItems.get(position);

        // Get the item type for the item at the specified position
        final int itemType = timelineItem.getType();

        // Set the views using the correct timeline item
        if (itemType == AD_TYPE) {
            if (timelineItem.getImageUrl() != null && !timelineItem.getImageUrl().isEmpty()) {
                Picasso.with(mContext).load(timelineItem.getImageUrl()).fit().into(viewHolder.imageView);
            }
        }
        else {

            // Build the HTML string
            String htmlText = String.format("<b>%s</b> %s", timelineItem.getName(), timelineItem.getTitle());

            // Update the views with the formatted strings
            viewHolder.textViewName.setText(Html.fromHtml(htmlText));

            // Set the time text
            viewHolder.textViewTime.setText(Helper.formatTime(mServerTimestamp, timelineItem.getDisplayDate()));

            // Get the colour, stripping the leading opacity part of the ARGB integer
            String splashColour = Integer.toHexString(mContext.getResources().getColor(R.color.background_orange));
            // toHexString drops leading zeros, so an opaque colour has eight digits. For
            // 0xFFF57C00 it gives "fff57c00", trimmed to "f57c00" for the HTML font tag.
            if (splashColour.length() > 6) {
                splashColour = splashColour.substring(2);
            }

            // Get the correct string mapping to the challenge type name
            String challengeType = mContext.getResources().getStringArray(R.array.challenge_options)[0];
            // Items without a challenge type fall back to the first challenge_options entry.
            if (timelineItem.getChallengeType() != null && !timelineItem.getChallengeType().isEmpty()) {
                challengeType = timelineItem.getChallengeType();
            }

            // Build the HTML string, mapping it with the correct strings
            htmlText = String.format("<font color='#%s'>[</font> %s <font color='#%s'>]</font> %s",
                    splashColour, timelineItem.getChallengeName().toUpperCase(), splashColour, challengeType);

            // Update the view with the formatted string
            viewHolder.textViewChallenge.setText(Html.fromHtml(htmlText), TextView.BufferType.SPANNABLE);

            // Get the device screen dimensions.  The width needs to have the required padding subtracted from it
            int defaultWidth = mContext.getResources().getDisplayMetrics().widthPixels -
                    (mContext.getResources().getDimensionPixelSize(R.dimen.timeline_side_padding) * 2);

            // Integer division runs before the multiply. A 1080px screen with 24px side padding
            // gives 1032, then (1032 / 16) * 9 = 64 * 9 = 576, not 580.5. Photos get a square
            // 1032px box.
            if (itemType == CHALLENGE_TYPE) {
                // Set the challenge header image view to have a height calculated using a 16:9 aspect ratio
                viewHolder.imageView.getLayoutParams().height = (defaultWidth / 16) * 9;
            }
            else {
                // Set the image view height to have the same dimensions as the screen width
                viewHolder.imageView.getLayoutParams().height = defaultWidth;
            }

            // Build the name of the required placeholder and get the correct drawable id
            final String placeholder = String.format("challenge_placeholder_%d", Helper.getRandomBackgroundNumber());
            // The name is resolved at runtime, so every number the helper can return needs a
            // matching challenge_placeholder_ drawable. getIdentifier yields 0 when none exists.
            final int placeholderId = mContext.getResources().getIdentifier(placeholder, "drawable", mContext.getPackageName());

            // If an image url has been found, load it into the image view
            if (timelineItem.getImageUrl() != null && !TextUtils.isEmpty(timelineItem.getImageUrl())) {

                // Load the image into the ImageView using the specified error image resource
                Picasso.with(mContext).load(timelineItem.getImageUrl()).error(placeholderId).fit().into(viewHolder.imageView);

            }
            else {
                // Load the placeholder drawable
                Picasso.with(mContext).load(placeholderId).fit().into(viewHolder.imageView);
            }
        }
    }

    @Override
    public void onAdapterItemSelected(int position) {
        // When offline nothing is opened and only the toast is shown.
        if (Helper.isOffline(mContext)) {
            // Display an error message to the user
            Toast.makeText(mContext, mContext.getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
        }
        else {
            // Get a timeline item at the specified position
            TimelineItem timelineItem = timelineItems.get(position);

            // Only ads whose linkType is "url" leave the app. Other ads go to DetailActivity like
            // challenges do.
            if (timelineItem.getType() == AD_TYPE && timelineItem.getLinkType().equalsIgnoreCase("url")) {
                // ACTION_VIEW throws ActivityNotFoundException when no app handles the link. It is
                // caught and reported with a toast.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(timelineItem.getLinkUrl()));
                    mContext.startActivity(intent);


                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Create an action message for the DetailActivity
                Bundle data = new Bundle();

                // Photos open DetailActivity with action 3 and their photo id. Challenges, ads
                // without a url link and untyped items use action 1. All of them pass the
                // challenge id.
                if (timelineItem.getType() == PHOTO_TYPE) {
                    data.putInt("action", DetailActivity.PHOTO_DETAIL_VIEW);
                    data.putInt("photoId", timelineItem.getPhotoId());
                }
                else {
                    data.putInt("action", DetailActivity.CHALLENGE_DETAIL_VIEW);
                }

                // Pass the challenge id to the DetailActivity
                data.putInt("challengeId", timelineItem.getChallengeId());

                // Launch the DetailActivity passing it the specified action
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtras(data);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Holders only call the single-argument version, so this overload stays empty.
     */
    @Override
    public void onAdapterItemSelected(int position, Object item) {

    }

    /**
     * The stored type constant is what onCreateViewHolder receives as viewType.
     */
    @Override
    public int getItemViewType(int position) {
        // Get the correct item type
        return timelineItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return timelineItems.size();
    }

    protected static class TimelineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final AdapterItemSelected mListener;

        TextView textViewName;
        TextView textViewTime;
        TextView textViewChallenge;
        ImageView imageView;

        TimelineViewHolder(Context context, AdapterItemSelected listener, View itemView, int viewType) {
            super(itemView);

            mListener = listener;

            // The image view exists in both layouts. The text views are only looked up for non-ad
            // holders and stay null for ads, so binding must not touch them for AD_TYPE.
            imageView = (ImageView) itemView.findViewById(R.id.timeline_image);

            itemView.setOnClickListener(this);

            // Get the correct view to setup
            if (viewType != AD_TYPE) {
                textViewName = (TextView) itemView.findViewById(R.id.timeline_name);

                // Update the view with the specified regular font
                textViewName.setTypeface(Helper.getRegularFont(context.getResources()));

                textViewTime = (TextView) itemView.findViewById(R.id.timeline_time);

                // Update the view with the specified regular font
                textViewTime.setTypeface(Helper.getRegularFont(context.getResources()));

                textViewChallenge = (TextView) itemView.findViewById(R.id.timeline_challenge_name);

                // Update the view with the specified regular font
                textViewChallenge.setTypeface(Helper.getRegularFont(context.getResources()));
            }
        }

        @Override
        public void onClick(View v) {
            // The adapter position refers to the sorted timelineItems list.
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
