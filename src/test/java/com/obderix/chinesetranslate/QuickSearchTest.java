/*
 * Drives the floating quick-search feature under Robolectric. A switch on the main screen starts
 * SearchService, which adds its windows through the window manager. The tests find those windows
 * by comparing the shadow window manager's view list against a snapshot taken just before the
 * service starts, so startBubble must run before added() is used. The click helpers drain the main
 * looper so that posted work has run before each assertion. Every test begins with history and
 * favourites emptied and English to Vietnamese as the language pair.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.realm.RealmWordHelper;
import com.obderix.chinesetranslate.service.SearchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QuickSearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored history and favourites the windows write, so assertions see what a
     * click saved; setUp empties both before each test.
     */
    private final RealmWordHelper words = new RealmWordHelper(app);
    /** The windows shown before the service started. */
    private List<View> before;

    @Before
    public void setUp() {
        TestSupport.startClean();
        words.deleteAllHistory();
        words.deleteAllFavorite();
        // Fixes the pair to en and vi; the favourite key "good day|en_vi" and the vi prefixes
        // asserted later depend on it.
        Util.saveToPrefs(app, "KEY_WORD_FROM", "en");
        Util.saveToPrefs(app, "KEY_WORD_TO", "vi");
    }

    private List<View> windows() {
        // The ArrayList constructor copies the shadow's list, so the removeAll in added() never
        // changes the window manager's own record.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
    }

    /** The windows the service added, in the order they came. */
    private List<View> added() {
        // Without draining the looper first, windows added by posted work would be missing from
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windows();
        // Drops everything present before the service ran, including the main activity's window;
        // before is null until startBubble runs, and removeAll(null) throws.
        views.removeAll(before);
        return views;
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    private static void click(View window, int id) {
        window.findViewById(id).performClick();
        // Runs the work the click posted before the caller checks state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event goes straight to
        // this view without hit testing, so x and y are what the view's own listener receives.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Turns the bubble on from the main screen and starts the service as Android would. */
    private ServiceController<SearchService> startBubble() {
        // With the permission granted up front, the switch starts the service directly instead of
        // asking for it, as in the first test.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.sw_quick_search).performClick();
        // The switch also finishes the main screen, which confirms the granted path was taken.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SearchService.class.getName(), intent.getComponent().getClassName());
        // Taken after the main activity's window exists but before the service runs, so added()
        // returns only service windows.
        before = windows();
        // startCommand(0, 1) passes no flags and start id 1, using the exact intent the activity
        // sent.
        return Robolectric.buildService(SearchService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void withoutTheOverlayPermissionTheSwitchAsksForItFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.sw_quick_search).performClick();
        // Without the permission, the screen stays open, asks for the overlay settings for a
        // result and starts no service.
        assertFalse(main.isFinishing());
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The service starts even though the result is RESULT_CANCELED, so the now-granted
        // permission decides, not the result code.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SearchService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bubbleOpensTheSearchWindowWithResultsAndTrashEndsIt() {
        ServiceController<SearchService> service = startBubble();
        View bubble = added().get(0);
        bubble.performClick();
        // The bubble click adds two windows after the bubble and hides it; index 2 holds the query
        // field.
        assertEquals(3, added().size());
        assertEquals(View.GONE, bubble.getVisibility());
        View window = added().get(2);

        ((SearchView) window.findViewById(R.id.searchViewService)).setQuery("good day", true);
        // Submitting the query starts three lookups; waitFor polls until all three result cards
        // show.
        TestSupport.waitFor(() -> window.findViewById(R.id.card_view_result_google).getVisibility() == View.VISIBLE
                && window.findViewById(R.id.card_view_result_yandex).getVisibility() == View.VISIBLE
                && window.findViewById(R.id.card_view_result_glosbe).getVisibility() == View.VISIBLE);
        // Google's card must match exactly and Yandex's only by its vi prefix; the query also
        // becomes history entry 0.
        assertEquals("[vi] day good", text(window, R.id.tv_result_google));
        assertTrue(text(window, R.id.tv_result_yandex).startsWith("vi: "));
        assertEquals("good day", words.getHistory().get(0).getWord());

        // The same button toggles, so a second click removes the favourite that the first one
        // added.
        click(window, R.id.layout_widget_fav);
        assertTrue(words.checkExistsFavorite("good day|en_vi"));
        click(window, R.id.layout_widget_fav);
        assertFalse(words.checkExistsFavorite("good day|en_vi"));

        touch(window, MotionEvent.ACTION_OUTSIDE, 0, 0);
        // A touch outside closes the search window, leaving only the bubble, which shows again.
        assertEquals(1, added().size());
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // Dragged onto the trash at the bottom centre, the bubble ends the service.
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        float trashX = metrics.widthPixels / 2f;
        // The trash sits at the horizontal centre, 64dp above the bottom; for example, at density
        // 2 on a 1280px-high screen, y is 1280 - 128 = 1152.
        float trashY = metrics.heightPixels - 64 * metrics.density;
        // Starting mid-height, away from the trash, makes the move a real drag onto it.
        touch(bubble, MotionEvent.ACTION_DOWN, 0, metrics.heightPixels / 2f);
        touch(bubble, MotionEvent.ACTION_MOVE, trashX, trashY);
        touch(bubble, MotionEvent.ACTION_UP, trashX, trashY);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service only stops itself, so the test drives destroy, after which no service window
        // remains.
        service.destroy();
        assertTrue(added().isEmpty());
    }

    @Test
    public void windowPickersSwapOpenTheAppAndSearchAHandedOverWord() {
        SharedPreferencesControl.setWordService(app, "apple");
        // A word handed over through preferences, with the open flag set, makes the service open
        // the search window at start and search that word.
        SharedPreferencesControl.setOpenSearchWindows(app, true);
        startBubble();
        // Here no bubble click opened the window, so it is index 1.
        View window = added().get(1);
        TestSupport.waitFor(() -> !text(window, R.id.tv_result_google).isEmpty());
        // The handed-over word reaches the translate request as the q parameter.
        assertTrue(StubServer.lastRequest("translate.googleapis.com").endsWith("q=apple"));
        // The open flag is consumed, and the handed-over word is not added to history.
        assertFalse(SharedPreferencesControl.isOpenSearchWindows(app));
        assertTrue(words.getHistory().isEmpty());
        // kept as a favourite, the handed-over word keeps its translation
        click(window, R.id.layout_widget_fav);
        // The favourite stores the Google translation the window shows.
        assertEquals(text(window, R.id.tv_result_google), words.getFavorite().get(0).getGoogleTranslate());

        // The app's own language holds the source side (the default), so only the target is picked.
        click(window, R.id.layout_icon_widget_input);
        assertEquals(app.getString(R.string.string_show_only_language), ShadowToast.getTextOfLatestToast());
        click(window, R.id.layout_icon_widget_output);
        View popup = null;
        for (View view : added()) {
            // The language popup is the added window that holds rv_flag; the loop keeps the last
            // such window.
            popup = view.findViewById(R.id.rv_flag) != null ? view : popup;
        }
        RecyclerView list = popup.findViewById(R.id.rv_flag);
        // Adapter position 1 is expected to be Chinese, code zh; picking it saves the target,
        // relabels the window and removes the popup.
        click(list.findViewHolderForAdapterPosition(1).itemView, R.id.item_flag);
        assertEquals("zh", Util.getLanguageCodeTo(app));
        assertEquals("Chinese", text(window, R.id.tv_widget_name_output));
        assertFalse(windows().contains(popup));

        click(window, R.id.layout_widget_btn_exchange);
        // Exchange swaps the pair to zh and en and stores 2 as the English-side value.
        assertEquals("zh en", Util.getLanguageCodeFrom(app) + " " + Util.getLanguageCodeTo(app));
        assertEquals("Chinese", text(window, R.id.tv_widget_name_input));
        assertEquals(2, SharedPreferencesControl.getLanguageEnIsUsing(app));

        click(window, R.id.layoutWidgetSetting);
        // The settings button opens MainActivity and removes the search window.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(added().contains(window));

        // reopened from the bubble, the window does not search the handed-over word again
        View bubble = added().get(0);
        bubble.performClick();
        // Reopened from the bubble, the new window sits at index 2 and its progress bar stays
        // gone.
        assertEquals(View.GONE, added().get(2).findViewById(R.id.pb_dictionary_search).getVisibility());
    }
}
