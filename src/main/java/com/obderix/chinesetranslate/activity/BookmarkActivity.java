package com.obderix.chinesetranslate.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.fragment.FragmentFavorite;
import com.obderix.chinesetranslate.fragment.FragmentHistory;
import com.obderix.chinesetranslate.inf.OnChangeTitle;

/**
 * Bookmarks: favourites and history as two tabs. The Edit action puts the shown list into delete
 * mode (as a long press does) and Done leaves it. A tapped word is returned to the caller by the
 * fragments themselves, with result code 17.
 */
public class BookmarkActivity extends AppCompatActivity implements OnChangeTitle {
    private static final String KEY_TAB = "KEY_TAB";
    private static final int TAB_FAVORITE = 0;
    private static final int TAB_HISTORY = 1;

    private FragmentFavorite fragmentFavorite;
    private FragmentHistory fragmentHistory;
    private Button btnTabFavorite;
    private Button btnTabHistory;
    private int currentTab = TAB_FAVORITE;
    private boolean isEditing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bookmark_title);
        }
        btnTabFavorite = findViewById(R.id.btn_tab_favorite);
        btnTabHistory = findViewById(R.id.btn_tab_history);
        btnTabFavorite.setOnClickListener(view -> selectTab(TAB_FAVORITE));
        btnTabHistory.setOnClickListener(view -> selectTab(TAB_HISTORY));

        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_TAB, TAB_FAVORITE);
        }
        // The fragments keep this activity as listener only in a field, so restored copies are
        // replaced by new ones that know it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            ft.remove(fragment);
        }
        fragmentFavorite = FragmentFavorite.newInstance(this);
        fragmentHistory = FragmentHistory.newInstance(this);
        ft.add(R.id.layout_bookmark_content, fragmentFavorite);
        ft.add(R.id.layout_bookmark_content, fragmentHistory);
        ft.commitNow();
        selectTab(currentTab);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, currentTab);
    }

    /**
     * Switching lists leaves delete mode first, so no hidden list stays in it.
     */
    private void selectTab(int tab) {
        if (isEditing) {
            endEdit();
        }
        currentTab = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tab == TAB_FAVORITE) {
            ft.show(fragmentFavorite).hide(fragmentHistory);
        } else {
            ft.show(fragmentHistory).hide(fragmentFavorite);
        }
        ft.commitNow();
        btnTabFavorite.setSelected(tab == TAB_FAVORITE);
        btnTabHistory.setSelected(tab == TAB_HISTORY);
        btnTabFavorite.setAlpha(tab == TAB_FAVORITE ? 1f : 0.5f);
        btnTabHistory.setAlpha(tab == TAB_HISTORY ? 1f : 0.5f);
    }

    /**
     * Called by a list that entered delete mode on a long press; the action turns into Done.
     */
    @Override
    public void setTitleDoneEdit() {
        isEditing = true;
        supportInvalidateOptionsMenu();
    }

    private void startEdit() {
        if (currentTab == TAB_FAVORITE) {
            fragmentFavorite.refresh();
            fragmentFavorite.showViewDelete();
        } else {
            fragmentHistory.refresh();
            fragmentHistory.showViewDelete();
        }
        setTitleDoneEdit();
    }

    private void endEdit() {
        fragmentFavorite.toInitListFavorite();
        fragmentHistory.toInitListHistory();
        if (fragmentFavorite.getView() != null) {
            fragmentFavorite.hideViewDelete();
        }
        if (fragmentHistory.getView() != null) {
            fragmentHistory.hideViewDelete();
        }
        isEditing = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bookmark, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemEdit = menu.findItem(R.id.item_edit_bookmark);
        if (itemEdit != null) {
            itemEdit.setTitle(isEditing ? R.string.bookmark_done : R.string.bookmark_edit);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_edit_bookmark:
                if (isEditing) {
                    endEdit();
                } else {
                    startEdit();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
