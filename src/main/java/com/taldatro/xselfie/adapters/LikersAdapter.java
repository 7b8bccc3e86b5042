/*
 * Lists the users who liked something, with name and small profile picture, and hands a tapped
 * liker to the hosting fragment. The constructor reads the "results" array into LikerItems. Each
 * holder reports clicks to this adapter, which passes the whole LikerItem to the
 * FragmentAdapterCommunication listener with OPEN_PROFILE_ACTION.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.fragments.LikerFragment;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.LikerItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikersAdapter
        extends RecyclerView.Adapter<LikersAdapter.LikersViewHolder>
        implements AdapterItemSelected {

    private final Context mContext;

    /**
     * Receives the tapped LikerItem from onAdapterItemSelected.
     */
    private FragmentAdapterCommunication mListener;

    private final List<LikerItem> likerItems;

    /**
     * data must not be null, because it is read before the context check; a null context or a
     * missing "results" leaves the list empty, and null entries are skipped. Missing fields become
     * 0 or an empty string.
     */
    public LikersAdapter(Context context, FragmentAdapterCommunication listener, JSONObject data) {
        mContext = context;

        mListener = listener;

        likerItems = new ArrayList<>();

        JSONArray items = data.optJSONArray("results");

        if (context != null && items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject info = items.optJSONObject(i);
                if (info != null) {
                    LikerItem item = new LikerItem();
                    item.setId(info.optInt("id"));
                    item.setName(info.optString("name"));
                    item.setImageLink(info.optString("profilePictureSmall"));

                    likerItems.add(item);
                }
            }
        }
    }

    @Override
    public LikersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.liker_item, parent, false);
        return new LikersViewHolder(mContext, this, view);
    }

    @Override
    public void onBindViewHolder(LikersViewHolder holder, int position) {
        LikerItem likerItem = likerItems.get(position);

        holder.textView.setText(likerItem.getName());

        // Visibility is set in both branches, so a recycled holder shows or hides the image for
        // its current row only.
        if (likerItem.getImageLink() != null && !likerItem.getImageLink().isEmpty()) {
            Picasso.with(mContext)
                    .load(likerItem.getImageLink())
                    .fit()
                    .into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return likerItems.size();
    }

    /**
     * No connectivity check is made here, and the fragment receives the LikerItem itself rather
     * than a bundle, so it reads id and name from the item.
     */
    @Override
    public void onAdapterItemSelected(int position) {
        LikerItem item = likerItems.get(position);

        mListener.onFragmentAdapterCommunication(LikerFragment.OPEN_PROFILE_ACTION, item);

    }

    @Override
    public void onAdapterItemSelected(int position, Object data) {

    }

    protected static class LikersViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView textView;

        ImageView imageView;

        final AdapterItemSelected mListener;

        LikersViewHolder(Context context, AdapterItemSelected listener, View itemView) {
            super(itemView);

            mListener = listener;

            textView = (TextView) itemView.findViewById(R.id.liker_name);
            textView.setTypeface(Helper.getRegularFont(context.getResources()));

            imageView = (ImageView) itemView.findViewById(R.id.liker_image);

            // Every row is clickable; the click reports the holder's current adapter position so
            // the adapter can pick the liker.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onAdapterItemSelected(getAdapterPosition());
        }
    }
}
