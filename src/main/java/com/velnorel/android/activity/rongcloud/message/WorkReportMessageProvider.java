/*
 * Renders work-report chat messages with the same layout and view ids as the task and approval
 * provider, and gives every such message the same summary text. newView inflates the layout, keeps
 * the views in a holder on the view's tag and stores the Context. Binding needs that Context for
 * the icon colour, so newView must run first. Binding then sets the bubble and label by direction
 * and fixes the icon to glyph E916 on the dongtai colour. It parses the message's JSON body into a
 * FreshReportContent, labels its sum-up and plan by report period, and shows the joined text in
 * full-width form.
 */
package com.velnorel.android.activity.rongcloud.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.model.crm.fresh.FreshReportContent;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = WorkReportMessage.class,centerInHorizontal = false,showPortrait=true,showProgress=true)
public class WorkReportMessageProvider extends IContainerItemProvider.MessageProvider<WorkReportMessage> {
    private Context context;

    @Override
    public void bindView(View v,int position, WorkReportMessage content, UIMessage message) {
        bindWorkReportView(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(WorkReportMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, WorkReportMessage content, UIMessage message) {
        handleItemClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, WorkReportMessage content, UIMessage message) {
        handleItemLongClick(view, position, content, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;

        // 加载自定义的消息样式的layout
        View view = LayoutInflater.from(context).inflate(R.layout.rong_event_approval_item_customize_message, null);
        WorkReportViewHolder holder = new WorkReportViewHolder();
        holder.leftBottomLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_left_bottom_layout);
        holder.rightBottomLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_right_bottom_layout);
        holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_lay);
        holder.contentText = (TextView) view.findViewById(R.id.rong_event_approval_message_content);
        holder.leftBottomText = (TextView) view.findViewById(R.id.rong_event_approval_message_left_bottom_content);
        holder.rightBottomText = (TextView) view.findViewById(R.id.rong_event_approval_message_right_bottom_content);
        holder.iconView = (GoogleIconTextView) view.findViewById(R.id.rong_event_approval_message_img);
        view.setTag(holder);
        return view;
    }

    public void bindWorkReportView(View v, int position, WorkReportMessage content, UIMessage message) {
        // The holder was attached by newView; a view not created there would fail this cast with
        // ClassCastException.
        WorkReportViewHolder holder = (WorkReportViewHolder) v.getTag();

        if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            holder.leftBottomLayout.setVisibility(View.GONE);
            holder.rightBottomLayout.setVisibility(View.VISIBLE);
            holder.rightBottomText.setText(LanguageManager.translate("workReport"));
        } else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_custom_bubble_left);
            holder.leftBottomLayout.setVisibility(View.VISIBLE);
            holder.rightBottomLayout.setVisibility(View.GONE);
            holder.leftBottomText.setText(LanguageManager.translate("workReport"));
        }

        holder.iconView.setIconValue("E916");
        holder.iconView.setBackgroundColor(context.getResources().getColor(R.color.dongtai));

        FreshReportContent reportContent = JsonUtils.fromJson(content.getContent(), new TypeToken<FreshReportContent>() {});
        String planstr = LanguageManager.translate("planOfTomorrow");
        String SumUpstr = LanguageManager.translate("summaryToday");
        // systemType must be a numeric string, since Integer.parseInt throws otherwise. A value of
        // 4 switches the labels to this week and next week, and 5 switches them to this month and
        // next month. Any other number keeps the today and tomorrow defaults.
        if(Integer.parseInt(content.getSystemType()) == 4){
            planstr = LanguageManager.translate("planOfNextWeek");
            SumUpstr = LanguageManager.translate("summaryThisWeek");
        }else if(Integer.parseInt(content.getSystemType()) == 5){
            planstr = LanguageManager.translate("planOfNextMonth");
            SumUpstr = LanguageManager.translate("summaryThisMonth");
        }
        // For systemType "4" with sum-up "done" and plan "x", this joins the translated this-week
        // label, ":done;", the translated next-week label and ":x". toFullWidth then turns ':' and
        // ';' into their full-width forms along with the Latin letters.
        String result = SumUpstr+":"+reportContent.getSumUp()+";" +planstr +":"+reportContent.getPlan();
        holder.contentText.setText(toFullWidth(result));
    }

    /**
     * Ignores data entirely, so every work report, even a null one, gets the same translated
     * start-work-report text.
     */
    public Spannable buildSummary(WorkReportMessage data) {
        String content = LanguageManager.translate("startWorkReport");

        return new SpannableString(content);
    }

    public void handleItemClick(View view, int position, WorkReportMessage content, UIMessage message) {

    }

    public void handleItemLongClick(View view, int position, WorkReportMessage content, UIMessage message) {

    }

    /**
     * 将String全角化,解决中英文排版问题
     */
    public static String toFullWidth(String pString) {
        // Uses the same mapping as the task and approval provider: a space becomes U+3000, and
        // codes 33 to 126 gain 65248, so ':' (58) becomes 65306 (U+FF1A). Other chars are kept,
        // and the input must be non-null.
        char[] result = pString.toCharArray();
        for (int i = 0; i < result.length; i++) {
            if (result[i] == ' ') {
                result[i] = (char) 12288;
            } else if (result[i] > 32 && result[i] < 127) {
                result[i] += 65248;
            }
        }
        return new String(result);
    }

    /**
     * Holds the views found once in newView and stored as the row's tag, so binding can reach them
     * without further lookups.
     */
    class WorkReportViewHolder {
        RelativeLayout leftBottomLayout;
        RelativeLayout rightBottomLayout;
        RelativeLayout bubbleLayout;
        TextView contentText;
        TextView leftBottomText;
        TextView rightBottomText;
        GoogleIconTextView iconView;
    }

}
