package com.obderix.chinesetranslate.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;

/**
 * About screen: app name and version, with feedback, share and rate actions.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.about_title);
        }

        TextView tvVersion = findViewById(R.id.tv_about_version);
        tvVersion.setText(getString(R.string.about_version, getVersionName()));

        findViewById(R.id.btn_about_feedback).setOnClickListener(view ->
                Util.sendFeedback(this, getString(R.string.app_name)));
        findViewById(R.id.btn_about_share).setOnClickListener(view ->
                Util.share(this, getString(R.string.app_name), getString(R.string.about_share_description)));
        findViewById(R.id.btn_about_rate).setOnClickListener(view ->
                Util.gotoAppMarket(this, getPackageName()));
    }

    /**
     * Empty when the package information cannot be read or carries no version name.
     */
    private String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
