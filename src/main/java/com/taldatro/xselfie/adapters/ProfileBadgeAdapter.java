/*
 * Shows a horizontal strip of badges parsed from a JSON array, dimming badges not yet achieved and
 * showing a badge's description in a toast when it is tapped. The constructor turns each JSON
 * object in the array into a ProfileBadgeItem. The view holder sends row clicks back to this
 * adapter's onAdapterItemSelected(int), which looks up the item by adapter position.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.items.ProfileBadgeItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileBadgeAdapter extends RecyclerView.Adapter<ProfileBadgeAdapter.ProfileViewHolder> implements AdapterItemSelected {

    private Context mContext;
    private ArrayList<ProfileBadgeItem> profileBadgeItems;
    /**
     * The last toast shown, kept so the next tap can cancel it.
     */
    private Toast mToast;

    public ProfileBadgeAdapter(Context context, JSONArray jsonArray) {
        if (context == null) return;

        mContext = context;
        profileBadgeItems = new ArrayList<>();

        // Entries that are not JSON objects are skipped, and the rest keep their array order.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null) {
                ProfileBadgeItem profileBadgeItem = new ProfileBadgeItem();
                profileBadgeItem.setId(jsonObject.optInt("id"));
                profileBadgeItem.setTitle(jsonObject.optString("title"));
                profileBadgeItem.setImageLinkSmall(jsonObject.optString("imageSmall"));
                profileBadgeItem.setImageLinkLarge(jsonObject.optString("imageLarge"));
                profileBadgeItem.setDescription(jsonObject.optString("description"));
                // Only an exact 1 marks a badge as achieved; a missing key reads as 0.
                if (jsonObject.optInt("achieved") == 1) {
                    profileBadgeItem.setAchieved(true);
                } else {
                    profileBadgeItem.setAchieved(false);
                }

                profileBadgeItems.add(profileBadgeItem);
            }
        }
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.profile_badge_adapter_item, viewGroup, false);
        return new ProfileViewHolder(mContext, this, view);
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder profileViewHolder, int position) {

        ProfileBadgeItem profileBadgeItem = profileBadgeItems.get(position);

        profileViewHolder.textView.setText(profileBadgeItem.getTitle());

        // The image is loaded only for a non-empty link; optString gives an empty string when the
        // key is missing, so such badges get no load call.
        if (profileBadgeItem.getImageLinkSmall() != null && !profileBadgeItem.getImageLinkSmall().isEmpty()) {
            Picasso.with(mContext).load(profileBadgeItem.getImageLinkSmall()).fit().into(profileViewHolder.imageView);
        }

        // Achieved badges are fully opaque and others are drawn at half opacity, with image and
        // title dimmed together.
        if (profileBadgeItem.isAchieved()) {
            profileViewHolder.imageView.setAlpha(1.0f);
            profileViewHolder.textView.setAlpha(1.0f);
        } else {
            profileViewHolder.imageView.setAlpha(0.5f);
            profileViewHolder.textView.setAlpha(0.5f);
        }
    }

    @Override
    public int getItemCount() {
        return profileBadgeItems.size();
    }

    @Override
    public void onAdapterItemSelected(int position) {

        // Cancelling the previous toast makes quick successive taps replace the shown description
        // instead of waiting behind a long toast.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        ProfileBadgeItem profileBadgeItem = profileBadgeItems.get(position);
        mToast = Toast.makeText(mContext, profileBadgeItem.getDescription(), Toast.LENGTH_LONG);
        mToast.show();
    }

    @Override
    public void onAdapterItemSelected(int position, Object object) {

    }

    protected static class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final AdapterItemSelected mListener;
        ImageView imageView;
        TextView textView;

        ProfileViewHolder(Context context, AdapterItemSelected listener, View view) {
            super(view);

            mListener = listener;

            imageView = (ImageView) view.findViewById(R.id.profile_badge_image);
            textView = (TextView) view.findViewById(R.id.profile_badge_text);

            textView.setTypeface(Helper.getRegularFont(context.getResources()));

            // The whole badge view is the click target, and its position is resolved at click
            // time.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
