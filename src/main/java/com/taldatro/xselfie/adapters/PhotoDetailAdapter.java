/*
 * Shows one photo's detail screen as a RecyclerView list: one info row for the photo, built from
 * the JSON object given to the constructor, followed by one row for each object in its "comments"
 * array. The view holder turns taps, and a long press on the photo, into action strings and hands
 * them with the adapter position back to the adapter through AdapterItemSelected. The adapter then
 * passes the action to the fragment's FragmentAdapterCommunication listener, asks for confirmation
 * in a dialog, or posts a request through APIHandler. A successful vote or report updates the
 * stored item and redraws its row with notifyItemChanged, and a vote also updates mPoints, which
 * the likers action reads.
 */
package com.taldatro.xselfie.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.taldatro.xselfie.R;
import com.taldatro.xselfie.fragments.PhotoDetailFragment;
import com.taldatro.xselfie.http.APIHandler;
import com.taldatro.xselfie.interfaces.APIRequestComplete;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.PhotoDetailItem;
import com.taldatro.xselfie.utils.Helper;
import com.taldatro.xselfie.utils.URLProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDetailAdapter extends RecyclerView.Adapter<PhotoDetailAdapter.PhotoDetailViewHolder>
        implements AdapterItemSelected {


    /**
     * Row type codes stored on each item and returned from getItemViewType; onCreateViewHolder
     * inflates the info layout for 0 and the comment layout for any other value.
     */
    private static final int INFO_TYPE = 0;
    public static final int COMMENT_TYPE = 1;

    /**
     * Row models in display order: the constructor puts the info item at index 0 and the comments
     * after it, in array order. Positions sent by the view holder index straight into this list.
     */
    public ArrayList<PhotoDetailItem> photoDetailItems;
    private Context mContext;
    private FragmentAdapterCommunication mListener;
    /**
     * Set by the caller; decides on each bind whether the next arrow on the info row is VISIBLE or
     * GONE.
     */
    private boolean mShowNextButton;
    private int mPoints;

    public PhotoDetailAdapter(Context context, FragmentAdapterCommunication listener, JSONObject data, boolean showNext) {
        // With a null context the constructor returns before any field is assigned.
        if (context == null) {
            return;
        }
        mContext = context;
        mListener = listener;
        mShowNextButton = showNext;
        photoDetailItems = new ArrayList<>();

        PhotoDetailItem photoDetailItem = new PhotoDetailItem();
        photoDetailItem.setType(INFO_TYPE);
        // Missing keys fall back to 0 from optInt and to an empty string from optString, so absent
        // fields show as 0 or blank instead of throwing.
        photoDetailItem.setId(data.optInt("id"));
        photoDetailItem.setChallengeId(data.optInt("challengeId"));
        photoDetailItem.setUserId(data.optInt("userId"));
        photoDetailItem.setPoints(data.optInt("points"));
        mPoints = data.optInt("points");
        photoDetailItem.setChallengeName(data.optString("challenge"));
        photoDetailItem.setName(data.optString("name"));
        photoDetailItem.setTime(data.optString("time"));
        photoDetailItem.setImageLink(data.optString("imageLarge"));

        // The server sends these flags as integers; any non-zero value counts as true, and a
        // missing key gives 0, which means false.
        boolean voted = data.optInt("voted") != 0;
        photoDetailItem.setVoted(voted);
        boolean owner = data.optInt("isOwner") != 0;
        photoDetailItem.setOwner(owner);
        // Every load starts unreported; only a successful reportPhoto call sets this to true.
        photoDetailItem.setReported(false);

        photoDetailItems.add(photoDetailItem);

        // optJSONArray returns null when the key is missing or is not an array, so the list then
        // holds just the info item. Entries that are not objects are skipped, so [object, 5,
        // object] gives comment items at positions 1 and 2.
        JSONArray comments = data.optJSONArray("comments");
        if (comments != null) {
            for (int i = 0; i < comments.length(); i++) {
                JSONObject comment = comments.optJSONObject(i);
                if (comment == null) {
                    continue;
                }
                // Comment items are given only user id, name, avatar link and text; their id,
                // points and flags are not set here.
                PhotoDetailItem commentItem = new PhotoDetailItem();
                commentItem.setType(COMMENT_TYPE);
                commentItem.setUserId(comment.optInt("userId"));
                commentItem.setName(comment.optString("name"));
                commentItem.setImageLink(comment.optString("profilePictureSmall"));
                commentItem.setComment(comment.optString("comment"));

                photoDetailItems.add(commentItem);
            }
        }
    }


    @Override
    public PhotoDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
        // viewType comes from getItemViewType, so the layout matches the item's stored type.
        if (viewType == INFO_TYPE) {
            view = LayoutInflater.from(mContext).inflate(R.layout.photo_detail_info_item, viewGroup, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.photo_detail_comment_item, viewGroup, false);
        }
        // The adapter passes itself as the listener, so every click in a row comes back into
        // onAdapterItemSelected.
        return new PhotoDetailViewHolder(mContext, this, view, viewType);
    }

    @Override
    public void onBindViewHolder(PhotoDetailViewHolder photoDetailViewHolder, int position) {
        final PhotoDetailItem photoDetailItem = photoDetailItems.get(position);
        final int type = photoDetailItem.getType();

        if (type == INFO_TYPE) {
            photoDetailViewHolder.textViewMain.setText(String.format("%s %s", mContext.getString(R.string.by_name_prefix), photoDetailItem.getName()));
            photoDetailViewHolder.textViewTime.setText(photoDetailItem.getTime());
            photoDetailViewHolder.textViewExtra.setText(Integer.toString(photoDetailItem.getPoints()));
            // Fresh params are built from the wrapper's current ones on each bind and given the
            // BELOW rule; the top margin then depends on whether the vote button is shown.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoDetailViewHolder.infoWrapper.getLayoutParams());
            layoutParams.addRule(RelativeLayout.BELOW, R.id.photo_detail_wrapper);
            if (photoDetailItem.isVoted()) {
                final int extraMargin = mContext.getResources().getDimensionPixelSize(R.dimen.photo_detail_info_extra_margin);
                layoutParams.setMargins(0, extraMargin, 0, 0);
                photoDetailViewHolder.imageViewVote.setVisibility(View.GONE);
            } else {
                final int infoMargin = mContext.getResources().getDimensionPixelSize(R.dimen.photo_detail_info_margin);
                final int voteButtonSize = mContext.getResources().getDimensionPixelSize(R.dimen.photo_detail_vote_button_size);
                // A visible vote button sits across the photo's bottom edge, so the info block is
                // pushed down by half the button on top of the normal margin; a 20px margin and a
                // 60px button give a 50px top margin.
                layoutParams.setMargins(0, infoMargin + voteButtonSize / 2, 0, 0);
                photoDetailViewHolder.imageViewVote.setVisibility(View.VISIBLE);
            }
            photoDetailViewHolder.infoWrapper.setLayoutParams(layoutParams);

            // Once reported, the report text is hidden but still takes up its space, because
            // INVISIBLE keeps the layout slot where GONE would not.
            if (photoDetailItem.isReported()) {
                photoDetailViewHolder.textViewWrong.setVisibility(View.INVISIBLE);
            }

            if (mShowNextButton) {
                photoDetailViewHolder.imageViewNext.setVisibility(View.VISIBLE);
            }
            else {
                photoDetailViewHolder.imageViewNext.setVisibility(View.GONE);
            }

            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // The photo is drawn as a square as wide as the screen: its height is set to the
            // display width in pixels.
            final int bannerWidth = displayMetrics.widthPixels;

            photoDetailViewHolder.imageView.getLayoutParams().height = bannerWidth;
            RelativeLayout.LayoutParams paramVote = new RelativeLayout.LayoutParams(photoDetailViewHolder.imageViewVote.getLayoutParams());
            final int voteButtonSize = mContext.getResources().getDimensionPixelSize(R.dimen.photo_detail_vote_button_size);
            // The vote button's top margin is the photo height less half the button, which centres
            // it on the photo's bottom edge; a 1080px width and a 60px button give 1050.
            paramVote.setMargins(0, bannerWidth - voteButtonSize / 2, 0, 0);
            paramVote.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            photoDetailViewHolder.imageViewVote.setLayoutParams(paramVote);
            // An empty link, which is what optString returns for a missing key, skips loading;
            // fit() scales the image to the view's measured size.
            if (photoDetailItem.getImageLink() != null && !photoDetailItem.getImageLink().isEmpty()) {
                Picasso.with(mContext).load(photoDetailItem.getImageLink()).fit().into(photoDetailViewHolder.imageView);
            }
        } else if (type == COMMENT_TYPE) {
            photoDetailViewHolder.textViewMain.setText(photoDetailItem.getName());
            photoDetailViewHolder.textViewExtra.setText(photoDetailItem.getComment());
            if (photoDetailItem.getImageLink() != null && !photoDetailItem.getImageLink().isEmpty()) {
                Picasso.with(mContext).load(photoDetailItem.getImageLink()).fit().into(photoDetailViewHolder.imageView);
            }

        }

    }

    @Override
    public void onAdapterItemSelected(int id) {

    }

    @Override
    public void onAdapterItemSelected(int id, Object data) {
        // The view holder sends one of five action strings, compared here without regard to case;
        // any other string falls through with no effect.
        final String action = (String) data;
        // The fragment handles loading the next photo; no data goes with the action.
        if (action.equalsIgnoreCase("loadNext")) {
            mListener.onFragmentAdapterCommunication(PhotoDetailFragment.LOAD_NEXT_ACTION, null);
        } else if (action.equalsIgnoreCase("sendVote")) {
            // id here is the adapter position, used as an index into photoDetailItems, not the
            // photo's server id.
            sendVote(id);
        } else if (action.equalsIgnoreCase("removeImage")) {

            final PhotoDetailItem photoDetailItem = photoDetailItems.get(id);
            // Only the owner gets the removal dialog; for anyone else the long press does nothing
            // more, though onLongClick has already consumed it.
            if (photoDetailItem.isOwner()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Copied into a final local because the click callback's own parameter is also
                // named id and shadows it.
                final int pos = id;
                builder.setMessage(R.string.photo_detail_remove_dialog)
                        .setPositiveButton(R.string.dialog_remove_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                removePhoto(pos);
                                // The fragment is told about the removal at once, before the
                                // delete request has answered.
                                mListener.onFragmentAdapterCommunication(PhotoDetailFragment.REMOVE_PHOTO, null);
                            }
                        })
                        .setNegativeButton(R.string.dialog_remove_cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (action.equalsIgnoreCase("showLikers")) {
            // mPoints is the count read in the constructor, raised by a vote. When it is zero, a
            // toast is shown instead of asking the listener for the likers.
            if (mPoints != 0) {
                mListener.onFragmentAdapterCommunication(PhotoDetailFragment.SHOW_LIKERS_ACTION, null);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.likers_no_like), Toast.LENGTH_SHORT).show();
            }
        } else if (action.equalsIgnoreCase("wrong")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final int pos = id;
            builder.setMessage(R.string.photo_detail_wrong_dialog)
                    .setPositiveButton(R.string.dialog_remove_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming sends the report; the cancel button has a null listener,
                            // so it only dismisses the dialog.
                            reportPhoto(pos);
                        }
                    })
                    .setNegativeButton(R.string.dialog_remove_cancel, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Posts the login data plus photoId to the vote URL. On a non-zero success value the info
     * item's points rise by one locally (4 becomes 5), mPoints follows, voted is set, and the
     * redrawn row hides the vote button and uses the smaller margin. Any other answer, including
     * null, shows a server problem toast.
     */
    private void sendVote(int id) {
        final int pos = id;
        final PhotoDetailItem photoDetailItem = photoDetailItems.get(id);
        JSONObject sendData = null;
        try {
            // Helper.getLoginData supplies the base object; a JSONException from put is only
            // printed.
            sendData = Helper.getLoginData(mContext);
            sendData.put("photoId", photoDetailItem.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIHandler apiHandler = new APIHandler(mContext, new APIRequestComplete() {
            @Override
            public void onAPIRequestComplete(JSONObject response) {
                if (response != null && response.optInt("success") != 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.photo_detail_vote_sent), Toast.LENGTH_SHORT).show();
                    int currentPoints = photoDetailItem.getPoints();
                    currentPoints++;
                    photoDetailItem.setPoints(currentPoints);
                    mPoints = currentPoints;
                    photoDetailItem.setVoted(true);
                    notifyItemChanged(pos);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                }
            }
        }, sendData.toString());
        apiHandler.execute(URLProvider.getPhotoVoteURL());
    }

    /**
     * Sends the photo's server id under "id" to the delete URL and only shows a toast for the
     * result; the item list and rows are not changed here.
     */
    private void removePhoto(int id) {
        final PhotoDetailItem photoDetailItem = photoDetailItems.get(id);
        JSONObject sendData = null;
        try {
            sendData = Helper.getLoginData(mContext);
            sendData.put("id", photoDetailItem.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        APIHandler apiHandler = new APIHandler(mContext, new APIRequestComplete() {
            @Override
            public void onAPIRequestComplete(JSONObject response) {
                if (response != null && response.optInt("success") != 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.photo_detail_remove_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.server_problem), Toast.LENGTH_SHORT).show();
                }
            }
        }, sendData.toString());
        apiHandler.execute(URLProvider.getDeletePhotoURL());
    }

    /**
     * Sends the same id payload to the flag URL. Only a success value of exactly 1 counts here,
     * where vote and delete accept any non-zero value; then the item is marked reported and its
     * row redrawn, which hides the report text.
     */
    private void reportPhoto(int id) {
        final PhotoDetailItem photoDetailItem = photoDetailItems.get(id);
        final int pos = id;
        JSONObject sendData = null;
        try {
            sendData = Helper.getLoginData(mContext);
            sendData.put("id", photoDetailItem.getId());
        } catch (JSONException je) {
            // A JSONException while building the payload goes to Crashlytics and the request is
            // still made.
            Crashlytics.logException(je);
        }

        APIHandler apiHandler = new APIHandler(mContext, new APIRequestComplete() {
            @Override
            public void onAPIRequestComplete(JSONObject response) {
                if (response != null && response.optInt("success") == 1) {
                    photoDetailItem.setReported(true);
                    notifyItemChanged(pos);
                } else {
                    // A failed report changes nothing on screen; it is only logged.
                    Log.d("flag", "failed");
                }
            }
        }, sendData.toString());

        apiHandler.execute(URLProvider.getFlagURL());
    }

    @Override
    public int getItemViewType(int position) {
        // The item's stored type is the view type, so onCreateViewHolder picks the layout from the
        // model itself.
        return photoDetailItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return photoDetailItems.size();
    }

    /**
     * Looks up only the views its row type has: in comment rows the info-only fields stay null and
     * no listeners are attached, so comment rows never send actions.
     */
    protected static class PhotoDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final AdapterItemSelected mListener;
        ImageView imageView;
        TextView textViewMain;
        TextView textViewTime;
        TextView textViewExtra;
        ImageView imageViewVote;
        ImageView imageViewNext;
        ImageView imageViewLikers;
        TextView textViewWrong;
        LinearLayout infoWrapper;

        PhotoDetailViewHolder(Context context, AdapterItemSelected listener, View itemView, int type) {
            super(itemView);
            mListener = listener;
            // type is the viewType given to onCreateViewHolder, so the ids looked up here match
            // the inflated layout.
            if (type == COMMENT_TYPE) {
                imageView = (ImageView) itemView.findViewById(R.id.photo_detail_image);
                textViewMain = (TextView) itemView.findViewById(R.id.photo_detail_name);
                textViewExtra = (TextView) itemView.findViewById(R.id.photo_detail_extra);
                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewExtra.setTypeface(Helper.getRegularFont(context.getResources()));
            } else if (type == INFO_TYPE) {
                infoWrapper = (LinearLayout) itemView.findViewById(R.id.photo_detail_info_wrapper);
                imageView = (ImageView) itemView.findViewById(R.id.photo_detail_image);
                imageViewNext = (ImageView) itemView.findViewById(R.id.photo_detail_next);
                imageViewVote = (ImageView) itemView.findViewById(R.id.photo_detail_vote);
                imageViewLikers = (ImageView) itemView.findViewById(R.id.photo_detail_likers_button);
                textViewMain = (TextView) itemView.findViewById(R.id.photo_detail_name);
                textViewTime = (TextView) itemView.findViewById(R.id.photo_detail_time);
                textViewExtra = (TextView) itemView.findViewById(R.id.photo_detail_extra);
                textViewWrong = (TextView) itemView.findViewById(R.id.photo_detail_wrong_button);
                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewTime.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewExtra.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewWrong.setTypeface(Helper.getRegularFont(context.getResources()));
                // Only the photo takes a long press, for removeImage; the other four controls use
                // plain clicks that onClick tells apart by view id.
                imageView.setOnLongClickListener(this);
                imageViewNext.setOnClickListener(this);
                imageViewVote.setOnClickListener(this);
                imageViewLikers.setOnClickListener(this);
                textViewWrong.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.photo_detail_next) {
                // The holder's current adapter position goes out as the id, so the adapter can
                // index its item list with it.
                mListener.onAdapterItemSelected(getAdapterPosition(), "loadNext");
            } else if (view.getId() == R.id.photo_detail_vote) {
                mListener.onAdapterItemSelected(getAdapterPosition(), "sendVote");
            } else if (view.getId() == R.id.photo_detail_likers_button) {
                mListener.onAdapterItemSelected(getAdapterPosition(), "showLikers");
            } else if (view.getId() == R.id.photo_detail_wrong_button) {
                mListener.onAdapterItemSelected(getAdapterPosition(), "wrong");
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true only for the photo consumes the long press; any other view returns
            // false and leaves the event unconsumed.
            boolean done = false;
            if (view.getId() == R.id.photo_detail_image) {
                mListener.onAdapterItemSelected(getAdapterPosition(), "removeImage");
                done = true;
            }
            return done;
        }
    }

}
