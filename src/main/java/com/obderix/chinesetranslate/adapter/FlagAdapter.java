/*
 * Lists languages as flag rows and leaves the response to a tap to subclasses through onClickItem.
 * Each holder's click, wired by its ButterKnife binding, resolves the holder's current adapter
 * position and passes the LanguageModel at that position in the adapter's list to onClickItem.
 * setDataNotifyChange swaps the list reference and redraws every row.
 */
package com.obderix.chinesetranslate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.entities.LanguageModel;

import java.util.List;

public abstract class FlagAdapter extends RecyclerView.Adapter<FlagAdapter.ViewHolder> {
    private List<LanguageModel> languageModels;
    private Context context;

    private RelativeLayout itemCard;

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_language_name)
        TextView tvLanguageName;
        @BindView(R.id.tv_language_id)
        TextView tvLanguageId;
        @BindView(R.id.img_flag)
        ImageView imgLogoFlag;

        FlagAdapter adapter;

        /**
         * Looks up the clicked item by the holder's current adapter position, so it follows rows
         * shifted after binding; a tap while that position is unknown (before the next layout)
         * is ignored.
         */
        @OnClick(R.id.item_flag)
        void OnclickItemFlag() {
            if (this.getAdapterPosition() != RecyclerView.NO_POSITION)
                onClickItem(languageModels.get(this.getAdapterPosition()));
        }

        ViewHolder(View view, FlagAdapter adapterWord) {
            super(view);
            this.adapter = adapterWord;
            ButterKnife.bind(this, view);
        }
    }

    public FlagAdapter(Context context, List<LanguageModel> words) {
        languageModels = words;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_flag, viewGroup, false);
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        LanguageModel languageModel = languageModels.get(position);
        // A null entry is skipped, so the recycled row keeps whatever it last showed.
        if (languageModel != null) {
            // getLogoFlag is passed to setImageResource, so it must be a drawable resource id.
            viewHolder.imgLogoFlag.setImageResource(languageModel.getLogoFlag());
            viewHolder.tvLanguageId.setText(languageModel.getLanguageId());
            viewHolder.tvLanguageName.setText(languageModel.getLanguageName());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return languageModels != null ? languageModels.size() : 0;
    }

    /**
     * Stores the given list itself, not a copy, and clicks read from it by position.
     */
    public void setDataNotifyChange(List<LanguageModel> languageModels) {
        this.languageModels = languageModels;
        notifyDataSetChanged();
    }

    /**
     * Called from the row's click handler on the main thread with the model at the holder's
     * current position.
     */
    protected abstract void onClickItem(LanguageModel languageModel);

}
