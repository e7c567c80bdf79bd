/*
 * Shows the saved favorite translations in a list and handles selecting and removing them.
 * FavoritePresenter loads and deletes the data and answers through the FavoriteView callbacks. The
 * Adapter sends clicks, long clicks, check changes and deletions back through the four item
 * interfaces this class implements. A long click enters an edit mode that opens the delete bar,
 * and picking a word returns it as a result to the host activity, which then finishes.
 */
package com.obderix.chinesetranslate.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.activity.MainActivity;
import com.obderix.chinesetranslate.adapter.Adapter;
import com.obderix.chinesetranslate.common.Def;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.inf.OnChangeTitle;
import com.obderix.chinesetranslate.inf.OnCheckedItem;
import com.obderix.chinesetranslate.inf.OnClickItem;
import com.obderix.chinesetranslate.inf.OnDelete;
import com.obderix.chinesetranslate.inf.OnLongClickItem;
import com.obderix.chinesetranslate.mvp.presenter.FavoritePresenter;
import com.obderix.chinesetranslate.mvp.view.FavoriteView;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavorite extends BaseFragment implements OnLongClickItem, OnCheckedItem, OnClickItem,
        OnDelete, FavoriteView {

    @BindView(R.id.rv_favorite)
    RecyclerView rvWordFavorite;

    @BindView(R.id.no_resources)
    RelativeLayout noData;

    @BindView(R.id.view_data)
    LinearLayout viewData;

    @BindView(R.id.ln_delete)
    LinearLayout lnDelete;

    @BindView(R.id.btn_delete)
    Button btnDelete;

    @BindView(R.id.btn_select_all)
    Button btnSelectAll;

    private Context context;
    /**
     * Set only by newInstance and not kept in the arguments bundle, so an instance built through
     * the no-argument constructor has it null; setOnLongClick checks for that.
     */
    private OnChangeTitle listener;
    private Adapter adaterFav;
    private LinearLayoutManager mLayoutManager;
    private List<TranslateModel> listWords = new ArrayList<>();
    private FavoritePresenter favoritePresenter;

    public FragmentFavorite() {
    }

    public static FragmentFavorite newInstance(OnChangeTitle listener) {
        FragmentFavorite fragmentFavorite = new FragmentFavorite();
        fragmentFavorite.listener = listener;
        return fragmentFavorite;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here because onCreate runs before onCreateView, so setup can pass it to the
        // Adapter.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);
        // Binding has to come before setup, which uses the bound RecyclerView.
        ButterKnife.bind(this, view);
        setup();

        return view;
    }

    private void setup() {
        favoritePresenter = new FavoritePresenter(getActivity(), this);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rvWordFavorite.setHasFixedSize(true);

        // use a linear layout manager
        rvWordFavorite.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty and gets its rows later in getFavoriteComplete; the fragment is
        // passed four times because it is each of the adapter's callback listeners.
        adaterFav = new Adapter(context, this, new ArrayList<TranslateModel>(),
                this,
                this,
                this);
        rvWordFavorite.setAdapter(adaterFav);
        // This manager replaces the vertical one set above, so it is the one the list uses.
        mLayoutManager = new LinearLayoutManager(getActivity());
        rvWordFavorite.setLayoutManager(mLayoutManager);
        // Called last so that the result callbacks find an adapter to fill.
        favoritePresenter.getFavorite();
    }

    public void refresh() {
        if (adaterFav != null) {
            adaterFav.refresh();
        }
    }

    public void toInitListFavorite() {
        if (adaterFav != null) {
            adaterFav.toInit();
        }
    }

    /**
     * With everything selected only Delete shows; otherwise Delete is shown when isHideTextDelete
     * is false (Select all keeps its state), and when it is true Select all is shown centered and
     * Delete hidden, so (false, true) leaves a lone centered Select all.
     */
    @Override
    public void setCheckedClick(boolean isSelectAll, boolean isHideTextDelete) {
        if (isSelectAll) {
            btnDelete.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.GONE);
        } else {
            if (!isHideTextDelete) {
                btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnSelectAll.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnSelectAll.setGravity(Gravity.CENTER);
            }
        }

    }

    /**
     * Redraws the rows and opens the delete bar, then asks the listener to switch the title; with
     * no adapter the bar stays closed but the title still changes.
     */
    @Override
    public void setOnLongClick() {
        if (adaterFav != null) {
            adaterFav.refresh();
            showViewDelete();
        }
        if (listener != null) {
            listener.setTitleDoneEdit();
        }
    }

    @OnClick(R.id.btn_select_all)
    void selectAll() {
        if (adaterFav != null) {
            adaterFav.setAllChecked();
        }
        btnDelete.setVisibility(View.VISIBLE);
        btnSelectAll.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_delete)
    void delete() {
        if (adaterFav != null) {
            adaterFav.deleteTranslates();
            // The adapter's list after removal decides whether the placeholder or the list is
            // shown.
            if (adaterFav.getData().size() <= 0) {
                noData.setVisibility(View.VISIBLE);
                viewData.setVisibility(View.GONE);
            } else {
                noData.setVisibility(View.GONE);
                viewData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When notHideTextDelete returns false only Delete is turned on; otherwise, and also with no
     * adapter, Delete is hidden and Select all is shown centered.
     */
    public void showViewDelete() {
        lnDelete.setVisibility(View.VISIBLE);
        if (adaterFav != null && !adaterFav.notHideTextDelete()) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
            btnSelectAll.setVisibility(View.VISIBLE);
            btnSelectAll.setGravity(Gravity.CENTER);
        }

    }

    public void hideViewDelete() {
        lnDelete.setVisibility(View.GONE);
    }

    @Override
    public void showTranslate(TranslateModel translateModel) {
        Intent intentDetailWord = new Intent(getActivity(), MainActivity.class);
        // The cast needs TranslateModel to be Parcelable or it throws ClassCastException; the
        // caller reads the word under WORDOBJECT with result code Def.RESULT_BOOKMARK.
        intentDetailWord.putExtra("WORDOBJECT", (Parcelable) translateModel);
        getActivity().setResult(Def.RESULT_BOOKMARK, intentDetailWord);
        getActivity().finish();
    }

    @Override
    public void setOnDeleteWord(String id) {
        if (favoritePresenter != null) {
            favoritePresenter.deleteWordFavoriteById(id);
        }
    }

    @Override
    public void deleteFavoriteComplete(boolean isDeleted) {
        // isDeleted is not read: the adapter's current size picks the view, and a null adapter
        // falls to the branch that shows the list.
        if (adaterFav != null && adaterFav.getData().size() <= 0) {
            noData.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getFavoriteComplete(List<TranslateModel> favorites) {
        // An empty result shows the placeholder and leaves the adapter's rows as they were.
        if (favorites.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
            if (adaterFav != null) {
                adaterFav.setDataNotifyChange(favorites);
            }
        }
    }

    @Override
    public void getFavoriteError() {
        // A failed load keeps any rows the adapter already holds on screen.
        if (adaterFav != null && adaterFav.getData().size() <= 0) {
            noData.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
        }
    }
}
