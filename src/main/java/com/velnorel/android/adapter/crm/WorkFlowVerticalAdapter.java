/*
 * Renders workflow steps as a vertical list in which each step shows its name and an arrow toward
 * the next. Step state picks passed or unpassed styling. An optional WorkFlow setting fixes the
 * step button width and can hide every arrow.
 */
package com.velnorel.android.adapter.crm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.crm.WorkFlow;
import com.velnorel.android.model.crm.WorkFlowBean;

import java.util.List;

import com.velnorel.android.utils.DensityUtils;

public class WorkFlowVerticalAdapter extends BaseAdapter {

    private List<WorkFlowBean> workFlowBeanList;
    private Context mContext;
    private WorkFlow workFlow;
    /**
     * Public and reassigned on every getView, so it holds the holder of the most recently bound
     * row.
     */
    public WorkFlowViewHolder viewHolder;
    public class WorkFlowViewHolder {
        public ImageView arrowView;
        public TextView stepNameView;
    }

    public WorkFlowVerticalAdapter(Context context,
                                   List<WorkFlowBean> data,WorkFlow workFlow) {
        mContext = context;
        workFlowBeanList = data;
        this.workFlow=workFlow;
    }

    @Override
    public int getCount() {
        return workFlowBeanList.size();
    }

    @Override
    public WorkFlowBean getItem(int position) {
        return workFlowBeanList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.workflow_item_vertical, null);
            viewHolder = new WorkFlowViewHolder();
            viewHolder.arrowView = (ImageView) convertView
                    .findViewById(R.id.workflow_arrow);
            viewHolder.stepNameView=(TextView)convertView.findViewById(R.id.workflow_stepName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WorkFlowViewHolder) convertView.getTag();
        }

        WorkFlowBean workFlowBean = workFlowBeanList.get(position);
        //the last position
        if (position == getCount() - 1) {
            viewHolder.arrowView.setVisibility(View.GONE);
        } else {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }
        //workFlow Style
        if(workFlow!=null){
            boolean showArrow=workFlow.getShowArrow();
            workFlow.getButtonNumMobile();
            workFlow.getOverflowStyleMobile();
            int buttonWidth=workFlow.getStepButtonWidthMobile();
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DensityUtils.dip2px(mContext,buttonWidth),DensityUtils.dip2px(mContext,30.0F));
            viewHolder.stepNameView.setLayoutParams(params);
            if(!showArrow){
                viewHolder.arrowView.setVisibility(View.GONE);
            }
        }

        viewHolder.stepNameView.setText(workFlowBean.getStepName());

        // Only state 1 counts as passed; every other value gets the unpassed background, arrow and
        // text color.
        if(workFlowBean.getState()==1){
            viewHolder.stepNameView.setBackgroundResource(R.drawable.workflow_passed_bg);
            viewHolder.arrowView.setImageResource(R.drawable.workflow_passed_arrow);
            viewHolder.stepNameView.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else {
            viewHolder.stepNameView.setBackgroundResource(R.drawable.workflow_unpassed_bg);
            viewHolder.arrowView.setImageResource(R.drawable.workflow_unpassed_arrow);
            viewHolder.stepNameView.setTextColor(Color.parseColor("#336FAB"));
        }

        return convertView;
    }
}
