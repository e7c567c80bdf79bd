/*
 * Shows the translation history in a list and handles selecting and removing entries.
 * HistoryPresenter loads and deletes entries and answers through the HistoryView callbacks. The
 * Adapter sends clicks, long clicks, check changes and deletions back through the item interfaces
 * this class implements. A long click enters edit mode with a delete bar, and tapping an entry
 * returns it as a result to the host activity, which then finishes.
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
import com.obderix.chinesetranslate.mvp.presenter.HistoryPresenter;
import com.obderix.chinesetranslate.mvp.view.HistoryView;

import java.util.ArrayList;
import java.util.List;

public class FragmentHistory extends BaseFragment implements OnLongClickItem, OnCheckedItem, OnClickItem,
        OnDelete, HistoryView {

    @BindView(R.id.rv_history)
    RecyclerView rvWordHis;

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
     * Set only by newInstance, not through the arguments bundle, so an instance from the
     * no-argument constructor has it null; setOnLongClick checks for that.
     */
    private OnChangeTitle listener;
    private Adapter adapterHis;
    private HistoryPresenter historyPresenter;
    private LinearLayoutManager mLayoutManager;

    public FragmentHistory() {
    }

    public static FragmentHistory newInstance(OnChangeTitle listener) {
        FragmentHistory fragmentHistory = new FragmentHistory();
        fragmentHistory.listener = listener;
        return fragmentHistory;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this is set by the time setup builds the Adapter.
        context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        // Must run before setup, which uses the bound views.
        ButterKnife.bind(this, view);
        setup();
        return view;
    }

    private void setup() {
        historyPresenter = new HistoryPresenter(getActivity(), this);
        rvWordHis.setHasFixedSize(true);

        rvWordHis.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Starts with an empty list that getHistoryComplete fills later; the fragment serves as
        // all of the adapter's listeners.
        adapterHis = new Adapter(context, this, new ArrayList<TranslateModel>(),
                this,
                this,
                this);

        rvWordHis.setAdapter(adapterHis);
        // This manager replaces the vertical one set just above and is the one the list uses.
        mLayoutManager = new LinearLayoutManager(getActivity());
        rvWordHis.setLayoutManager(mLayoutManager);

        // Called after the adapter exists so the result callbacks can fill it.
        historyPresenter.getHistory();
    }

    public void refresh() {
        if (adapterHis != null) {
            adapterHis.refresh();
        }
    }

    public void toInitListHistory() {
        if (adapterHis != null) {
            adapterHis.toInit();
        }
    }

    /**
     * After showViewDelete this forces Select all visible, so it appears beside Delete even when
     * Delete was turned on, and it is shown even with no adapter.
     */
    @Override
    public void setOnLongClick() {
        if (adapterHis != null) {
            adapterHis.refresh();
            showViewDelete();
        }
        if (listener != null) {
            listener.setTitleDoneEdit();
        }
        btnSelectAll.setVisibility(View.VISIBLE);
    }

    /**
     * All selected shows only Delete; otherwise (false, false) shows both buttons and (false,
     * true) hides Delete and centers Select all.
     */
    @Override
    public void setCheckedClick(boolean isSelectAll, boolean isHideTextDelete) {
        if (isSelectAll) {
            btnDelete.setVisibility(View.VISIBLE);
            btnSelectAll.setVisibility(View.GONE);
        } else {
            if (!isHideTextDelete) {
                btnDelete.setVisibility(View.VISIBLE);
                btnSelectAll.setVisibility(View.VISIBLE);
            } else {
                btnSelectAll.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnSelectAll.setGravity(Gravity.CENTER);
            }
        }

    }

    @OnClick(R.id.btn_select_all)
    void selectAll() {
        if (adapterHis != null) {
            adapterHis.setAllChecked();
        }
        btnDelete.setVisibility(View.VISIBLE);
        btnSelectAll.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_delete)
    void delete() {
        if (adapterHis != null) {
            adapterHis.deleteTranslates();
            // The list size after removal picks between the placeholder and the list.
            if (adapterHis.getData().size() <= 0) {
                noData.setVisibility(View.VISIBLE);
                viewData.setVisibility(View.GONE);
            } else {
                noData.setVisibility(View.GONE);
                viewData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * notHideTextDelete returning false turns Delete on; true, or no adapter, hides Delete and
     * centers Select all.
     */
    public void showViewDelete() {
        lnDelete.setVisibility(View.VISIBLE);
        if (adapterHis != null && !adapterHis.notHideTextDelete()) {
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
        // TranslateModel must be Parcelable for this cast; the caller gets it under WORDOBJECT
        // with result code Def.RESULT_BOOKMARK.
        intentDetailWord.putExtra("WORDOBJECT", (Parcelable) translateModel);
        getActivity().setResult(Def.RESULT_BOOKMARK, intentDetailWord);
        getActivity().finish();
    }

    @Override
    public void setOnDeleteWord(String id) {
        if (historyPresenter != null) {
            historyPresenter.deleteWordHistory(id);
        }
    }

    @Override
    public void deleteHistoryComplete(boolean isDeleted) {
        // isDeleted is ignored; only the adapter's remaining size matters, and a null adapter
        // shows the list.
        if (adapterHis != null && adapterHis.getData().size() <= 0) {
            noData.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getHistoryComplete(List<TranslateModel> words) {
        // An empty result leaves the adapter's rows unchanged and shows only the placeholder.
        if (words.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
            if (adapterHis != null) {
                adapterHis.setDataNotifyChange(words);
            }
        }
    }

    @Override
    public void getHistoryError() {
        // On error, any rows the adapter already holds stay visible.
        if (adapterHis != null && adapterHis.getData().size() <= 0) {
            noData.setVisibility(View.VISIBLE);
            viewData.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            viewData.setVisibility(View.VISIBLE);
        }
    }
}
