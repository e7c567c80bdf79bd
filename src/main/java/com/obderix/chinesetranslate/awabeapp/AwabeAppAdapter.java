/*
 * Binds a list of AppEntry objects to rows of the promoted-app list, reusing row views through a
 * ViewHolder stored in the view tag. Each bind sets the name and description, labels the action
 * INSTALL or OPEN according to Util.isAppInstall at that moment, and picks the icon from a bundled
 * drawable, then the shared AwabeAppActivity.imageloader, then the generic app icon. Clicking the
 * action re-checks installation and either opens the store page or launches the app; the share
 * button passes name, description and package to Util.share.
 */
package com.obderix.chinesetranslate.awabeapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class AwabeAppAdapter extends BaseAdapter {
    public Resources res;
    /**
     * Overwritten by the constructor with the caller's list reference; passing null makes getCount
     * throw.
     */
    ArrayList<AppEntry> entries = new ArrayList<>();
    DisplayImageOptions optionsImage = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.ic_android_app)
            .showImageOnLoading(R.drawable.ic_android_app).cacheOnDisk(true)
            .cacheInMemory(true).considerExifParams(true).build();
    Activity mContext;

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the entry's own id, not from its position.
        return entries.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final AppEntry entry = entries.get(position);

        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; the holder caches its
        // child views so later binds skip findViewById.
        if (vi == null) {
            LayoutInflater li = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = li.inflate(R.layout.item_appawabe, null);
            holder = new ViewHolder();

            holder.tvtitle = vi.findViewById(R.id.tv_title);
            holder.tvinstall = vi.findViewById(R.id.tv_install);
            holder.tvdes = vi.findViewById(R.id.tv_des);
            holder.img = vi.findViewById(R.id.img_icon_app);
            holder.btnShare = vi.findViewById(R.id.btn_share);
            vi.setTag(holder);
        } else {
            // The tag was set when this recycled view was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvtitle.setText(entry.getName());
        holder.tvdes.setText(entry.getDes());
        // Checked on every bind, so a row shows OPEN once its app is installed and the list is
        // redrawn.
        if (!Util.isAppInstall(mContext, entry.getStrpackage())) {
            holder.tvinstall.setText("INSTALL");
        } else {
            holder.tvinstall.setText("OPEN");
        }
        // A nonzero id means a bundled drawable matches the icon name; 0 falls through to the
        // remote link.
        if (Util.getImageId(mContext, entry.getIcon()) != 0) {
            holder.img.setImageResource(Util.getImageId(mContext, entry.getIcon()));
        } else if (AwabeAppActivity.imageloader != null) {
            AwabeAppActivity.imageloader.displayImage(entry.getLinkIcon(), holder.img,
                    optionsImage);
        } else {
            holder.img.setImageResource(R.drawable.ic_android_app);
        }
        // Listeners are set again on each bind because rows are recycled; each captures this
        // position's entry, so a reused row acts on the app it now shows.
        holder.tvinstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Installation is checked again at click time, since the label may be stale if the
                // app was installed or removed after the row was bound.
                if (!Util.isAppInstall(mContext, entry.getStrpackage())) {
                    Util.gotoAppMarket(mContext, entry.getStrpackage());
                } else {
                    Util.openApp(mContext, entry.getStrpackage());
                }
            }
        });
        // Replaced on each bind for the same recycling reason as the action listener.
        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.share(mContext, entry.getName(), entry.getDes(), entry.getStrpackage());
            }
        });

        return vi;
    }

    /**
     * The list is kept by reference, so changes made by the caller show up here, but only after
     * notifyDataSetChanged.
     */
    public AwabeAppAdapter(Activity context, ArrayList<AppEntry> entries) {
        mContext = context;
        this.entries = entries;

    }

    /******
     * The child views in each row.
     ******/
    static class ViewHolder {
        TextView tvtitle;
        TextView tvdes;
        TextView tvinstall;
        ImageView img;
        ImageButton btnShare;

    }
}
