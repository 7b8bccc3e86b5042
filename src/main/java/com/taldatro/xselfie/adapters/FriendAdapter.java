/*
 * Shows friends with their name and small profile picture, and asks the hosting fragment to open a
 * friend's profile when a row is tapped. The constructor copies id, name and picture link from
 * each JSON entry into a FriendItem. Each holder forwards its click to this adapter, which checks
 * connectivity, builds a bundle and passes it to the FragmentAdapterCommunication listener.
 */
package com.taldatro.xselfie.adapters;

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
import com.taldatro.xselfie.items.FriendItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendAdapter
        extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder>
        implements AdapterItemSelected {

    private Context mContext;

    /**
     * Receives the profile request built in onAdapterItemSelected.
     */
    private FragmentAdapterCommunication mListener;

    /**
     * Stays null when the constructor gets a null context.
     */
    private ArrayList<FriendItem> friendItems;

    /**
     * A null array yields an empty list; null entries are skipped, and missing fields become 0 or
     * an empty string through optInt and optString.
     */
    public FriendAdapter(Context context, FragmentAdapterCommunication listener, JSONArray data) {
        if (context != null) {
            mContext = context;
            mListener = listener;

            friendItems = new ArrayList<>();

            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        FriendItem friendItem = new FriendItem();
                        friendItem.setId(item.optInt("id"));
                        friendItem.setName(item.optString("name"));
                        friendItem.setImageSmall(item.optString("profilePictureSmall"));

                        friendItems.add(friendItem);
                    }
                }
            }
        }
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.profile_search_item, viewGroup, false);
        // Every row uses the same layout, so viewType is not consulted.
        return new FriendViewHolder(mContext, this, view);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder friendViewHolder, int position) {
        FriendItem friendItem = friendItems.get(position);

        friendViewHolder.textView.setText(friendItem.getName());

        // No image request is made when the link is empty.
        if (friendItem.getImageSmall() != null && !friendItem.getImageSmall().isEmpty()) {
            Picasso.with(mContext)
                    .load(friendItem.getImageSmall())
                    .fit()
                    .into(friendViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return friendItems.size();
    }

    /**
     * Requires a network connection; offline it shows a toast instead. Otherwise the fragment
     * receives PROFILE_ACTION with the friend's name under "headerName" and id under "userId".
     */
    @Override
    public void onAdapterItemSelected(int position) {
        if (Helper.isOffline(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.internet_required), Toast.LENGTH_SHORT)
                    .show();
        } else {
            FriendItem friendItem = friendItems.get(position);

            Bundle bundle = new Bundle();
            bundle.putString("headerName", friendItem.getName());
            bundle.putInt("userId", friendItem.getId());

            mListener.onFragmentAdapterCommunication(FriendsFragment.PROFILE_ACTION, bundle);
        }
    }

    @Override
    public void onAdapterItemSelected(int position, Object data) {

    }

    /**
     * Every row registers a click listener that reports the holder's current adapter position to
     * the adapter.
     */
    protected static class FriendViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView imageView;

        TextView textView;

        final AdapterItemSelected mListener;

        FriendViewHolder(Context context, AdapterItemSelected listener, View itemView) {
            super(itemView);

            mListener = listener;

            imageView = (ImageView) itemView.findViewById(R.id.profile_search_image);
            textView = (TextView) itemView.findViewById(R.id.profile_search_name);
            textView.setTypeface(Helper.getRegularFont(context.getResources()));

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
