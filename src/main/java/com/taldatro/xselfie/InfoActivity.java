package com.taldatro.xselfie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.taldatro.xselfie.adapters.InfoPagerAdapter;
import com.taldatro.xselfie.utils.Helper;

/**
 * The walkthrough shown while logged out: the info pages, and a button that goes on to
 * LoginActivity.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ViewPager pager = (ViewPager) findViewById(R.id.info_pager);
        pager.setAdapter(new InfoPagerAdapter(this));

        Button startButton = (Button) findViewById(R.id.info_start_button);
        startButton.setTypeface(Helper.getRegularFont(getResources()));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing keeps back navigation from returning to the walkthrough.
                finish();
            }
        });
    }
}
