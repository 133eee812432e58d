/*
 * Feeds a ViewPager one card per BMapPoi: instantiateItem inflates a card, fills in its title,
 * address and distance, then passes it to an optional ItemBinder. A list indexed by position holds
 * each live card's content layout, set on creation and cleared on destroy. PoiPagerSource callers
 * use it to fetch a card or to reset the scale and opacity of every live card. Taps on a card
 * report its position to the ItemClickListener.
 */
package com.velnorel.android.activity.crm.map.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.map.BMapPoi;

import java.util.ArrayList;
import java.util.List;

public class PoiPagerAdapter extends PagerAdapter implements PoiPagerSource {

    private float scale;

    public List<BMapPoi> poiList;

    ItemClickListener clickListener;

    /**
     * One slot per pager position: the content layout of each live page, null otherwise.
     */
    private List<RelativeLayout> itemViews;

    public Context context;

    private ItemBinder itemBinder;

    public PoiPagerAdapter(Context context, List<BMapPoi> poiList, ItemBinder itemBinder) {
        this.context = context;
        this.itemViews = new ArrayList<>();
        // Pre-filled with nulls so set(position) works; positions must stay below the POI count
        // given here.
        for (int i = 0; i < poiList.size(); i++) {
            this.itemViews.add(null);
        }
        this.poiList = poiList;
        this.itemBinder = itemBinder;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public RelativeLayout getItemView(int position) {
        return itemViews.get(position);
    }

    @Override
    public void refreshCards() {
        for (RelativeLayout card : itemViews) {
            if (card != null) {
                card.setScaleX(1);
                card.setScaleY(1);
                card.setAlpha(1);
            }
        }
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view instantiateItem returns, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Not attached on inflate so the container's layout params apply; PagerAdapter needs the
        // page added explicitly.
        View view = inflater.inflate(R.layout.item_fancycoverflow, container, false);
        container.addView(view);
        RelativeLayout layout = (RelativeLayout) view
                .findViewById(R.id.account_detail_map_bottom_content);
        TextView mapAccountLabel = (TextView) view.findViewById(R.id.map_account_label);
        TextView mapAccountAddress = (TextView) view.findViewById(R.id.map_account_address);
        TextView mapAccountDistance = (TextView) view.findViewById(R.id.map_account_distance);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after pages exist still works.
                if (clickListener != null) {
                    clickListener.onClick(position);
                }
            }
        });

        itemViews.set(position, layout);

        BMapPoi poi = poiList.get(position);

        mapAccountLabel.setText(poi.getTitle());

        // 激活的POI标题显示为蓝色
        if (poi.isActive()) {
            mapAccountLabel.setTextColor(context.getResources().getColor(R.color.active_blue));
        } else {
            mapAccountLabel.setTextColor(context.getResources().getColor(R.color.black));
        }

        String address = poi.getAddress();
        mapAccountAddress.setText(poi.getAddress());
        // For "A$$B" only "A" is shown; addresses without "$$" keep the full text set above.
        if (null != address && !"".equals(address) && address.contains("$$")) {
            mapAccountAddress.setText(address.split("\\$\\$")[0]);
        }

        setDistanceText(mapAccountDistance, poi.getDistance());
        if (itemBinder != null) {
            // Runs after the default text and color, so a binder can override them.
            itemBinder.bindItem(position, view, container, poi);
        }

        return view;
    }

    private void setDistanceText(TextView view, int distance) {
        // 1500 gives "1.50km" (formatted with the default locale); 999 gives "999m".
        if (distance >= 1000) {
            view.setText(String.format("%.2f", Double.valueOf(distance / 1000.0F)) + "km");
        } else {
            view.setText(distance + "m");
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cleared so getItemView returns null and refreshCards skips released pages.
        itemViews.set(position, null);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemBinder {
        public void bindItem(int position, View financeDetailsView, ViewGroup container,
                BMapPoi poiItem);
    }

    public interface ItemClickListener {
        void onClick(int postion);
    }
}
