package com.taldatro.xselfie;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

/**
 * Shows the popup picture sent for this user. A tap on the picture opens its url and closes the
 * popup.
 */
public class PopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        // Both extras are set by DiscoverFragment, and either may be an empty string.
        Bundle extras = getIntent().getExtras();
        String picture = null;
        String url = "";
        if (extras != null) {
            picture = extras.getString("picture");
            url = extras.getString("url", "");
        }
        final String link = url;

        ImageView imageView = (ImageView) findViewById(R.id.popup_image);
        // Picasso refuses an empty path, so an empty picture leaves the view blank.
        if (!TextUtils.isEmpty(picture)) {
            Picasso.with(this).load(picture).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(PopupActivity.this, getString(R.string.application_not_found),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }
}
