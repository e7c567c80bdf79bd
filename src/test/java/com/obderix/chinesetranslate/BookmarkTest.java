/*
 * Checks the bookmark screen against a real RealmWordHelper store. Words are saved straight into
 * the store, the screen is opened, and rows are read and clicked through the RecyclerView of the
 * favourite or history fragment. The first test follows the round trip from the main menu into the
 * lists and back with a chosen word; the second works the delete mode of each list and checks the
 * store afterwards. The main looper is idled after clicks so fragment and adapter updates land
 * before rows are looked up.
 */
package com.obderix.chinesetranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obderix.chinesetranslate.activity.BookmarkActivity;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.common.Util;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.fragment.FragmentFavorite;
import com.obderix.chinesetranslate.fragment.FragmentHistory;
import com.obderix.chinesetranslate.realm.RealmWordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RealmWordHelper store;

    @Before
    public void setUp() {
        TestSupport.enableClicks();
        // Both lists are emptied first, so a row position in a test points only at words that test
        // saved.
        store = new RealmWordHelper(context);
        store.deleteAllHistory();
        store.deleteAllFavorite();
    }

    /**
     * Builds a model with the given text, Google answer and pair, a third answer of "y " plus the
     * text, and four empty fields; the store then keys it as text|pair, e.g. "hello|en_vi".
     */
    private static TranslateModel word(String text, String google, String languageType) {
        return new TranslateModel(text, google, "y " + text, "", "", "", "", languageType);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the fragments attached to the activity and fails with the type's simple name when none
     * matches.
     */
    private static View list(BookmarkActivity bookmark, Class<? extends Fragment> type) {
        for (Fragment f : bookmark.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static View row(View list, int position) {
        // One helper serves both fragments by picking whichever list id the fragment's view holds.
        // The row must already be laid out, or the view holder is null and this throws.
        RecyclerView rv = list.findViewById(list.findViewById(R.id.rv_history) != null ? R.id.rv_history : R.id.rv_favorite);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_input_translate)).getText().toString();
    }

    @Test
    public void menuOpensBothListsAndATapReopensTheWord() {
        store.saveWordFavorite(word("hello", "xin chao", "en_vi"));
        store.saveWordHistory(word("ban", "table", "vi_en"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.itemfavorite);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The favourite menu item starts the bookmark screen for a result under request code 16;
        // the same intent then builds that screen.
        assertEquals(16, request.requestCode);

        BookmarkActivity bookmark = Robolectric.buildActivity(BookmarkActivity.class, request.intent).setup().get();
        idle();
        assertEquals("hello", rowText(list(bookmark, FragmentFavorite.class), 0));
        bookmark.findViewById(R.id.btn_tab_history).performClick();
        idle();
        View history = list(bookmark, FragmentHistory.class);
        assertEquals("ban", rowText(history, 0));
        row(history, 0).performClick();
        assertTrue(bookmark.isFinishing());
        // A tapped history row closes the bookmark screen with result code 17.
        assertEquals(17, shadowOf(bookmark).getResultCode());

        // Robolectric does not pass the result back by itself, so it is handed to the main screen
        // here; the saved pair "vi_en" then sets the source to vi and the target to en.
        shadowOf(main).receiveResult(request.intent, 17, shadowOf(bookmark).getResultIntent());
        idle();
        assertEquals("ban", ((TextView) main.findViewById(R.id.edit_input_search)).getText().toString());
        // The word's Google answer, "table", shows in tv_result_yandex.
        assertEquals("table", ((TextView) main.findViewById(R.id.tv_result_yandex)).getText().toString());
        assertEquals("vi", Util.getLanguageCodeFrom(context));
        assertEquals("en", Util.getLanguageCodeTo(context));
    }

    @Test
    public void deleteModeSelectsAndDeletesRowsFromTheStore() {
        for (String w : new String[]{"one", "two", "three"}) {
            store.saveWordHistory(word(w, w, "en_vi"));
        }
        store.saveWordFavorite(word("star", "sao", "en_vi"));
        store.saveWordFavorite(word("moon", "trang", "en_vi"));
        BookmarkActivity bookmark = Robolectric.buildActivity(BookmarkActivity.class).setup().get();

        // favourites: the edit action enters delete mode; delete the checked row only
        shadowOf(bookmark).clickMenuItem(R.id.item_edit_bookmark);
        idle();
        View favorites = list(bookmark, FragmentFavorite.class);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.ln_delete).getVisibility());
        // Read before deleting, since the remaining rows move up once it is gone.
        String first = rowText(favorites, 0);
        row(favorites, 0).findViewById(R.id.cb_selected).performClick();
        // in delete mode a long press selects nothing: the unchecked row stays
        row(favorites, 1).performLongClick();
        favorites.findViewById(R.id.btn_delete).performClick();
        idle();
        // Of the two favourites only the checked one is gone; the long-pressed one stays.
        assertEquals(1, store.getFavorite().size());
        assertFalse(store.checkExistsFavorite(first + "|en_vi"));

        // history: a long press enters delete mode; trash one row, then select all and delete
        bookmark.findViewById(R.id.btn_tab_history).performClick();
        idle();
        View history = list(bookmark, FragmentHistory.class);
        row(history, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.ln_delete).getVisibility());
        assertEquals(View.VISIBLE, row(history, 1).findViewById(R.id.cb_selected).getVisibility());
        String trashed = rowText(history, 1);
        // The trash icon deletes its row at once, without the delete button, taking history from
        // three words to two.
        row(history, 1).findViewById(R.id.iv_trash).performClick();
        idle();
        assertEquals(2, store.getHistory().size());
        assertEquals(null, store.searchHistories(trashed + "|en_vi"));

        // Select all followed by delete empties history, and the list's empty view then shows.
        history.findViewById(R.id.btn_select_all).performClick();
        idle();
        history.findViewById(R.id.btn_delete).performClick();
        idle();
        assertEquals(0, store.getHistory().size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_resources).getVisibility());
    }
}
