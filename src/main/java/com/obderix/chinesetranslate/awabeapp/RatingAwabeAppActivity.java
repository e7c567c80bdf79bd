package com.obderix.chinesetranslate.awabeapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;

/**
 * Asks the user to rate this app: "rate" opens its store page and stops further prompts,
 * "later" only closes.
 */
public class RatingAwabeAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rating_awabe);
        getWindow().setLayout(Util.getSreenWidth(this, 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.tv_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferenceControl.setRatedApp(RatingAwabeAppActivity.this, true);
                Util.gotoAppMarket(RatingAwabeAppActivity.this, getPackageName());
                finish();
            }
        });
        findViewById(R.id.tv_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
