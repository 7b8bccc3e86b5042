/*
 * Lists user search results from a JSON response and hands a tapped result to the hosting
 * fragment. The constructor reads the "results" array into ProfileSearchItem objects holding user
 * id, name and small picture link. Each row click goes from the view holder to
 * onAdapterItemSelected(int), which checks connectivity and then forwards the item to the
 * listener.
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
import com.taldatro.xselfie.fragments.ProfileFragment;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.ProfileSearchItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSearchAdapter extends RecyclerView.Adapter<ProfileSearchAdapter.ProfileSearchViewHolder> implements AdapterItemSelected {

    private Context mContext;
    private ArrayList<ProfileSearchItem> profileSearchItems;
    private FragmentAdapterCommunication mListener;

    public ProfileSearchAdapter(Context context, FragmentAdapterCommunication listener, JSONObject jsonObject) {
        if (context == null) return;

        mContext = context;
        mListener = listener;
        profileSearchItems = new ArrayList<>();

        // A missing or non-array "results" value leaves the list empty, so the adapter shows no
        // rows.
        JSONArray resultArray = jsonObject.optJSONArray("results");

        if (resultArray != null) {
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject item = resultArray.optJSONObject(i);

                // Entries that are not JSON objects are skipped, so positions follow only the
                // valid results.
                if (item != null) {
                    ProfileSearchItem profileSearchItem = new ProfileSearchItem();
                    profileSearchItem.setUserId(item.optInt("userId"));
                    profileSearchItem.setName(item.optString("name"));
                    profileSearchItem.setProfilePictureSmall(item.optString("profilePictureSmall"));

                    profileSearchItems.add(profileSearchItem);
                }
            }
        }
    }

    @Override
    public ProfileSearchViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.profile_search_item, viewGroup, false);
        return new ProfileSearchViewHolder(mContext, this, view);
    }

    @Override
    public void onBindViewHolder(ProfileSearchViewHolder profileViewHolder, int position) {

        ProfileSearchItem profileSearchItem = profileSearchItems.get(position);
        profileViewHolder.textView.setText(profileSearchItem.getName());

        // The picture is loaded only for a non-empty link; optString gives an empty string when
        // the key is missing.
        if (profileSearchItem.getProfilePictureSmall() != null && !profileSearchItem.getProfilePictureSmall().isEmpty()) {
            Picasso.with(mContext).load(profileSearchItem.getProfilePictureSmall()).fit().into(profileViewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return profileSearchItems.size();
    }

    @Override
    public void onAdapterItemSelected(int position) {

        // Offline taps show a toast and are not forwarded.
        if (Helper.isOffline(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.internet_required), Toast.LENGTH_SHORT).show();
        } else {
            ProfileSearchItem profileSearchItem = profileSearchItems.get(position);
            // Passes the tapped result with SEARCH_ACTION.
            mListener.onFragmentAdapterCommunication(ProfileFragment.SEARCH_ACTION, profileSearchItem);
        }
    }

    @Override
    public void onAdapterItemSelected(int position, Object object) {

    }

    protected static class ProfileSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final AdapterItemSelected mListener;
        ImageView imageView;
        TextView textView;

        ProfileSearchViewHolder(Context context, AdapterItemSelected listener, View view) {
            super(view);

            mListener = listener;

            imageView = (ImageView) view.findViewById(R.id.profile_search_image);
            textView = (TextView) view.findViewById(R.id.profile_search_name);

            textView.setTypeface(Helper.getRegularFont(context.getResources()));

            // The whole row is the click target, and the position is read at click time through
            // getAdapterPosition.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
