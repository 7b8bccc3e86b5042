/*
 * Turns one challenge's JSON into a flat list of rows for a RecyclerView: a single info row first,
 * then, for each of the top, friends and all arrays that has entries, a header row followed by one
 * photo row per entry. Each row's stored type drives getItemViewType, onCreateViewHolder picks the
 * layout and view holder fields from it, and onBindViewHolder fills them. Clicks go from the view
 * holder to this adapter as a position plus an optional action string. If the device is online,
 * the adapter maps them to ChallengeDetailFragment action constants and hands the row item to the
 * listener.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatro.xselfie.R;
import com.taldatro.xselfie.fragments.ChallengeDetailFragment;
import com.taldatro.xselfie.interfaces.AdapterItemSelected;
import com.taldatro.xselfie.interfaces.FragmentAdapterCommunication;
import com.taldatro.xselfie.items.ChallengeDetailItem;
import com.taldatro.xselfie.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengeDetailAdapter extends RecyclerView.Adapter<ChallengeDetailAdapter.ChallengeDetailViewHolder>
        implements AdapterItemSelected {

    private Context mContext;
    /**
     * Row list built once in the constructor; its indexes are the adapter positions used by
     * binding and click handling.
     */
    public ArrayList<ChallengeDetailItem> challengeDetailItems;
    /**
     * JSON text of the all array, set only when it has more than one entry; otherwise it stays
     * null.
     */
    public String rawPhotoData;
    private FragmentAdapterCommunication mListener;
    /**
     * Row type codes stored on each item and returned as RecyclerView view types; any value other
     * than 0 or 1 gets the photo layout.
     */
    private static final int INFO_TYPE = 0;
    private static final int HEADER_TYPE = 1;
    public static final int PHOTO_TYPE = 2;

    public ChallengeDetailAdapter(Context context, FragmentAdapterCommunication listener,
            JSONObject challengeDetails) {
        // Rows are built only when a context is given; the info row fields come from optInt and
        // optString, so missing keys give 0 or an empty string.
        if (context != null) {
            mContext = context;
            mListener = listener;
            challengeDetailItems = new ArrayList<ChallengeDetailItem>();

            ChallengeDetailItem infoItem = new ChallengeDetailItem();
            infoItem.setType(INFO_TYPE);
            infoItem.setId(challengeDetails.optInt("id"));
            infoItem.setUserId(challengeDetails.optInt("userId"));
            infoItem.setText(challengeDetails.optString("name"));
            infoItem.setChallengeName(challengeDetails.optString("challenge"));
            infoItem.setImageLink(challengeDetails.optString("headerImageLarge"));
            infoItem.setDescription(challengeDetails.optString("description"));
            infoItem.setChallengeType(challengeDetails.optString("type"));
            infoItem.setChallengeImageType(challengeDetails.optString("challengeType"));
            infoItem.setTime(challengeDetails.optString("time"));
            infoItem.setPhotoCount(challengeDetails.optInt("photoCount"));
            // Only the value 1 sets finished; 0, a missing key or any other number gives false,
            // and photoUploaded below follows the same rule.
            if (challengeDetails.optInt("finished") == 1) {
                infoItem.setFinished(true);
            } else {
                infoItem.setFinished(false);
            }
            if (challengeDetails.optInt("photoUploaded") == 1) {
                infoItem.setPhotoUploaded(true);
            } else {
                infoItem.setPhotoUploaded(false);
            }
            challengeDetailItems.add(infoItem);
            // Sections are added in the fixed order top, friends, all. Example: top with 2
            // entries, friends missing and all with 3 gives 8 rows, with info at 0, the top header
            // at 1, photos at 2 and 3, the all header at 4 and photos at 5 to 7.
            JSONArray top = challengeDetails.optJSONArray("top");
            addPhotoItems(top, mContext.getString(R.string.challenge_detail_top_header));
            JSONArray friends = challengeDetails.optJSONArray("friends");
            addPhotoItems(friends, mContext.getString(R.string.challenge_detail_friend_header));
            JSONArray all = challengeDetails.optJSONArray("all");
            addPhotoItems(all, mContext.getString(R.string.challenge_detail_all_header));
            if (all != null && all.length() > 1) {
                rawPhotoData = all.toString();
            }
        }
    }
    
    /**
     * Adds nothing for a null or empty array, so a section never shows a header without photos;
     * each photo row keeps the entry's id, name, medium image link and points.
     */
    private void addPhotoItems(JSONArray jsonArray, String header){
        if (jsonArray != null && jsonArray.length() > 0) {
            ChallengeDetailItem headerItem = new ChallengeDetailItem();
            headerItem.setType(HEADER_TYPE);
            headerItem.setText(header);
            challengeDetailItems.add(headerItem);
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject itemobject = jsonArray.optJSONObject(j);
                ChallengeDetailItem item = new ChallengeDetailItem();
                item.setType(PHOTO_TYPE);
                item.setId(itemobject.optInt("id"));
                item.setText(itemobject.optString("name"));
                item.setImageLink(itemobject.optString("imageMedium"));
                item.setPoints(itemobject.optInt("points"));
                challengeDetailItems.add(item);
            }
        }
    }

    @Override
    public ChallengeDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Unknown types fall through to the image layout, as PHOTO_TYPE does.
        int layoutId = 0;
        if (viewType == INFO_TYPE) {
            layoutId = R.layout.challenge_detail_info_item;
        } else if (viewType == HEADER_TYPE) {
            layoutId = R.layout.challenge_detail_header_item;
        } else {
            layoutId = R.layout.challenge_detail_image_item;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, viewGroup, false);
        return new ChallengeDetailViewHolder(mContext, this, view, viewType);
    }

    @Override
    public void onBindViewHolder(ChallengeDetailViewHolder challengeDetailViewHolder, int position) {
        ChallengeDetailItem challengeDetailItem = challengeDetailItems.get(position);
        int viewType = challengeDetailItem.getType();
        if (viewType == INFO_TYPE) {

            // toHexString of an ARGB color such as 0xFFFF8800 gives ffff8800; when the text is
            // longer than six digits the first two are cut, leaving ff8800 for the HTML font
            // color.
            String colorString = String.format("%s",
                    Integer.toHexString(mContext.getResources()
                            .getColor(R.color.background_orange)));
            if (colorString.length() > 6) {
                colorString = colorString.substring(2);
            }
            // The image type falls back to the first challenge_options entry when the item has
            // none, so the title reads as [ name ] type with orange brackets.
            String[] challenges = mContext.getResources().getStringArray(R.array.challenge_options);
            String challengeType = challenges[0];
            if(challengeDetailItem.getChallengeImageType() != null && !challengeDetailItem.getChallengeImageType().isEmpty()) {
            	challengeType = challengeDetailItem.getChallengeImageType();
            }
            String mainText = String.format("<font color='#%s'>[</font> %s <font color='#%s'>]</font> %s",
                    colorString, challengeDetailItem.getChallengeName(), colorString, challengeType);
            challengeDetailViewHolder.textViewMain.setText(Html.fromHtml(mainText),
                    TextView.BufferType.SPANNABLE);
            challengeDetailViewHolder.textViewTime.setText(challengeDetailItem.getTime());
            challengeDetailViewHolder.textViewPhotoCount.setText(Integer.toString(challengeDetailItem.getPhotoCount()));
            challengeDetailViewHolder.textViewDescription.setText(challengeDetailItem.getDescription());
            challengeDetailViewHolder.textViewName.setText(String.format("%s %s", mContext.getString(R.string.by_name_prefix), challengeDetailItem.getText()));
            // For a finished challenge the time text set above is replaced by the time-over string
            // and the icon becomes a lock.
            if(challengeDetailItem.isFinished()){
                challengeDetailViewHolder.imageViewTime.setImageResource(R.drawable.lock);
                challengeDetailViewHolder.textViewTime.setText(mContext
                        .getString(R.string.challenge_time_over));
            }
            // The make-photo button shows only while the challenge is open and the user has not
            // uploaded; both branches set visibility because RecyclerView reuses views.
            if(challengeDetailItem.isPhotoUploaded() || challengeDetailItem.isFinished()){
                challengeDetailViewHolder.imageViewButton.setVisibility(View.GONE);
            }else{
                challengeDetailViewHolder.imageViewButton.setVisibility(View.VISIBLE);
            }
            // Any type other than public, compared case-insensitively, gets the friends icon.
            if(challengeDetailItem.getChallengeType().equalsIgnoreCase("public")) {
            	challengeDetailViewHolder.imageViewType.setImageResource(R.drawable.public_img);
            } else {
            	challengeDetailViewHolder.imageViewType.setImageResource(R.drawable.friends);
            }
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // Header image height is a 16:9 box of the screen width plus padding, with integer
            // division first: a 1080-pixel screen gives 1080 / 16 = 67, times 9 = 603, plus the
            // odd_image_padding pixels.
            int imageHeight = screenWidth / 16 * 9 + mContext.getResources().getDimensionPixelSize(R.dimen.odd_image_padding);
            challengeDetailViewHolder.imageView.getLayoutParams().height = imageHeight;
            // Picasso loads only a non-empty link, fitted and center-cropped into the resized
            // view.
            if (challengeDetailItem.getImageLink() != null && !challengeDetailItem.getImageLink().isEmpty()) {
                Picasso.with(mContext).load(challengeDetailItem.getImageLink()).fit().centerCrop()
                        .into(challengeDetailViewHolder.imageView);
            }
        } else if (viewType == PHOTO_TYPE) {

            // Photo rows show the entry's points as text, in a tile one third of the screen width
            // tall, for example 360 pixels on a 1080-pixel screen.
            challengeDetailViewHolder.textViewMain.setText(Integer.toString(challengeDetailItem.getPoints()));
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            int imageHeight = screenWidth/3;
            challengeDetailViewHolder.imageView.getLayoutParams().height = imageHeight;
            if (challengeDetailItem.getImageLink() != null && !challengeDetailItem.getImageLink().isEmpty()) {
                Picasso.with(mContext).load(challengeDetailItem.getImageLink()).fit()
                        .into(challengeDetailViewHolder.imageView);
            }
        } else if (viewType == HEADER_TYPE) {
            challengeDetailViewHolder.textViewMain.setText(challengeDetailItem.getText());
        }
    }

    /**
     * Plain selection comes from a tapped photo tile and id is its list position; when offline, a
     * toast is shown and nothing is sent.
     */
    @Override
    public void onAdapterItemSelected(int id) {
        if (Helper.isOffline(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.internet_required),
                    Toast.LENGTH_SHORT).show();
        } else {
            ChallengeDetailItem item = challengeDetailItems.get(id);
            // 3: open the photo in full screen
            mListener.onFragmentAdapterCommunication(ChallengeDetailFragment.OPEN_PHOTO_ACTION, item);
        }
    }
    /**
     * The extra is the action string from the view holder: makePhoto maps to MAKE_PHOTO_ACTION and
     * openUser to OPEN_USER_ACTION, both sent with the info row item, and any other string is
     * ignored.
     */
    @Override
    public void onAdapterItemSelected(int id, Object extra) {
        if (Helper.isOffline(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.internet_required),
                    Toast.LENGTH_SHORT).show();
        } else {
            ChallengeDetailItem item = challengeDetailItems.get(id);
            String action = (String) extra;
            if(action.equalsIgnoreCase("makePhoto")){
                mListener.onFragmentAdapterCommunication(ChallengeDetailFragment.MAKE_PHOTO_ACTION, item);
            }else if(action.equalsIgnoreCase("openUser")){
                mListener.onFragmentAdapterCommunication(ChallengeDetailFragment.OPEN_USER_ACTION, item);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return challengeDetailItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return challengeDetailItems.size();
    }

    /**
     * Looks up only the views its row type uses and sets the regular font on their texts, leaving
     * unused fields null. Header rows get no click listener, photo rows are clickable as a whole,
     * and the info row reacts to its photo button and author name.
     */
    protected static class ChallengeDetailViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        ImageView imageView;
        TextView textViewMain, textViewTime, textViewPhotoCount, textViewDescription, textViewName;
        ImageView imageViewType, imageViewButton, imageViewTime;
        final AdapterItemSelected mListener;
        
        ChallengeDetailViewHolder(Context context, AdapterItemSelected listener, View view, int type) {
            super(view);
            mListener = listener;
            if (type == HEADER_TYPE) {
                textViewMain = ((TextView) view.findViewById(R.id.challenge_detail_text));
                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));
            } else if (type == PHOTO_TYPE){
                imageView = ((ImageView) view.findViewById(R.id.challenge_detail_image));
                textViewMain = ((TextView) view.findViewById(R.id.challenge_detail_text));
                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));
                view.setOnClickListener(this);
            } else if(type == INFO_TYPE){
                imageView = ((ImageView) view.findViewById(R.id.challenge_detail_image));
                imageViewType = ((ImageView) view.findViewById(R.id.challenge_detail_type));
                imageViewButton = ((ImageView) view.findViewById(R.id.challenge_detail_photo));
                imageViewTime = ((ImageView) view.findViewById(R.id.challenge_time_image));
                textViewMain = ((TextView) view.findViewById(R.id.challenge_detail_text));
                textViewTime = ((TextView) view.findViewById(R.id.challenge_time_text));
                textViewPhotoCount = ((TextView) view.findViewById(R.id.challenge_detail_count));
                textViewDescription = ((TextView) view.findViewById(R.id.challenge_detail_description));
                textViewName = ((TextView) view.findViewById(R.id.challenge_detail_name));
                textViewMain.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewTime.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewPhotoCount.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewDescription.setTypeface(Helper.getRegularFont(context.getResources()));
                textViewName.setTypeface(Helper.getRegularFont(context.getResources()));
                imageViewButton.setOnClickListener(this);
                textViewName.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Branches on the clicked view's ID: the photo button sends makePhoto, the name sends
            // openUser, and any other view, which is a whole photo tile, sends a plain selection
            // with the row's adapter position.
            if (v.getId() == R.id.challenge_detail_photo) {
                mListener.onAdapterItemSelected(getAdapterPosition(), "makePhoto");
            } else  if(v.getId() == R.id.challenge_detail_name){
                mListener.onAdapterItemSelected(getAdapterPosition(), "openUser");
            }else {
                mListener.onAdapterItemSelected(getAdapterPosition());
            }
        }
    }

}
