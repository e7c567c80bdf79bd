/*
 * Shows saved translations as rows and drives a multi-select delete mode. Each row's selection
 * lives in its model's delete flag, and isDeleteMode decides whether checkboxes and trash icons
 * show. A long press outside the mode flags the row and asks the host, through OnLongClickItem, to
 * enter the mode: refresh turns it on, and toInit turns it off and clears all flags. Checkbox taps
 * toggle one flag and report the selection state; deleteTranslates drops flagged rows and reports
 * each id to OnDelete. Deletions clear and refill the caller's list in place.
 */
package com.obderix.chinesetranslate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.entities.TranslateModel;
import com.obderix.chinesetranslate.inf.OnCheckedItem;
import com.obderix.chinesetranslate.inf.OnClickItem;
import com.obderix.chinesetranslate.inf.OnDelete;
import com.obderix.chinesetranslate.inf.OnLongClickItem;

import java.util.ArrayList;
import java.util.List;

public class Adapter extends RecyclerView.Adapter<Adapter.MyVh> {
    private OnLongClickItem onLongClickItem;
    private OnCheckedItem onCheckedItem;
    private OnClickItem onClickItem;
    private OnDelete onDelete;
    private Context context;
    // true while the list shows checkboxes and trash icons for deleting
    private boolean isDeleteMode;
    private List<TranslateModel> data;
    private boolean isFavFragment = false;

    /**
     * Any callback may be null; each row handler checks its callback before acting.
     */
    public Adapter(Context context, OnLongClickItem onLongClickItem, List<TranslateModel> data, OnCheckedItem onCheckedItem, OnClickItem onClickItem, OnDelete onDelete) {
        this.context = context;
        this.data = data;
        this.onLongClickItem = onLongClickItem;
        this.onCheckedItem = onCheckedItem;
        this.onClickItem = onClickItem;
        this.onDelete = onDelete;
    }

    public void setFavFragment(boolean favFragment) {
        isFavFragment = favFragment;
    }

    @Override
    public MyVh onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item, parent, false);
        return new MyVh(v);
    }

    @Override
    public void onBindViewHolder(MyVh holder, int position) {
        // Listeners are created on every bind and capture this row's model and position, so a
        // recycled holder always gets handlers for its new row.
        TranslateModel translateModel = data.get(position);
        holder.tvInput.setText(translateModel.getTextTranslate());
        holder.tvTranslate.setText(translateModel.getResultGoogleTranslate());
        // The checked state is set even while the checkbox is hidden, so it is already correct
        // when delete mode shows it.
        if (translateModel.isDelete()) {
            holder.cbSelected.setChecked(true);
        } else {
            holder.cbSelected.setChecked(false);
        }

        if (isDeleteMode) {
            holder.cbSelected.setVisibility(View.VISIBLE);
            holder.ivTrash.setVisibility(View.VISIBLE);
        } else {
            holder.cbSelected.setVisibility(View.GONE);
            holder.ivTrash.setVisibility(View.GONE);
        }
        // Toggles the model's flag, then scans every row: isSelectAll stays true only if all flags
        // are set. For example, 3 rows with 2 flagged gives false. The second argument is true
        // when no row is flagged. With a null onCheckedItem nothing is toggled.
        holder.cbSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckedItem != null) {
                    if (translateModel.isDelete()) {
                        translateModel.setDelete(false);
                    } else {
                        translateModel.setDelete(true);
                    }
                    boolean isSelectAll = true;
                    for (TranslateModel translate : data) {
                        if (!translate.isDelete()) {
                            isSelectAll = false;
                            break;
                        }
                    }
                    onCheckedItem.setCheckedClick(isSelectAll, notHideTextDelete());
                }
            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItem != null) {
                    onClickItem.showTranslate(translateModel);
                }
            }
        });
        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Outside delete mode a long press flags the item and enters that mode through
                // the callback; in it, only the checkboxes select.
                if (!isDeleteMode) {
                    translateModel.setDelete(true);
                    if (onLongClickItem != null) {
                        onLongClickItem.setOnLongClick();
                    }
                }
                // Returning true consumes the long press, so the row's ordinary click listener
                // does not also fire.
                return true;
            }
        });

        // Removes the row at the position captured at bind time, then reports the captured model's
        // id, which stays at hand after the list no longer holds it.
        holder.ivTrash.setOnClickListener(view -> {
            if (onDelete != null && translateModel != null) {
                deleteTranslateListView(position);
                onDelete.setOnDeleteWord(translateModel.getId());
            }
        });
    }


    /**
     * Flags every row and rebinds, so all checkboxes appear checked.
     */
    public void setAllChecked() {
        for (TranslateModel model : data) {
            model.setDelete(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Turns delete mode on; rebinding shows every checkbox and trash icon.
     */
    public void refresh() {
        this.isDeleteMode = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves delete mode and clears every flag, so the next entry into the mode starts with
     * nothing selected.
     */
    public void toInit() {
        this.isDeleteMode = false;
        for (TranslateModel item : data) {
            item.setDelete(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Stores the given list itself, not a copy, so later in-place deletions change the caller's
     * list.
     */
    public void setDataNotifyChange(List<TranslateModel> words) {
        this.data = words;
        notifyDataSetChanged();
    }


    public List<TranslateModel> getData() {
        return data;
    }

    /**
     * Returns true when no model is flagged and false if at least one is; an empty list gives
     * true.
     */
    public boolean notHideTextDelete() {
        boolean isHide = true;
        for (TranslateModel item : data) {
            if (item.isDelete()) {
                isHide = false;
            }

        }
        return isHide;
    }

    /**
     * The copy is taken first because deleteTranslatesListView refills data with only unflagged
     * rows. The copy still holds the flagged ones whose ids are reported next. For rows A
     * (flagged) and B, the list keeps B, then A's id goes to OnDelete.
     */
    public void deleteTranslates() {
        final List<TranslateModel> lstTranslate = new ArrayList<>();
        lstTranslate.addAll(data);
        deleteTranslatesListView();
        deleteTranslatesLocal(lstTranslate);
    }

    private void deleteTranslatesLocal(List<TranslateModel> lstTranslate) {
        for (TranslateModel translateModel : lstTranslate) {
            if (translateModel.isDelete()) {
                if (onDelete != null) {
                    onDelete.setOnDeleteWord(translateModel.getId());
                }
            }
        }
    }

    /**
     * Rebuilds data in place from the unflagged models, keeping their order.
     */
    private void deleteTranslatesListView() {
        ArrayList<TranslateModel> translateModels = new ArrayList<>();
        for (TranslateModel translateModel : data) {
            if (!translateModel.isDelete()) {
                translateModels.add(translateModel);
            }
        }
        data.clear();
        data.addAll(translateModels);
        notifyDataSetChanged();

    }

    /**
     * Rebuilds data in place without the element at position; a position outside 0 to size-1
     * removes nothing.
     */
    private void deleteTranslateListView(int position) {
        ArrayList<TranslateModel> translateModels = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (i != position) {
                translateModels.add(data.get(i));
            }
        }
        data.clear();
        data.addAll(translateModels);
        notifyDataSetChanged();

    }


    /**
     * Keeps the item view for the row click and long-press listeners; ButterKnife.bind fills the
     * annotated fields from that view.
     */
    class MyVh extends RecyclerView.ViewHolder {
        View view;
        @BindView(R.id.tv_input_translate)
        TextView tvInput;
        @BindView(R.id.tv_translate)
        TextView tvTranslate;
        @BindView(R.id.cb_selected)
        CheckBox cbSelected;
        @BindView(R.id.iv_trash)
        ImageView ivTrash;

        public MyVh(View itemView) {
            super(itemView);
            view = itemView;
            ButterKnife.bind(this, view);
        }
    }

}
