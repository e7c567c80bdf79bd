/*
 * Shows a dialog-sized promotion for a single app whose AppEntry arrives as a serializable intent
 * extra, and finishes at once when that extra is missing. Each showing increments a counter stored
 * under the app's package name in ReferenceControl, then builds the window, and at the end
 * increments a separate overall count. The icon comes from a bundled drawable when Util.getImageId
 * finds one, and otherwise is loaded from the entry's icon link through the image loader set up
 * here. Install opens the store page for the package and closes; Cancel only closes; Back and
 * touches outside the window do nothing.
 */
package com.obderix.chinesetranslate.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class AdmodAwabeAppActivity extends Activity {

    public static final String EXTRA_APP_ENTRY = "EXTRA_APP_ENTRY";
    ImageLoader imageloader;
    public static final int NUM_ADS_APP=1;
    ImageView imgIconApp;
    TextView tvAppName;
    TextView tvAppDes;
    /**
     * Replaced in onCreate by the intent extra; if that extra is null the activity finishes before
     * the field is used.
     */
    private AppEntry entry = new AppEntry();
    /**
     * Per-call options passed to displayImage: the generic app icon shows while loading and on
     * failure, with memory and disk caching on, which overrides the loader defaults set in
     * initImageLoader.
     */
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_android_app)
            .showImageOnLoading(R.drawable.ic_android_app).cacheOnDisk(true)
            .cacheInMemory(true).considerExifParams(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = (AppEntry) getIntent().getSerializableExtra(EXTRA_APP_ENTRY);

        if (entry == null) {
            finish();
            return;
        }
        // Read-then-write of the per-package count, so a package seen twice before goes from 2 to
        // 3; it runs before any layout, so the count rises even if the rest of onCreate fails.
        ReferenceControl.putIntValue(this, entry.getStrpackage(), ReferenceControl.getIntValue(this, entry.getStrpackage()) + 1);
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_admod_appawabe);
        getWindow().setLayout(Util.getSreenWidth(this, 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        // With onBackPressed empty as well, only the Cancel and Install buttons can close this
        // window.
        setFinishOnTouchOutside(false);

        imgIconApp = findViewById(R.id.img_icon_app);
        tvAppName = findViewById(R.id.tv_title);
        tvAppDes = findViewById(R.id.tv_des);

        tvAppName.setText(entry.getName());
        tvAppDes.setText(entry.getDes());
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.gotoAppMarket(AdmodAwabeAppActivity.this, entry.getStrpackage());
                finish();
            }
        });
        // Runs before the icon branch so that imageloader is already set when no bundled drawable
        // matches.
        initImageLoader(this);
        // A resource id of 0 means no bundled drawable has that icon name, so the remote icon link
        // is used instead.
        if (Util.getImageId(this, entry.getIcon()) != 0) {
            imgIconApp.setImageResource(Util.getImageId(this, entry.getIcon()));
        } else if (imageloader != null) {
            imageloader.displayImage(entry.getLinkIcon(), imgIconApp,
                    optionsImage);
        } else {
            imgIconApp.setImageResource(R.drawable.ic_android_app);
        }
        // A global total, separate from the per-package counter above: two showings of different
        // apps add 2 here but 1 to each package's counter.
        ReferenceControl.setNumAdsApp(this, ReferenceControl.getNumAdsApp(this) + 1);
    }


    /**
     * Empty body, so the system Back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Configures the ImageLoader singleton with the same settings as
     * AwabeAppActivity.initImageLoader: two threads just below normal priority, FIFO order, a 1 MB
     * (1024 * 1024 bytes) LRU memory cache, and defaults that fade in over 500 with disk caching
     * off.
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions display_options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(500))
                .delayBeforeLoading(50).cacheInMemory(true).cacheOnDisk(false)
                .considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888).handler(new Handler()).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(2).threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(1024 * 1024)).memoryCacheSize(1024 * 1024)
                .memoryCacheSizePercentage(13)
                .imageDownloader(new BaseImageDownloader(context)).defaultDisplayImageOptions(display_options).build();
        ImageLoader.getInstance().init(config);
        imageloader = ImageLoader.getInstance();
    }

}
