/*
 * Shows one of two HTML-formatted guide texts, chosen by the boolean intent extra
 * "isRecordingPathHelp", and closes when the back icon is tapped. onCreate inflates the layout,
 * then initViews binds every view, reads the extra into recordingPathHelp, sets the title, hides
 * the step views that do not apply to the chosen mode and renders the chosen guide through
 * toSpannedHtml. setListeners runs last because it uses backButton, which initViews assigns. Click
 * handling passes through BaseActivity's onClick before this class checks for the back icon.
 */
package com.velnorel.android.activity.crm.phone;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

/**
 * Shows manufacturer-specific guidance for Android system call recording and
 * for locating saved recordings.
 */
public class CallRecordingHelpActivity extends BaseActivity {

    /**
     * Guide rendered in the default mode, used when the extra is absent or false. Lines are
     * separated by "\n" and section headings are wrapped in <b>, so the text relies on
     * toSpannedHtml to turn the newlines into breaks. The field is public and not final, so any
     * change must happen before initViews reads it.
     */
    public String PERMISSION_GUIDE_HTML =
            "\u4e0d\u540c\u54c1\u724c\u7684\u5b89\u5353\u624b\u673a\uff0c\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u5f00\u542f\u5404\u6709\u4e0d\u540c\u3002\u4ee5\u4e0b\u6309\u54c1\u724c\u5206\u7c7b\u6574\u7406\u5e38\u89c1\u673a\u578b\u7684\u64cd\u4f5c\u65b9\u6cd5\u3002\n"
            + "<b>\u4e00\u3001\u534e\u4e3a\u624b\u673a\uff08HarmonyOS / EMUI\uff09</b>\n"
            + "\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\uff1a\n"
            + "\u6253\u5f00\u300c\u7535\u8bdd\u300dApp \u2192 \u70b9\u51fb\u53f3\u4e0a\u89d2\u300c\u4e09\u70b9\u300d\u83dc\u5355 \u2192 \u9009\u62e9\u300c\u8bbe\u7f6e\u300d\u2192 \u70b9\u51fb\u300c\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u300d\u2192 \u5f00\u542f\u300c\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u300d\u5f00\u5173\u3002\u90e8\u5206\u65b0\u673a\u578b\uff08\u5982nova11\u53caHarmonyOS 4.0.0\uff09\u8def\u5f84\u4e3a\uff1a\u300c\u8bbe\u7f6e\u300d\u2192\u300c\u5e94\u7528\u548c\u670d\u52a1\u300d\u2192\u300c\u62e8\u53f7\u670d\u52a1\u300d\u2192\u300c\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u300d\u3002\n"
            + "\u5f00\u542f\u540e\uff0c\u53ef\u9009\u62e9\u300c\u5bf9\u6240\u6709\u8054\u7cfb\u4eba\u5f55\u97f3\u300d\u6216\u300c\u4ec5\u5bf9\u6307\u5b9a\u8054\u7cfb\u4eba\u5f55\u97f3\u300d\u3002\n"
            + "<b>\u4e8c\u3001\u5c0f\u7c73 / Redmi \u624b\u673a\uff08MIUI / HyperOS\uff09</b>\n"
            + "\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\uff1a\n"
            + "\u6253\u5f00\u300c\u7535\u8bdd\u300dApp \u2192 \u70b9\u51fb\u53f3\u4e0a\u89d2\u300c\u4e09\u70b9\u300d\u83dc\u5355 \u2192 \u9009\u62e9\u300c\u901a\u8bdd\u5f55\u97f3\u8bbe\u7f6e\u300d\u2192 \u5f00\u542f\u300c\u81ea\u52a8\u5f55\u97f3\u300d\u5f00\u5173\uff0c\u5e76\u9009\u62e9\u5f55\u97f3\u8303\u56f4\uff08\u5168\u90e8\u901a\u8bdd / \u4ec5\u6307\u5b9a\u53f7\u7801\uff09\u3002\u4e5f\u53ef\u901a\u8fc7\u300c\u8bbe\u7f6e\u300d\u2192\u300c\u7cfb\u7edf\u5e94\u7528\u300d\u2192\u300c\u7535\u8bdd\u300d\u2192\u300c\u901a\u8bdd\u5f55\u97f3\u300d\u8fdb\u5165\u8bbe\u7f6e\u3002\n"
            + "<b>\u4e09\u3001OPPO \u624b\u673a\uff08ColorOS\uff09</b>\n"
            + "\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\uff1a\n"
            + "\u6253\u5f00\u300c\u7535\u8bdd\u300dApp \u2192 \u70b9\u51fb\u53f3\u4e0a\u89d2\u300c\u4e09\u70b9\u300d\u83dc\u5355 \u2192 \u9009\u62e9\u300c\u8bbe\u7f6e\u300d\u2192 \u70b9\u51fb\u300c\u901a\u8bdd\u5f55\u97f3\u300d\u2192 \u5f00\u542f\u300c\u81ea\u52a8\u5f55\u97f3\u300d\u5f00\u5173\u3002\u4e5f\u53ef\u5728\u300c\u8bbe\u7f6e\u300d\u2192\u300c\u667a\u80fd\u670d\u52a1\u300d\u2192\u300c\u901a\u8bdd\u5f55\u97f3\u300d\u4e2d\u5f00\u542f\u3002\n"
            + "<b>\u56db\u3001vivo \u624b\u673a\uff08OriginOS / Funtouch OS\uff09</b>\n"
            + "\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\uff1a\n"
            + "\u6253\u5f00\u300c\u7535\u8bdd\u300dApp \u2192 \u70b9\u51fb\u53f3\u4e0a\u89d2\u300c\u4e09\u70b9\u300d\u83dc\u5355 \u2192 \u8fdb\u5165\u300c\u7535\u8bdd\u8bbe\u7f6e\u300d\u2192 \u70b9\u51fb\u300c\u901a\u8bdd\u5f55\u97f3\u300d\u2192 \u9009\u62e9\u300c\u6240\u6709\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u300d\u3002\u786e\u4fdd\u5df2\u6388\u4e88\u7535\u8bdd\u5e94\u7528\u300c\u9ea6\u514b\u98ce\u300d\u548c\u300c\u5b58\u50a8\u300d\u6743\u9650\u3002\n"
            + "<b>\u4e94\u3001\u4e09\u661f\u624b\u673a\uff08One UI\uff09</b>\n"
            + "\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\uff1a\n"
            + "\u6253\u5f00\u300c\u7535\u8bdd\u300dApp \u2192 \u70b9\u51fb\u53f3\u4e0a\u89d2\u300c\u4e09\u70b9\u300d\u83dc\u5355 \u2192 \u9009\u62e9\u300c\u8bbe\u7f6e\u300d\u2192\u300c\u5f55\u5236\u901a\u8bdd\u300d\u2192 \u5f00\u542f\u300c\u81ea\u52a8\u5f55\u5236\u901a\u8bdd\u300d\u5f00\u5173\u3002\u90e8\u5206\u673a\u578b\u9700\u5728\u300c\u901a\u8bdd\u5f55\u97f3\u300d\u4e2d\u8bbe\u7f6e\u5f55\u97f3\u8303\u56f4\uff08\u6240\u6709\u901a\u8bdd / \u4ec5\u672a\u4fdd\u5b58\u53f7\u7801 / \u4ec5\u6307\u5b9a\u8054\u7cfb\u4eba\uff09\u3002\n"
            + "<b>\u516d\u3001\u8363\u8000\u624b\u673a\uff08MagicOS\uff09</b>\n"
            + "\u5f00\u542f\u81ea\u52a8\u5f55\u97f3\uff1a\n"
            + "\u6253\u5f00\u300c\u7535\u8bdd\u300dApp \u2192 \u70b9\u51fb\u53f3\u4e0a\u89d2\u300c\u4e09\u70b9\u300d\u83dc\u5355 \u2192 \u9009\u62e9\u300c\u8bbe\u7f6e\u300d\u2192\u300c\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u300d\u2192 \u5f00\u542f\u5f00\u5173\u3002\n"
            + "<b>\u4e03\u3001\u5176\u4ed6\u54c1\u724c</b>\n"
            + "\u4e00\u52a0\u624b\u673a\uff1a \u7535\u8bdd \u2192 \u8bbe\u7f6e \u2192 \u901a\u8bdd\u5f55\u97f3 \u2192 \u5f00\u542f\u81ea\u52a8\u5f55\u97f3\u3002\n"
            + "\u6469\u6258\u7f57\u62c9\uff1a \u7535\u8bdd \u2192 \u53f3\u4e0a\u89d2\u83dc\u5355 \u2192 \u8bbe\u7f6e \u2192 \u901a\u8bdd\u5f55\u97f3 \u2192 \u5f00\u542f\u81ea\u52a8\u5f55\u97f3\u3002\n"
            + "\u8c37\u6b4cPixel\uff1a \u7535\u8bdd \u2192 \u8bbe\u7f6e \u2192 Call Assist \u2192 Call Recording \u2192 \u5f00\u542f\u3002\n"
            + "realme\uff1a \u901a\u8bdd \u2192 \u53f3\u4e0a\u89d2\u4e09\u70b9 \u2192 \u8bbe\u7f6e \u2192 \u901a\u8bdd\u5f55\u97f3 \u2192 \u5f00\u542f\u81ea\u52a8\u5f55\u97f3\u3002\n"
            + "\u9b45\u65cf\uff1a \u7535\u8bdd \u2192 \u53f3\u4e0a\u89d2\u83dc\u5355 \u2192 \u8bbe\u7f6e \u2192 \u901a\u8bdd\u5f55\u97f3 \u2192 \u5f00\u542f\u300c\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u300d\u3002";

    /**
     * Guide rendered when the extra is true. It uses the same format as the other guide, with "\n"
     * for line breaks and <b> for headings.
     */
    public String RECORDING_PATH_GUIDE_HTML =
            "\u4e0d\u540c\u54c1\u724c\u7684\u5b89\u5353\u624b\u673a\uff0c\u901a\u8bdd\u5f55\u97f3\u6587\u4ef6\u5b58\u50a8\u4f4d\u7f6e\u5404\u6709\u4e0d\u540c\u3002\u4ee5\u4e0b\u6309\u54c1\u724c\u5206\u7c7b\u6574\u7406\u5e38\u89c1\u673a\u578b\u7684\u64cd\u4f5c\u65b9\u6cd5\u3002\n"
            + "<b>\u4e00\u3001\u534e\u4e3a\u624b\u673a\uff08HarmonyOS / EMUI\uff09</b>\n"
            + "\u67e5\u770b\u5f55\u97f3\u6587\u4ef6\uff1a\n"
            + "\u6253\u5f00\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u6d4f\u89c8\u300d\u2192\u300c\u5185\u90e8\u5b58\u50a8\u300d\u2192\u300cSounds\u300d\u2192\u300cCallRecord\u300d\u6587\u4ef6\u5939\u3002\u90e8\u5206\u673a\u578b\u9ed8\u8ba4\u8def\u5f84\u4e3a\u300c\u5185\u90e8\u5b58\u50a8/Recordings/Call\u300d\u6216\u300c\u5185\u90e8\u5b58\u50a8/CallRecord/\u300d\u3002\n"
            + "<b>\u4e8c\u3001\u5c0f\u7c73 / Redmi \u624b\u673a\uff08MIUI / HyperOS\uff09</b>\n"
            + "\u67e5\u770b\u5f55\u97f3\u6587\u4ef6\uff1a\n"
            + "\u6253\u5f00\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192 \u8fdb\u5165\u300c\u5185\u90e8\u5b58\u50a8\u300d\u2192\u300cMIUI\u300d\u2192\u300csound_recorder\u300d\u2192\u300ccall_rec\u300d\u6587\u4ef6\u5939\u3002MIUI 12.5\u540e\u591a\u6570\u673a\u578b\u9ed8\u8ba4\u5f52\u6863\u4e8e\u300ccall_rec\u300d\u5b50\u6587\u4ef6\u5939\u3002\u90e8\u5206\u673a\u578b\u8def\u5f84\u4e3a\u300cMIUI/Recorder/Call\u300d\u3002\u5f55\u97f3\u6587\u4ef6\u901a\u5e38\u4e3a.m4a\u6216.amr\u683c\u5f0f\u3002\n"
            + "<b>\u4e09\u3001OPPO \u624b\u673a\uff08ColorOS\uff09</b>\n"
            + "\u67e5\u770b\u5f55\u97f3\u6587\u4ef6\uff1a\n"
            + "\u6253\u5f00\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u624b\u673a\u5b58\u50a8\u300d\u2192\u300cRecordings\u300d\u2192\u300cCall Recordings\u300d\u6587\u4ef6\u5939\u3002\u90e8\u5206\u673a\u578b\u8def\u5f84\u4e3a\u300c\u5185\u90e8\u5b58\u50a8/OPPO/\u901a\u8bdd\u5f55\u97f3\u300d\u6216\u300cMusic/Recordings/Call Recordings\u300d\u3002\u4e5f\u53ef\u5728\u300c\u5f55\u97f3\u300dApp\u5185\u7b5b\u9009\u300c\u901a\u8bdd\u5f55\u97f3\u300d\u8fdb\u884c\u67e5\u770b\u3002\n"
            + "<b>\u56db\u3001vivo \u624b\u673a\uff08OriginOS / Funtouch OS\uff09</b>\n"
            + "\u67e5\u770b\u5f55\u97f3\u6587\u4ef6\uff1a\n"
            + "OriginOS\u7cfb\u7edf\uff1a\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u624b\u673a\u5b58\u50a8\u300d\u2192\u300cRecordings\u300d\u2192\u300cRecord\u300d\u2192\u300cCall\u300d\u6587\u4ef6\u5939\u3002\u5176\u4ed6\u7cfb\u7edf\uff1a\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u624b\u673a\u5b58\u50a8/\u672c\u5730\u6587\u4ef6\u300d\u2192\u300cRecord/\u5f55\u97f3\u6587\u4ef6\u5939\u300d\u3002\n"
            + "<b>\u4e94\u3001\u4e09\u661f\u624b\u673a\uff08One UI\uff09</b>\n"
            + "\u67e5\u770b\u5f55\u97f3\u6587\u4ef6\uff1a\n"
            + "\u6253\u5f00\u300c\u6211\u7684\u6587\u4ef6\u300d\u2192\u300c\u5185\u90e8\u5b58\u50a8\u300d\u2192\u300cCall\u300d\u6587\u4ef6\u5939\u3002\u90e8\u5206\u673a\u578b\u8def\u5f84\u4e3a\u300c\u5185\u90e8\u5b58\u50a8/Sounds/Recordings\u300d\u6216\u300cSounds/\u5f55\u97f3+\u53f7\u7801\u300d\u3002\u5f55\u97f3\u6587\u4ef6\u683c\u5f0f\u901a\u5e38\u4e3aAMR\u6216m4a\u3002\n"
            + "<b>\u516d\u3001\u8363\u8000\u624b\u673a\uff08MagicOS\uff09</b>\n"
            + "\u67e5\u770b\u5f55\u97f3\u6587\u4ef6\uff1a\n"
            + "\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u6d4f\u89c8\u300d\u2192\u300c\u6211\u7684\u624b\u673a\u300d\u2192\u300cSounds\u300d\u2192\u300cCallRecord\u300d\u6587\u4ef6\u5939\u3002\u82e5\u624b\u673a\u652f\u6301\u5b58\u50a8\u5361\uff0c\u6587\u4ef6\u53ef\u80fd\u4f18\u5148\u5b58\u4e8eSD\u5361\u4e2d\u3002\n"
            + "<b>\u4e03\u3001\u5176\u4ed6\u54c1\u724c</b>\n"
            + "\u4e00\u52a0\u624b\u673a\uff1a \u6587\u4ef6\u8def\u5f84\uff1a\u300cAndroid/data/com.oneplus.communication.data/files/Record/PhoneRecord\u300d\u6216\u300cMusic/Recordings/Call Recordings\u300d\u3002\n"
            + "\u6469\u6258\u7f57\u62c9\uff1a \u6587\u4ef6\u8def\u5f84\uff1a\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u624b\u673a\u5b58\u50a8\u300d\u2192\u300cMusic\u300d\u2192\u300cSound_recorder\u300d\u2192\u300cPhone_recorder\u300d\u3002\n"
            + "\u8c37\u6b4cPixel\uff1a \u5f55\u97f3\u5728\u300c\u7535\u8bdd\u300dApp\u7684\u300c\u9996\u9875\u300d\u5206\u9875\u4e2d\u67e5\u770b\uff0c\u5e26\u6709\u9ea6\u514b\u98ce\u56fe\u6807\u3002\n"
            + "realme\uff1a \u6587\u4ef6\u8def\u5f84\uff1a\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u624b\u673a\u5b58\u50a8\u300d\u2192\u300cMusic\u300d\u2192\u300cRecordings\u300d\u2192\u300cCall Recordings\u300d\u3002\n"
            + "\u9b45\u65cf\uff1a \u6587\u4ef6\u8def\u5f84\uff1a\u300c\u6587\u4ef6\u7ba1\u7406\u300d\u2192\u300c\u5168\u90e8\u6587\u4ef6\u300d\u2192\u300cRecorder\u300d\u6587\u4ef6\u5939\u3002";

    /**
     * Mode flag that initViews assigns once from the intent. It defaults to false, so a missing
     * intent or missing extra selects the other guide. Changing it after initViews has run does
     * not rebuild the views.
     */
    public boolean recordingPathHelp = false;

    /** Turns line breaks into {@code <br>} and parses the guide text as HTML. */
    @SuppressWarnings("deprecation")
    public static Spanned toSpannedHtml(String rawText) {
        // Html.fromHtml treats a plain newline as whitespace, so without this replace the whole
        // guide would run together as one paragraph. For example, "A\n<b>B</b>" becomes
        // "A<br><b>B</b>", which shows B in bold on its own line. A null rawText throws
        // NullPointerException here.
        String html = rawText.replace("\n", "<br>");
        // The two-argument overload exists only from API 24 (N) on. FROM_HTML_MODE_LEGACY keeps
        // the same spacing as the older one-argument call, which older devices still use. That
        // older call is deprecated, which is why the method suppresses the warning.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /**
     * View fields stay null until onCreate has called initViews, so they must not be used before
     * then.
     */
    public ImageView backButton;
    public TextView titleText;
    /**
     * The four path-step labels and their two icons are hidden as one group when recordingPathHelp
     * is true.
     */
    public TextView pathStepOneLabel;
    public TextView pathStepTwoLabel;
    public TextView pathStepThreeLabel;
    public ImageView pathStepOneIcon;
    public TextView pathStepFourLabel;
    public ImageView pathStepTwoIcon;
    /**
     * The permission-step label and its two icons are hidden as one group when recordingPathHelp
     * is false.
     */
    public TextView permissionStepOneLabel;
    public ImageView permissionStepOneIcon;
    public ImageView permissionStepTwoIcon;
    /**
     * Receives the parsed guide text for whichever mode is active.
     */
    public TextView contentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because findViewById only finds views in the inflated
        // layout. Called earlier, every lookup would return null.
        setContentView(R.layout.activity_call_recording_help);
        initViews();
        // Must follow initViews, because it attaches the listener to backButton, which initViews
        // assigns.
        setListeners();
    }

    /**
     * If any of these ids is missing from the layout, its field is null and the setVisibility or
     * setText call below throws NullPointerException.
     */
    public final void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        pathStepOneLabel = (TextView) findViewById(R.id.tv_path_step_one_label);
        pathStepTwoLabel = (TextView) findViewById(R.id.tv_path_step_two_label);
        pathStepThreeLabel = (TextView) findViewById(R.id.tv_path_step_three_label);
        pathStepOneIcon = (ImageView) findViewById(R.id.iv_path_step_one_icon);
        pathStepFourLabel = (TextView) findViewById(R.id.tv_path_step_four_label);
        pathStepTwoIcon = (ImageView) findViewById(R.id.iv_path_step_two_icon);
        permissionStepOneLabel = (TextView) findViewById(R.id.tv_permission_step_one_label);
        permissionStepOneIcon = (ImageView) findViewById(R.id.iv_permission_step_one_icon);
        permissionStepTwoIcon = (ImageView) findViewById(R.id.iv_permission_step_two_icon);
        contentText = (TextView) findViewById(R.id.tv_content);

        // The null check lets the activity keep the default false mode if no intent is present.
        // getBooleanExtra also returns false when the key is absent.
        Intent intent = getIntent();
        if (intent != null) {
            recordingPathHelp = intent.getBooleanExtra("isRecordingPathHelp", false);
        }

        // Path mode sets its title, hides six views (four labels and two icons) and leaves the
        // permission-step group visible. View.GONE removes the views from layout, so the remaining
        // content closes up the space instead of leaving gaps.
        if (recordingPathHelp) {
            titleText.setText("\u5f55\u97f3\u6587\u4ef6\u8def\u5f84\u6307\u5f15");
            pathStepOneLabel.setVisibility(View.GONE);
            pathStepTwoLabel.setVisibility(View.GONE);
            pathStepThreeLabel.setVisibility(View.GONE);
            pathStepOneIcon.setVisibility(View.GONE);
            pathStepFourLabel.setVisibility(View.GONE);
            pathStepTwoIcon.setVisibility(View.GONE);
            contentText.setText(toSpannedHtml(RECORDING_PATH_GUIDE_HTML));
        } else {
            // Default mode sets its own title and hides three views, the permission label and its
            // two icons, while the path-step group stays visible.
            titleText.setText("\u7cfb\u7edf\u901a\u8bdd\u81ea\u52a8\u5f55\u97f3\u6743\u9650\u6307\u5f15");
            permissionStepOneLabel.setVisibility(View.GONE);
            permissionStepOneIcon.setVisibility(View.GONE);
            permissionStepTwoIcon.setVisibility(View.GONE);
            contentText.setText(toSpannedHtml(PERMISSION_GUIDE_HTML));
        }
    }

    public final void setListeners() {
        // Passing this as the listener compiles only because BaseActivity implements
        // View.OnClickListener, which the overridden onClick below confirms. Only the back icon is
        // registered here.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // BaseActivity's handling runs first for every click, before this class checks for the
        // back icon.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_back:
                // Closes the activity and returns to the previous screen on the back stack. Clicks
                // from any other registered view fall through to the default branch and do nothing
                // here.
                finish();
                break;
            default:
                break;
        }
    }
}
