/*
 * Supplies a fixed set of walkthrough pages to a ViewPager, each a foreground image over a
 * background image, both loaded from drawables named by page number. instantiateItem inflates a
 * page, adds it to the container and returns the view itself as the page key. isViewFromObject and
 * destroyItem rely on that key being the view.
 */
package com.taldatro.xselfie.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.taldatro.xselfie.R;
import com.squareup.picasso.Picasso;

public class InfoPagerAdapter extends PagerAdapter {

    private static final double HEIGHT_RATIO = 0.428125;

    private static final int INFO_COUNT = 3;

    private Context mContext;

    public InfoPagerAdapter(Context context) {
        if (context != null) {
            mContext = context;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.info_layout, container, false);

        ImageView background = (ImageView) v.findViewById(R.id.info_background);

        ImageView image = (ImageView) v.findViewById(R.id.info_image);

        // Image height is the width left after padding on both sides times HEIGHT_RATIO, rounded
        // up: a 1080 px screen with 20 px padding gives 1040 × 0.428125 = 445.25, so 446 px.
        int imageWidth = mContext.getResources().getDisplayMetrics().widthPixels -
                (mContext.getResources().getDimensionPixelSize(R.dimen.info_image_padding) * 2);

        image.getLayoutParams().height = (int) Math.ceil(imageWidth * HEIGHT_RATIO);

        // Positions 0 to 2 map to info_walkthrough1 to info_walkthrough3; the background uses the
        // same name with "_bg" appended.
        String resourceBase = String.format("info_walkthrough%d", position + 1);

        int imageId = mContext.getResources()
                .getIdentifier(resourceBase, "drawable", mContext.getPackageName());
        // getIdentifier returns 0 for a missing drawable; the page then shows a toast and leaves
        // that image empty.
        if (imageId != 0) {
            Picasso.with(mContext)
                    .load(imageId)
                    .fit()
                    .into(image);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.info_image_load_error), Toast.LENGTH_SHORT)
                    .show();
        }

        int backgroundId = mContext.getResources()
                .getIdentifier(String.format("%s_bg", resourceBase), "drawable", mContext.getPackageName());

        if (backgroundId != 0) {
            Picasso.with(mContext)
                    .load(backgroundId)
                    .fit()
                    .into(background);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.info_image_load_error), Toast.LENGTH_SHORT)
                    .show();
        }

        container.addView(v, 0);

        return v;
    }

    @Override
    public int getCount() {
        return INFO_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
