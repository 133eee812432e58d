/*
 * Renders ModuleRecordReferenceMessage items in a Rong conversation. newView inflates the layout
 * and stores a ViewHolder in the view's tag. bindView casts the content and calls bindMessageView,
 * which reads that holder back, picks the bubble and bottom label by message direction, and fills
 * in the icon and text. getContentSummary gives a bracketed translated label for previews, and the
 * click handlers pass to empty methods. The context field is captured in newView and used in
 * bindMessageView, so a view must be created before any bind.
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

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;
import com.velnorel.android.widget.GoogleIconTextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 模块记录引用消息展示模版
 */
@ProviderTag(messageContent = ModuleRecordReferenceMessage.class, showPortrait = true, centerInHorizontal = false, showProgress = true)
public class RecordReferenceMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * Set on every newView call and used by bindMessageView to resolve the icon's background
     * color.
     */
    private Context context;

    /**
     * Caches the child views looked up once in newView, so binding a recycled view needs no
     * findViewById calls.
     */
    class ViewHolder {

        RelativeLayout bubbleLayout;

        TextView contentText;

        GoogleIconTextView iconView;

        RelativeLayout leftBottomLayout;

        TextView leftBottomText;

        RelativeLayout rightBottomLayout;

        TextView rightBottomText;

    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        ModuleRecordReferenceMessage mRecordReferenceMessage = (ModuleRecordReferenceMessage) content;
        bindMessageView(v, position, mRecordReferenceMessage, message);
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        ModuleRecordReferenceMessage mRecordReferenceMessage = (ModuleRecordReferenceMessage) content;

        return buildContentSummary(mRecordReferenceMessage);
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        ModuleRecordReferenceMessage mRecordReferenceMessage = (ModuleRecordReferenceMessage) content;
        handleItemClick(view, position, mRecordReferenceMessage, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        ModuleRecordReferenceMessage mRecordReferenceMessage = (ModuleRecordReferenceMessage) content;
        handleItemLongClick(view, position, mRecordReferenceMessage, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        // Reuses the approval message layout and its view ids.
        View view = LayoutInflater.from(context).inflate(R.layout.rong_event_approval_item_customize_message, null);

        ViewHolder holder = new ViewHolder();

        holder.leftBottomLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_left_bottom_layout);
        holder.rightBottomLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_right_bottom_layout);

        holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rong_event_approval_message_lay);
        holder.contentText = (TextView) view.findViewById(R.id.rong_event_approval_message_content);
        holder.leftBottomText = (TextView) view.findViewById(R.id.rong_event_approval_message_left_bottom_content);
        holder.rightBottomText = (TextView) view.findViewById(R.id.rong_event_approval_message_right_bottom_content);

        holder.iconView = (GoogleIconTextView) view.findViewById(R.id.rong_event_approval_message_img);

        // bindMessageView casts this tag back, so every view it binds must come from newView.
        view.setTag(holder);
        return view;
    }

    public void bindMessageView(View v, int position, ModuleRecordReferenceMessage content, UIMessage message) {

        ViewHolder holder = (ViewHolder) v.getTag();

        // Sent messages use the right-side bubble and the right label; received ones use the left.
        // Each branch hides the other bottom layout, so a recycled view never shows both.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);

            holder.leftBottomLayout.setVisibility(View.GONE);
            holder.rightBottomLayout.setVisibility(View.VISIBLE);

            holder.rightBottomText.setText(content.getEntityLabel());
        } else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.rc_ic_custom_bubble_left);

            holder.leftBottomLayout.setVisibility(View.VISIBLE);
            holder.rightBottomLayout.setVisibility(View.GONE);

            holder.leftBottomText.setText(content.getEntityLabel());
        }

        // The icon and its color are the same for both directions.
        holder.iconView.setIconValue("E916");
        holder.iconView
                .setBackgroundColor(context.getResources().getColor(R.color.other2));
        // A null content text shows as empty; otherwise it is converted to full width before
        // display.
        holder.contentText.setText(content.getContent() == null ? "" : encodeFullWidth(content.getContent()));
    }

    public Spannable buildContentSummary(ModuleRecordReferenceMessage content) {

        String str = "";

        // The summary is empty when the message or its text is null, and otherwise the same fixed
        // label whatever the text says.
        if (content != null && content.getContent() != null) {
            str = "[" + LanguageManager.translate("referenceModuleRecordMessage") + "]";
        }

        return new SpannableString(str);
    }

    public void handleItemClick(View view, int position, ModuleRecordReferenceMessage content, UIMessage message) {

    }

    public void handleItemLongClick(View view, int position, ModuleRecordReferenceMessage content, UIMessage message) {

    }

    //半角转全角
    public static String encodeFullWidth(String text) {
        // Works on a copy of the characters, so the input string is unchanged. Example for "A b":
        // 'A' 0x41 plus 0xFEE0 gives 0xFF21, the space becomes 0x3000, and 'b' 0x62 becomes
        // 0xFF42. Characters at 0x7F and above, such as CJK, stay as they are. Control characters
        // below 0x20, such as newline 0x0A, are also shifted, giving 0xFEEA. A null text throws,
        // which is why the caller checks for null first.
        char[] strArr = text.toCharArray();
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i] == 0x20) {
                strArr[i] = 0x3000;
            } else if (strArr[i] < 0x7F) {
                strArr[i] += 0xFEE0;
            }
        }
        return new String(strArr);
    }

}
