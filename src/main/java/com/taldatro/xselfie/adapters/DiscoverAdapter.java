/*
 * Turns a discover JSON response into a flat list of header rows and challenge rows for a
 * RecyclerView, and opens a challenge's detail screen when a challenge row is tapped. The
 * constructor fills discoverItems once. getItemViewType reports each row's stored type, so
 * onCreateViewHolder inflates either the header layout or the challenge layout, and
 * onBindViewHolder fills the matching holder. Challenge holders send their clicks back to this
 * adapter through AdapterItemSelected, and the adapter looks the row up by its current adapter
 * position.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.DetailActivity;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.items.DiscoverItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverAdapter
        extends RecyclerView.Adapter<DiscoverAdapter.DiscoverViewHolder>
        implements AdapterItemSelected {

    /**
     * Keys of the sectioned response; addItem also takes them as a tag that picks the row type.
     */
    private static final String FEATURED_KEY = "featured";

    private static final String USER_CHALLENGES_KEY = "userChallenges";

    private static final String MY_CHALLENGES_KEY = "myChallenges";

    /**
     * View types stored on each DiscoverItem; HEADER_TYPE selects the header layout and any other
     * value selects the challenge layout.
     */
    private static final int HEADER_TYPE = 0;

    private static final int FEATURED_TYPE = 1;

    private static final int USER_CHALLENGES_TYPE = 2;

    private static final int MY_CHALLENGES_TYPE = 3;

    private Context mContext;

    /**
     * Rows in display order; stays null when the constructor gets a null context.
     */
    private ArrayList<DiscoverItem> discoverItems;

    /**
     * A response with "results" becomes a plain list of user-challenge rows with no headers.
     * Otherwise the featured, user and my-challenge sections are appended in that fixed order,
     * each after its own header, and a section whose key is absent is skipped. data must not be
     * null when context is non-null.
     */
    public DiscoverAdapter(Context context, JSONObject data) {
        if (context != null) {
            mContext = context;

            discoverItems = new ArrayList<DiscoverItem>();

            if (data.has("results")) {
                JSONArray subData = data.optJSONArray("results");
                if (subData != null) {
                    for (int i = 0; i < subData.length(); i ++) {
                        // Every search result is tagged as a user challenge, so it gets
                        // USER_CHALLENGES_TYPE.
                        addItem(subData.optJSONObject(i), USER_CHALLENGES_KEY);
                    }
                }
            } else {
                if (data.has(FEATURED_KEY)) {
                    addHeader(mContext.getResources().getString(R.string.discover_highlight));
                    // Featured holds a single object rather than an array, so the JSONObject
                    // overload is used directly.
                    addItem(data.optJSONObject(FEATURED_KEY), FEATURED_KEY);
                }

                if (data.has(USER_CHALLENGES_KEY)) {
                    addHeader(mContext.getResources().getString(R.string.discover_user_challenges));
                    JSONArray subData = data.optJSONArray(USER_CHALLENGES_KEY);
                    addItem(subData, USER_CHALLENGES_KEY);
                }

                if (data.has(MY_CHALLENGES_KEY)) {
                    addHeader(mContext.getResources().getString(R.string.discover_my_challenges));
                    JSONArray subData = data.optJSONArray(MY_CHALLENGES_KEY);
                    addItem(subData, MY_CHALLENGES_KEY);
                }
            }
        }
    }

    /**
     * Header rows carry only a type and a title; a null text adds no row.
     */
    private void addHeader(String text) {
        if (text != null) {
            DiscoverItem discoverItem = new DiscoverItem();
            discoverItem.setType(HEADER_TYPE);
            discoverItem.setTitle(text);

            discoverItems.add(discoverItem);
        }
    }

    /**
     * A null array adds nothing; null entries inside it are dropped by the JSONObject overload.
     */
    private void addItem(JSONArray subData, String key) {
        if (subData != null) {
            for (int i = 0; i < subData.length(); i++) {
                JSONObject details = subData.optJSONObject(i);
                addItem(details, key);
            }
        }
    }

    /**
     * Missing fields fall back to optInt's 0 and optString's empty string, and any nonzero
     * "finished" counts as finished. The tag is compared case-insensitively against the three
     * section keys to set the row type.
     */
    private void addItem(JSONObject details, String key) {
        if (details != null) {
            DiscoverItem discoverItem = new DiscoverItem();
            discoverItem.setId(details.optInt("id"));
            discoverItem.setFinished(details.optInt("finished") != 0);
            discoverItem.setTime(details.optString("time"));
            discoverItem.setTitle(details.optString("title"));
            discoverItem.setImageLarge(details.optString("headerImageLarge"));
            discoverItem.setChallengeType(details.optString("challengeType"));

            if (key.equalsIgnoreCase(FEATURED_KEY)) {
                discoverItem.setType(FEATURED_TYPE);
            } else if (key.equalsIgnoreCase(USER_CHALLENGES_KEY)) {
                discoverItem.setType(USER_CHALLENGES_TYPE);
            } else if (key.equalsIgnoreCase(MY_CHALLENGES_KEY)) {
                discoverItem.setType(MY_CHALLENGES_TYPE);
            }

            // Entries without a large image are left out entirely, so a header added just before
            // can end up with no rows under it.
            if (!TextUtils.isEmpty(discoverItem.getImageLarge())) {
                discoverItems.add(discoverItem);
            }

        }
    }

    @Override
    public DiscoverViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        if (viewType == HEADER_TYPE) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.discover_header_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.discover_item, viewGroup, false);
        }

        return new DiscoverViewHolder(mContext, this, view, viewType);
    }

    @Override
    public void onBindViewHolder(DiscoverViewHolder discoverViewHolder, int position) {
        DiscoverItem discoverItem = discoverItems.get(position);

        final int type = discoverItem.getType();

        if (type == HEADER_TYPE) {
            discoverViewHolder.textView.setText(discoverItem.getTitle());
        } else {
            // Challenge rows get a 16:9 box across the screen width; the integer division runs
            // first, so 1080 px gives 1080 / 16 = 67, times 9 = 603 rather than 607.
            discoverViewHolder.wrapper.getLayoutParams().height =
                    mContext.getResources().getDisplayMetrics().widthPixels / 16 * 9;

            // Integer.toHexString prints the ARGB colour int without a prefix, e.g. opaque
            // 0xFFFF8800 becomes "ffff8800".
            String colour = String.format("%s",
                    Integer.toHexString(mContext.getResources().getColor(R.color.background_orange)));

            // drop the alpha channel
            if (colour.length() > 6) {
                // For example "ffff8800" becomes "ff8800", the six-digit form the font tags below
                // take after '#'.
                colour = colour.substring(2);
            }

            // The first challenge option is the default suffix, replaced when the item carries its
            // own challenge type.
            String suffix = mContext.getResources().getStringArray(R.array.challenge_options)[0];
            if (discoverItem.getChallengeType() != null && !discoverItem.getChallengeType().isEmpty()) {
                suffix = discoverItem.getChallengeType();
            }

            // With title "run" this gives "[ RUN ] suffix" with both brackets in the orange
            // colour; the title is upper-cased and HTML-escaped before insertion, and
            // Html.fromHtml turns the font tags into colour spans.
            String text = String.format("<font color='#%s'>[</font> %s <font color='#%s'>]</font> %s",
                    colour, TextUtils.htmlEncode(discoverItem.getTitle().toUpperCase()), colour, suffix);
            discoverViewHolder.textView.setText(Html.fromHtml(text),
                    TextView.BufferType.SPANNABLE);

            discoverViewHolder.textViewTime.setText(discoverItem.getTime());

            // Finished challenges replace the time just set with a lock icon and the time-over
            // text.
            if (discoverItem.isFinished()) {
                discoverViewHolder.imageViewTime.setImageResource(R.drawable.lock);

                discoverViewHolder.textViewTime
                        .setText(mContext.getString(R.string.challenge_time_over));
            } else {
                discoverViewHolder.imageViewTime.setImageResource(R.drawable.time);
            }

            // Builds a placeholder drawable name from Helper's random number; getIdentifier
            // returns 0 when no drawable has that name.
            String randomImage = String.format("challenge_placeholder_%d", Helper.getRandomBackgroundNumber());
            int errorDrawableId = mContext.getResources()
                    .getIdentifier(randomImage,
                            "drawable", mContext.getPackageName());

            if (discoverItem.getImageLarge() != null
                    && !TextUtils.isEmpty(discoverItem.getImageLarge())) {

                // The placeholder is shown only if loading the remote image fails.
                Picasso.with(mContext)
                        .load(discoverItem.getImageLarge())
                        .error(errorDrawableId)
                        .fit()
                        .into(discoverViewHolder.imageView);
            } else {
                Picasso.with(mContext)
                        .load(errorDrawableId)
                        .fit()
                        .into(discoverViewHolder.imageView);
            }
        }
    }

    /**
     * Needs a network connection; when offline a toast is shown and nothing opens. Otherwise
     * DetailActivity starts in challenge-detail mode with the row's id under "challengeId".
     */
    @Override
    public void onAdapterItemSelected(int position) {
        if (Helper.isOffline(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.internet_required), Toast.LENGTH_SHORT)
                    .show();
        } else {
            DiscoverItem discoverItem = discoverItems.get(position);

            Bundle bundle = new Bundle();
            bundle.putInt("action", DetailActivity.CHALLENGE_DETAIL_VIEW);
            bundle.putInt("challengeId", discoverItem.getId());
            Intent intent = new Intent(mContext, DetailActivity.class);
            intent.putExtras(bundle);

            mContext.startActivity(intent);
        }
    }

    @Override
    public void onAdapterItemSelected(int position, Object data) {

    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes this value to onCreateViewHolder, which keeps each row's holder
        // layout in step with its type.
        return discoverItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return discoverItems.size();
    }

    /**
     * Header holders look up only textView, so wrapper, imageView, imageViewTime and textViewTime
     * are set only in challenge holders, and only challenge holders listen for clicks.
     */
    protected static class DiscoverViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView textView, textViewTime;

        ImageView imageView, imageViewTime;

        RelativeLayout wrapper;

        final AdapterItemSelected mListener;

        DiscoverViewHolder(Context context, AdapterItemSelected listener, View itemView, int viewType) {
            super(itemView);

            mListener = listener;

            if (viewType == HEADER_TYPE) {
                textView = (TextView) itemView.findViewById(R.id.discover_text);
                textView.setTypeface(Helper.getRegularFont(context.getResources()));
            } else {
                wrapper = (RelativeLayout) itemView.findViewById(R.id.discover_item_wrapper);
                imageView = (ImageView) itemView.findViewById(R.id.discover_image);
                imageViewTime = (ImageView) itemView.findViewById(R.id.discover_time_image);
                textView = (TextView) itemView.findViewById(R.id.discover_text);
                textViewTime = (TextView) itemView.findViewById(R.id.discover_time_text);

                textView.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewTime.setTypeface(Helper.getRegularFont(context.getResources()));

                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position so the adapter can find the row.
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
