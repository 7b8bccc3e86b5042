package com.taldatro.xselfie.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.fragments.FriendsFragment;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.RanklistItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter used for populating the ranklist items
 */
public class RanklistAdapter extends RecyclerView.Adapter<RanklistAdapter.RanklistViewHolder> implements
        AdapterItemSelected {

    /**
     * Held for inflating rows, loading images, the offline check and toasts.
     */
    private Context mContext;

    private FragmentAdapterCommunication mListener;

    private ArrayList<RanklistItem> ranklistItems;

    /**
     * Items are built once from the JSON array. Nothing here changes the list afterwards, so new
     * ranklist data needs a new adapter.
     */
    public RanklistAdapter (Activity context, FragmentAdapterCommunication listener, JSONArray ranklist) {

        if (context != null) {
            mContext = context;

            mListener = listener;

            // Create an ArrayList for holding the items and populate it with the provided ranklist items
            ranklistItems = new ArrayList<>();

            if (ranklist != null) {
                // Iterate through the JSONArray provided and create/add new RanklistItem objects
                for (int i = 0; i < ranklist.length(); i++) {

                    // Get a JSONObject from the JSONArray
                    JSONObject object = ranklist.optJSONObject(i);

                    // Entries that are not JSON objects are skipped, so an adapter position can be
                    // lower than its array index: in [obj, 5, obj] the second object sits at
                    // position 1.
                    if (object != null) {
                        RanklistItem ranklistItem = new RanklistItem();

                        // Missing keys do not throw: optInt yields 0 and optString an empty
                        // string, so every kept object becomes an item.
                        ranklistItem.setId(object.optInt("id"));
                        ranklistItem.setName(object.optString("name"));
                        ranklistItem.setProfilePictureSmall(object.optString("profilePictureSmall"));
                        ranklistItem.setPoints(object.optInt("points"));

                        ranklistItems.add(ranklistItem);
                    }
                }
            }
        }
    }
    @Override
    public RanklistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Load and inflate the ranklist item layout
        View view = LayoutInflater.from(mContext).inflate(R.layout.ranklist_item, viewGroup, false);

        // The adapter passes itself as the click listener, so taps on a holder come back to
        // onAdapterItemSelected(int).
        return new RanklistViewHolder(mContext, this, view) ;
    }

    @Override
    public void onBindViewHolder(RanklistViewHolder ranklistViewHolder, int position) {

        // Get a ranklist item at the specified position
        RanklistItem ranklistItem = ranklistItems.get(position);

        // Update the user name
        ranklistViewHolder.textViewName.setText(ranklistItem.getName());

        // Update the points
        ranklistViewHolder.textViewPoints.setText(Integer.toString(ranklistItem.getPoints()));

        if (ranklistItem.getProfilePictureSmall() != null && !ranklistItem.getProfilePictureSmall().isEmpty()) {
            // Load the user image, resized to fit the image view
            Picasso.with(mContext).load(ranklistItem.getProfilePictureSmall()).fit().into(ranklistViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return ranklistItems.size();
    }

    @Override
    public void onAdapterItemSelected(int position) {
        // When offline only the toast is shown. The list is not read and the listener gets no
        // message.
        if (Helper.isOffline(mContext)) {
            // Display an error message to the user
            Toast.makeText(mContext, mContext.getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
        }
        else {
            // Get a RanklistItem object at the specified position
            RanklistItem ranklistItem = ranklistItems.get(position);

            // Create an action message for the listener
            Bundle data = new Bundle();
            // The listener receives the tapped item's name and id under these two keys.
            data.putString("headerName", ranklistItem.getName());
            data.putInt("userId", ranklistItem.getId());

            // Send a message to the listener to load the user timeline
            mListener.onFragmentAdapterCommunication(FriendsFragment.PROFILE_ACTION, data);
        }
    }

    /**
     * Holders only call the single-argument version, so this overload stays empty.
     */
    @Override
    public void onAdapterItemSelected(int position, Object item) {

    }

    protected static class RanklistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final AdapterItemSelected mListener;

        TextView textViewName;
        TextView textViewPoints;
        ImageView imageView;

        RanklistViewHolder(Context context, AdapterItemSelected listener, View itemView) {
            super(itemView);

            mListener = listener;

            imageView = (ImageView) itemView.findViewById(R.id.ranklist_profile_image);
            textViewName = (TextView) itemView.findViewById(R.id.ranklist_profile_name);
            textViewPoints = (TextView) itemView.findViewById(R.id.ranklist_profile_score);

            // Update the view with the specified regular font
            textViewName.setTypeface(Helper.getRegularFont(context.getResources()));
            // Fonts are applied once per holder here, not on every bind.
            textViewPoints.setTypeface(Helper.getRegularFont(context.getResources()));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes straight into ranklistItems.
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
