/*
 * Loads the picture from the intent's picture extra into the image view with Picasso and keeps the
 * url extra for the tap handler. A tap starts a view intent for that url, shows a toast when no
 * app can open it, and then finishes the activity.
 */
package com.taldatro.xselfie;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

        // Final so the click listener can capture it; it is read once, when the activity is
        // created.
        final String url = getIntent().getStringExtra("url");
        ImageView imageView = (ImageView) findViewById(R.id.popup_image);
        Picasso.with(this).load(getIntent().getStringExtra("picture")).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(PopupActivity.this, getString(R.string.application_not_found),
                            Toast.LENGTH_SHORT).show();
                }
                // Reached after either branch, so the popup closes whether the link opened or the
                // toast showed.
                finish();
            }
        });
    }
}
