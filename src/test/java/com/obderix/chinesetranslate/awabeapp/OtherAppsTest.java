package com.obderix.chinesetranslate.awabeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.SplashActivity;
import com.obderix.chinesetranslate.TestSupport;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.UtilStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {
    private static final String HOST = "apps.awabe.example";

    @Before
    public void setUp() {
        TestSupport.startClean();
        DefAwabeApp.appList = null;
        // The loader is a process-wide singleton: drop one set up with an earlier test's screen.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    public static void install(String pkg) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void menuListsBundledAppsWithInstallOpenAndShare() throws Exception {
        install("com.awabe.translate");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.itemOtherApp);
        AwabeAppActivity screen = TestSupport.next(main);
        ListView list = screen.findViewById(R.id.list_app);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());

        View dict = list.getAdapter().getView(0, null, list);
        View translate = list.getAdapter().getView(1, null, list);
        View flash = list.getAdapter().getView(2, null, list);
        assertEquals("English Dictionary", ((TextView) dict.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("INSTALL", ((TextView) dict.findViewById(R.id.tv_install)).getText().toString());
        assertEquals("OPEN", ((TextView) translate.findViewById(R.id.tv_install)).getText().toString());

        dict.findViewById(R.id.tv_install).performClick();
        assertEquals("market://details?id=com.awabe.dictionary",
                shadowOf(screen).getNextStartedActivity().getDataString());
        translate.findViewById(R.id.tv_install).performClick();
        assertEquals("com.awabe.translate", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        dict.findViewById(R.id.btn_share).performClick();
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.awabe.dictionary"));

        ImageView dictIcon = dict.findViewById(R.id.img_icon_app);
        assertEquals(R.drawable.awabe_icon_dictionary, shadowOf(dictIcon.getDrawable()).getCreatedFromResId());
        // No drawable of that name: the icon link is loaded (the stand-in's icons are 24 px).
        ImageView flashIcon = flash.findViewById(R.id.img_icon_app);
        TestSupport.waitFor(() -> flashIcon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) flashIcon.getDrawable()).getBitmap().getWidth() == 24);
    }

    @Test
    public void aLoadCancelledWhileItsDialogShowsClosesTheDialog() {
        WebserviceMess request = new WebserviceMess();
        request.setMessId(0);
        AwabeAppController load = new AwabeAppController(Robolectric.setupActivity(Activity.class), null, request);
        load.setProgressBar("Other apps", "Loading");
        load.execute();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        load.cancel(true);
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void splashRefreshesAnExistingCopyWhenOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File db = new File(UtilStorage.getStorageDirByMinFreeSpace(context, "com.awabe", 2097152L, true),
                context.getString(R.string.sdcard_awabe_db_new));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(db.exists());

        Files.write(db.toPath(), "old".getBytes());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(0, StubServer.requestCount(HOST));

        Robolectric.buildActivity(SplashActivity.class).setup();
        byte[] asset = context.getAssets().open(context.getString(R.string.sdcard_awabe_db_new)).readAllBytes();
        TestSupport.waitFor(() -> Arrays.equals(asset, read(db)));
        assertEquals("/data/awabe_app_new.db", StubServer.lastRequest(HOST));

        // a download that breaks off keeps the copy there was (the length is asked first)
        Files.write(db.toPath(), "old".getBytes());
        StubServer.dropAfter(HOST, 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        CountDownLatch downloaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(downloaded::countDown);
        assertTrue(downloaded.await(15, TimeUnit.SECONDS));
        assertEquals("old", new String(read(db)));
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
