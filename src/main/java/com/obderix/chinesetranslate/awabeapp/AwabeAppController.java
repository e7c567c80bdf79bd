/*
 * AsyncTask that performs the job chosen by the request's message id off the main thread and posts
 * the resulting WebserviceMess to the caller's Handler, with that id as Message.what. Id 0 copies
 * the bundled database from assets when needed and then reads the app list from it; id 1 only does
 * the copy; any other id returns a blank WebserviceMess. An optional progress dialog, configured
 * through setProgressBar before execute, is shown in onPreExecute and dismissed when the task
 * finishes or is cancelled.
 */
package com.obderix.chinesetranslate.awabeapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.common.UtilStorage;

import java.io.File;

public class AwabeAppController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "ServerDataController";

    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;
    private String progressTitle;
    private String progressContent;
    /**
     * Starts false in the constructor, so no dialog is shown unless setProgressBar is called.
     */
    private Boolean showProgressBar;
    private ProgressDialog progress = null;

    public AwabeAppController(Context context, Handler handler,
                               WebserviceMess reqMessage) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = reqMessage;
        showProgressBar = false;
        System.gc();
    }

    /**
     * Must be called before execute, because onPreExecute reads these fields once.
     */
    public void setProgressBar(String progressTile, String progressContent) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = progressContent;
    }

    /**
     * Same as the String overload, but the message text is looked up as a string resource on the
     * context.
     */
    public void setProgressBar(String progressTile, int progressContent) {
        showProgressBar = true;
        this.progressTitle = progressTile;
        this.progressContent = context.getString(progressContent);
    }

    @Override
    protected void onPreExecute() {
        try {
            // Built even when it will not be shown, so dismissDialog always has an instance to
            // work on.
            progress = new ProgressDialog(context);
        } catch (Exception e) {
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel the execution
                    AwabeAppController.this.cancel(true);
                    // Close dialog
                    dismissDialog();
                }
            });
        }
        super.onPreExecute();
    }

    /**
     * Callback from AsyncTask; a task cancelled from outside closes its dialog too.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    /**
     * Callback from AsyncTask
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A cancelled task sends nothing and leaves the dialog to onCancelled.
        if (!isCancelled()) {
            // Start to send message
            if (handler != null) {
                // The reply uses the request's id as what, so the caller's handler can tell which
                // job it is getting; obj holds the WebserviceMess from doInBackground.
                Message lResponseMess = handler.obtainMessage(reqMessage
                        .getMessId());
                lResponseMess.obj = result;
                lResponseMess.sendToTarget();
            }
            // Hide dialog
            dismissDialog();
        }
    }

    /**
     * Skips dismissing while the owning activity is finishing, and ignores any error from dismiss
     * itself.
     */
    private void dismissDialog() {
        if (progress != null) {
            if (context != null && context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing()) {
                    return;
                }
            }
            try {
                progress.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess resMessage = new WebserviceMess();

        // 0 and 1 are the only ids handled; for any other id the blank response created above is
        // returned.
        switch (reqMessage.getMessId()) {
            case 0:
                resMessage = getListApp();
                break;
            case 1:
                resMessage = homeCopyDB();
                break;
        }
        return resMessage;
    }

    private WebserviceMess getListApp() {
        // The copy's error code is dropped; the list is read from AwabeAppDB whether or not the
        // copy step found a folder.
        homeCopyDB();
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        // The activity's handler casts this data to ArrayList<AppEntry>.
        res.setData(new AwabeAppDB(context).getListApp());
        return res;
    }

    private WebserviceMess homeCopyDB() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        // 200 is returned when a folder was found, and 300 replaces it when UtilStorage returns
        // none.
        res.setErrorCode(200);
        // Passes "com.awabe", 2 * 1024 * 1024 = 2,097,152 bytes as the free-space argument, and
        // true.
        File cacheFolder = UtilStorage.getStorageDirByMinFreeSpace(context, "com.awabe", 2 * 1024 * 1024, true);
        if (cacheFolder == null) {
            res.setErrorCode(300);
        } else {
            String dataFolder = cacheFolder.getAbsolutePath();
            File dbawabeNew = new File(dataFolder, context.getString(R.string.sdcard_awabe_db_new));
            // Copies only when the file is absent, so later runs reuse the existing copy and never
            // refresh it from assets.
            if (!dbawabeNew.exists()) {
                Util.sleep(100);
                UtilStorage.copyFileOrDir(context.getAssets(), context, context.getString(R.string.sdcard_awabe_db_new), cacheFolder.getAbsolutePath());
            }
        }
        return res;
    }

}
