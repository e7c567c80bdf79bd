/*
 * Lists promoted apps loaded in the background. onCreate starts AwabeAppController with message id
 * 0 on the thread pool; the controller posts its WebserviceMess to the handler, which runs on the
 * main thread and installs a new AwabeAppAdapter over the returned list. The static imageloader
 * set up here is read directly by AwabeAppAdapter to load remote icons.
 */
package com.obderix.chinesetranslate.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

public class AwabeAppActivity  extends  Activity{
	AwabeAppAdapter adapter;
	/**
	 * Static so AwabeAppAdapter can reach it without a reference to this activity; set only by
	 * initImageLoader.
	 */
	public static ImageLoader imageloader;
	ListView list;
	ArrayList<AppEntry> lstapp;
	AppEntry entry = new AppEntry();
    /**
     * Receives the controller's result as msg.obj; a null result leaves the list empty, and
     * getData is cast unchecked to ArrayList<AppEntry>.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
            	lstapp = (ArrayList<AppEntry>) ws.getData();
            	adapter = new AwabeAppAdapter(AwabeAppActivity.this, lstapp);
            	list.setAdapter(adapter);
            }
          
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Util.changeSystemStatusBar(R.color.colorPrimary,this);
    	setContentView(R.layout.activity_appawabe);
    	list = findViewById(R.id.list_app);
    	getData();
    	findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	// Called after the load is started, but the handler's message cannot be handled until
    	// onCreate returns on the main thread, so imageloader is set before the adapter first
    	// binds rows.
    	initImageLoader(this);
	}
    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        // Id 0 selects getListApp in AwabeAppController.doInBackground, and the reply message
        // carries the same id.
        reqMessage.setMessId(0);
        AwabeAppController controller = new AwabeAppController(this, handler, reqMessage);
        // Uses the thread pool rather than the default serial executor, so this load does not wait
        // behind other queued AsyncTasks.
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	/**
	 * Also re-initialises the singleton each time this activity is created; the settings match
	 * AdmodAwabeAppActivity.initImageLoader.
	 */
	public static void initImageLoader(Context context) {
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
