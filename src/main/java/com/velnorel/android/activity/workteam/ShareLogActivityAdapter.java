/*
 * Binds one share-log record per list row, taking each field from six parallel string lists that
 * share an index. It draws a checked or unchecked square icon from a static position-to-flag map.
 * The constructor fills that map with false for every index of sharedId, and getView reads it on
 * each bind, so a changed flag shows only once the row is bound again. Rows are inflated once and
 * then reused through a view holder stored in the row's tag.
 */
package com.velnorel.android.activity.workteam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享日志专用adapter
 * 
 */
public class ShareLogActivityAdapter extends BaseAdapter {
    private Context context;
    /**
     * Static, so every adapter instance shares one map, and each new construction replaces it; its
     * keys are the row positions 0 to sharedId.size()-1.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private ArrayList<String> sharedId;
    private ArrayList<String> sharedOn;
    private ArrayList<String> sharedBy;
    private ArrayList<String> sharedType;
    private ArrayList<String> sharedTo;
    private ArrayList<String> sharedObject;

    /**
     * All six lists must be at least as long as sharedId, because getCount uses sharedId's size
     * and getView indexes every list at the same position.
     */
    @SuppressLint("UseSparseArrays")
    public ShareLogActivityAdapter(ArrayList<String> sharedId,
            ArrayList<String> sharedOn, ArrayList<String> sharedBy,
            ArrayList<String> sharedType, ArrayList<String> sharedTo,
            ArrayList<String> sharedObject, Context context) {
        this.sharedId = sharedId;
        this.sharedOn = sharedOn;
        this.sharedBy = sharedBy;
        this.sharedType = sharedType;
        this.sharedTo = sharedTo;
        this.sharedObject = sharedObject;
        this.context = context;
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < sharedId.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public int getCount() {
        return sharedId.size();
    }

    public Object getItem(int position) {
        return sharedId.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ShareLogViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are cached in a holder; otherwise the cached holder comes back from the tag
        // and no findViewById call is repeated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sharelog, null);
            holder = new ShareLogViewHolder(this);
            holder.sharedIdView = (TextView) convertView
                    .findViewById(R.id.shareLogID);
            holder.sharedByView = (TextView) convertView
                    .findViewById(R.id.sharedBy);
            holder.sharedOnView = (TextView) convertView
                    .findViewById(R.id.shareOn);
            holder.sharedTypeView = (TextView) convertView
                    .findViewById(R.id.shareType);
            holder.sharedToView = (TextView) convertView
                    .findViewById(R.id.sharedTO);
            holder.sharedObjectView = (TextView) convertView
                    .findViewById(R.id.shareObject);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.sharelogIfSelected);

            convertView.setTag(holder);
        } else {
            holder = (ShareLogViewHolder) convertView.getTag();
        }

        holder.sharedIdView.setText(sharedId.get(position));
        holder.sharedByView.setText(sharedBy.get(position));
        holder.sharedOnView.setText(sharedOn.get(position));
        holder.sharedToView.setText(sharedTo.get(position));
        holder.sharedObjectView.setText(sharedObject.get(position));

        LogUtils.log("sharedType", sharedType.get(position));
        // The type code picks a fixed label: "1", "2" and "3" each have their own, and any other
        // value, such as "4" or "9", falls through to the last label.
        if ((sharedType.get(position)).equals("1")) {
            holder.sharedTypeView.setText("同事:");
        } else if ((sharedType.get(position)).equals("2")) {
            holder.sharedTypeView.setText("工作圈:");
        } else if ((sharedType.get(position)).equals("3")) {
            holder.sharedTypeView.setText("客户:");
        } else {
            holder.sharedTypeView.setText("部门:");
        }

        // Unboxes the flag stored for this position; both branches build a new icon with the same
        // colour, size 32 and alpha 222, and differ only in the checked or empty square glyph.
        if (isSelected.get(position)) {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(context,
                    com.teldarel.font.IconFonts.IconGlyph.fa_check_square_o);

            iconDrawable.setColorRes(R.color.starYellow)
                    .setSize(32).setAlpha(222);
            holder.checkView.setImageDrawable(iconDrawable);

        } else {
            com.teldarel.font.IconDrawable iconDrawable = new com.teldarel.font.IconDrawable(context,
                    com.teldarel.font.IconFonts.IconGlyph.fa_square_o);

            iconDrawable.setColorRes(R.color.starYellow)
                    .setSize(32).setAlpha(222);
            holder.checkView.setImageDrawable(iconDrawable);
        }

        return convertView;
    }
}
