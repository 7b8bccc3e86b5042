/*
 * Lets the user tick groups and friends from a JSON response, keeping the raw JSON objects of the
 * ticked rows in a selection list that callers read through getSelection. The constructor builds a
 * fixed row order: a groups header, one row per group, a friends header, then one row per user.
 * Tapping a non-header row flips its checkbox in the holder and then reports "add" or "remove" to
 * the adapter, which updates the selection. Binding reads each row's check state back from that
 * selection, so the list survives view recycling.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.items.FriendItem;
import com.taldatro.xselfie.utils.Helper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSelectorAdapter
        extends RecyclerView.Adapter<FriendSelectorAdapter.FriendViewHolder>
        implements AdapterItemSelected {

    /**
     * Row types returned by getItemViewType; HEADER_TYPE selects the header layout, and group and
     * user rows share the selectable item layout.
     */
    private static final int CHALLENGE_TYPE = 1;

    private static final int USER_TYPE = 2;

    private static final int HEADER_TYPE = 3;

    private final Context mContext;

    private final List<FriendItem> friendItems;

    /**
     * Raw JSON objects of the checked rows; the same instances stored on the rows are added and
     * removed, so contains and remove find them.
     */
    private final List<JSONObject> mSelection;

    /**
     * Both headers are always added, even when "groups" or "users" is missing, so an empty
     * response still shows two header rows. Group rows store no picture link, while user rows
     * store profilePictureSmall; each row keeps its source object as raw data for the selection.
     */
    public FriendSelectorAdapter(Context context, JSONObject data) {
        mContext = context;
        friendItems = new ArrayList<>();
        mSelection = new ArrayList<>();

        FriendItem friendItem = new FriendItem();
        friendItem.setType(HEADER_TYPE);
        friendItem.setName(mContext.getResources().getString(R.string.challenge_friend_selector_groups));
        friendItems.add(friendItem);

        JSONArray arrayData = data.optJSONArray("groups");
        if (arrayData != null) {

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject object = arrayData.optJSONObject(i);

                friendItem = new FriendItem();
                friendItem.setId(object.optInt("id"));
                friendItem.setType(CHALLENGE_TYPE);
                friendItem.setName(object.optString("name"));
                friendItem.setRawData(object);

                friendItems.add(friendItem);
            }
        }

        friendItem = new FriendItem();
        friendItem.setType(HEADER_TYPE);
        friendItem.setName(mContext.getResources().getString(R.string.challenge_friend_selector_friends));
        friendItems.add(friendItem);

        arrayData = data.optJSONArray("users");
        if (arrayData != null) {

            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject object = arrayData.optJSONObject(i);

                friendItem = new FriendItem();
                friendItem.setId(object.optInt("id"));
                friendItem.setType(USER_TYPE);
                friendItem.setName(object.optString("name"));
                friendItem.setImageSmall(object.optString("profilePictureSmall"));
                friendItem.setRawData(object);

                friendItems.add(friendItem);
            }
        }
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (viewType == HEADER_TYPE) {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.friend_selector_header, parent, false);
        } else {
            view = LayoutInflater.from(mContext)
                    .inflate(R.layout.friend_selector_item, parent, false);
        }

        return new FriendViewHolder(mContext, this, view, viewType);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int position) {
        FriendItem friendItem = friendItems.get(position);

        final int type = friendItem.getType();

        // Headers show only their title; they have no checkbox or image to bind.
        if (type == HEADER_TYPE) {
            holder.textView.setText(friendItem.getName());
        } else {
            if (type == USER_TYPE) {
                holder.textView.setText(friendItem.getName());
            } else {
                // Group rows show the selector prefix and the group name joined by one space.
                String text = String.format("%s %s",
                        mContext.getString(R.string.challenge_friend_selector_prefix),
                        friendItem.getName());
                holder.textView.setText(text);
            }
            // A recycled holder shows this row's own selection, not the previous row's.
            holder.checkBox.setChecked(mSelection.contains(friendItem.getRawData()));

            // Visibility is set in both branches, so a recycled holder never keeps the previous
            // row's image state.
            if (friendItem.getImageSmall() != null && !friendItem.getImageSmall().isEmpty()) {
                Picasso.with(mContext)
                        .load(friendItem.getImageSmall())
                        .fit()
                        .into(holder.imageView);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return friendItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return friendItems.size();
    }

    /**
     * Returns the live list, not a copy: later ticks show up in it, and changes made by the caller
     * alter which rows bind as checked.
     */
    public List<JSONObject> getSelection() {
        return mSelection;
    }

    @Override
    public void onAdapterItemSelected(int position) {
    }

    /**
     * data is the action string sent by the holder; anything other than "add" (ignoring case)
     * removes. Adding does not check for duplicates and relies on the checkbox toggle alternating
     * add and remove for each row.
     */
    @Override
    public void onAdapterItemSelected(int position, Object data) {
        FriendItem friendItem = friendItems.get(position);

        String action = (String)data;

        if (action.equalsIgnoreCase("add")) {
            mSelection.add(friendItem.getRawData());
        } else {
            mSelection.remove(friendItem.getRawData());
        }
    }

    /**
     * Header holders look up only textView; checkBox and imageView stay null for them and they
     * register no click listener.
     */
    protected static class FriendViewHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;

        RoundedImageView imageView;

        CheckBox checkBox;

        final AdapterItemSelected mListener;

        FriendViewHolder(Context context, AdapterItemSelected listener, View itemView, int viewType) {
            super(itemView);

            mListener = listener;

            textView = (TextView) itemView.findViewById(R.id.friend_selector_text);
            textView.setTypeface(Helper.getRegularFont(context.getResources()));

            if (viewType != HEADER_TYPE) {
                checkBox = (CheckBox) itemView.findViewById(R.id.friend_selector_checkbox);

                imageView = (RoundedImageView) itemView.findViewById(R.id.friend_selector_image);

                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The checkbox is flipped first and the adapter told afterwards, so the view and the
            // selection stay in step without a rebind.
            if (getItemViewType() != HEADER_TYPE) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    mListener.onAdapterItemSelected(getAdapterPosition(), "remove");
                } else {
                    checkBox.setChecked(true);
                    mListener.onAdapterItemSelected(getAdapterPosition(), "add");
                }
            }
        }
    }
}
