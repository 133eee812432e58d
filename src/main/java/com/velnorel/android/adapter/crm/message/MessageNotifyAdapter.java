/*
 * Binds message-notification items to list rows, each showing sender, avatar, type label, title,
 * formatted time, body text and an unread marker. getView reads items by position from one list
 * reference. That reference is changed in three ways: load appends to the same list object,
 * refresh swaps in a new one, and readAllMessage clears every item's unread flag. Each of these
 * calls notifyDataSetChanged so the list redraws. The body comes from the item's record content,
 * rebuilt into summary-and-plan text when that content is JSON carrying both keys.
 */
package com.velnorel.android.adapter.crm.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.velnorel.android.R;
import com.velnorel.android.model.pushchat.MessageNotifyEntityItem;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageNotifyAdapter extends BaseAdapter {
    private Context _context;
    /**
     * Held by reference, not copied, so changes made through the adapter show in the caller's list
     * and the other way round.
     */
    private List<MessageNotifyEntityItem> _list;

    public MessageNotifyAdapter(Context context, List<MessageNotifyEntityItem> list) {
        _context = context;
        _list = list;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than item identity.
        return position;
    }

    /**
     * Changes the items themselves, so the cleared flag stays in the list and every unread marker
     * is hidden on the next redraw.
     */
    public void readAllMessage(){
        for(MessageNotifyEntityItem item: _list){
            item.setUnRead(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends into whichever list the constructor or the latest refresh supplied, so that caller's
     * list grows too.
     */
    public void load(List<MessageNotifyEntityItem> list){
        _list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference outright; later load calls append to this new list.
     */
    public void refresh(List<MessageNotifyEntityItem> list){
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // On first use, inflates the row and caches its child views in a ViewHolder stored as the
        // tag, so recycled rows skip the findViewById lookups.
        if (null == convertView) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.message_notify_listview_item, null);
            vh = new ViewHolder();
            vh.contentText = (TextView) convertView
                    .findViewById(R.id.message_notity_listview_item_content_tv);
            vh.headImage = (RoundedImageView) convertView
                    .findViewById(R.id.message_notity_listview_item_head_img);
            vh.nameText = (TextView) convertView
                    .findViewById(R.id.message_notity_listview_item_name_tv);
            vh.contentTitleText = (TextView) convertView
                    .findViewById(R.id.message_notity_listview_item_content_title_tv);
            vh.timeText = (TextView) convertView
                    .findViewById(R.id.message_notity_listview_item_time_tv);
            vh.isReadView = convertView
                    .findViewById(R.id.message_notity_listview_item_isread_view);
            vh.contentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.message_notity_listview_item_content_layout);
            vh.messageTypeText = (TextView) convertView
                    .findViewById(R.id.message_notity_listview_item_message_type_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        String rawText = _list.get(position).getRecordContent();
        // Only record content holding both sumUp and plan keys is rebuilt; any other content is
        // shown as is. The labels depend on a bracketed marker in the content title: monthly,
        // weekly or daily report, else generic labels. Example: a weekly-marked title with sumUp
        // "A" and plan "B" gives summaryThisWeek, "：", newline, A, newline, planOfNextWeek, "：",
        // newline, B.
        if (JsonUtils.hasKey(rawText, "sumUp") && JsonUtils.hasKey(rawText, "plan")) {
            Map map = JsonUtils.toMap(rawText);
            String content= _list.get(position).getContent();
            if (content.contains("【月报】")) {
                content = LanguageManager.translate("summaryThisMonth") + "：\n" + (String) map.get("sumUp") + "\n"
                        + LanguageManager.translate("planOfNextMonth") + "：\n" + (String) map.get("plan");
            } else if (content.contains("【周报】")) {
                content = LanguageManager.translate("summaryThisWeek") + "：\n" + (String) map.get("sumUp") + "\n"
                        + LanguageManager.translate("planOfNextWeek") + "：\n" + (String) map.get("plan");
            } else if (content.contains("【日报】")) {
                content = LanguageManager.translate("summaryToday") + "：\n" + (String) map.get("sumUp") + "\n"
                        + LanguageManager.translate("planOfTomorrow") + "：\n" + (String) map.get("plan");
            } else{
                content = LanguageManager.translate("sumUp") + "：\n"
                        + (String) map.get("sumUp") + "\n"
                        + LanguageManager.translate("plan") + "：\n"
                        + (String) map.get("plan");
            }
            rawText = content;
        }
        vh.contentText.setText(rawText);
        // An empty body gets text size 0 so no body line shows; otherwise 14, in the scaled-pixel
        // unit that setTextSize(float) uses.
        if(TextUtils.isEmpty(rawText)){
            vh.contentText.setTextSize(0);
        }else{
            vh.contentText.setTextSize(14);
        }
        // getTime is read as epoch milliseconds and formatted in the device's default time zone.
        vh.timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
                _list.get(position).getTime())));
        // The title shows the unmodified content, marker included, while the body above may show
        // the rebuilt text.
        vh.contentTitleText.setText(_list.get(position).getContent());
        vh.nameText.setText(_list.get(position).getSender());
        vh.messageTypeText.setText(getMessageType(_list.get(position).getMsgType()));
        showAvatarImg(_list.get(position).getSenderHeadImg(), vh.headImage);

        if (_list.get(position).isUnRead()) {
            vh.isReadView.setVisibility(View.VISIBLE);
        } else {
            vh.isReadView.setVisibility(View.GONE);
        }
        // The content layout's background must be a GradientDrawable, or this cast throws; its
        // fill is reset to white on every bind.
        GradientDrawable myGrad = (GradientDrawable) vh.contentLayout.getBackground();
        myGrad.setColor(Color.rgb(255, 255, 255));
        return convertView;
    }

    private class ViewHolder {
        private TextView contentText;
        private TextView nameText;
        private TextView contentTitleText;
        private TextView timeText;
        private RoundedImageView headImage;
        private View isReadView;
        private RelativeLayout contentLayout;
        private TextView messageTypeText;
    }

    /**
     * Maps a type code to a translated label, with several codes sharing one label. Because the
     * literal comes first in each comparison, a null type falls through to the other-notice label
     * like any unknown code. Example: "task_update" gives notificationType_taskMsg.
     */
    public String getMessageType(String msgType){
        if("at_me_activity".equals(msgType)||"at_me_fresh".equals(msgType)||"at_me_approval".equals(msgType)||"at_me_message".equals(msgType)){
            return LanguageManager.translate("@meMsg");
            //@我
        }else if("comment".equals(msgType)){
            return LanguageManager.translate("commentNotice");
        }else if("like_me".equals(msgType)){
            return LanguageManager.translate("likeNotice");
        }else if("todo_event_reminder".equals(msgType)){
            return LanguageManager.translate("notificationType_toDoMsg");
            //待办
        }else if("new_task".equals(msgType)||"task_message".equals(msgType)||"task_update".equals(msgType)){
            return LanguageManager.translate("notificationType_taskMsg");
            //相关任务
        }else if("approval".equals(msgType)||"approval_update".equals(msgType)||"approval_message".equals(msgType)){
            return LanguageManager.translate("notificationType_approvalMsg");
            //相关审批
        }else if("assign_reminder".equals(msgType)){
            return LanguageManager.translate("notificationType_assignMsg");
            //相关指派
        } else if ("share_reminder".equals(msgType)) {
            return LanguageManager.translate("notificationType_shareMsg");
            //共享提醒
        } else if ("customized_reminder".equals(msgType)) {
            return LanguageManager.translate("systemMessageNotice");
            //系统消息
        }else if("system_announcement".equals(msgType)){
            return LanguageManager.translate("systemAnnouncement");
            //系统公告
        }
        return LanguageManager.translate("notificationTypes.otherNotice");
    }

    /**
     * A null or empty URL loads the bundled default avatar through Picasso, replacing whatever a
     * recycled row showed. Any other URL goes to ImageLoader, with the default avatar passed as
     * both drawable arguments.
     */
    private void showAvatarImg(String imageUrl, ImageView iv) {
        if (null == imageUrl||"".equals(imageUrl)) {
            Picasso.with(_context)
                    .load(R.drawable.default_avatar)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(iv);
        } else {
            ImageLoader.displayImageWithError(_context, iv, imageUrl,
                    R.drawable.default_avatar,
                    R.drawable.default_avatar);
        }
    }
}
