/*
 * Records a voice clip while the user holds a button and returns its file name and length in
 * seconds to the calling activity. onCreate finds the views, wraps the volume image in a
 * VoicePlayer and attaches the touch listener. Pressing starts recording, dragging toggles between
 * a recording hint and a cancel hint, and lifting stops recording. A release on the button after
 * at least one whole second sets result 1002 and finishes, and a release elsewhere deletes the
 * clip. A clip under one second disables the button for two seconds through the handler, which
 * then re-attaches the listeners.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.FileCacheUtils;
import com.velnorel.android.utils.VoicePlayer;

import java.io.File;

public class RecordActivity extends BaseActivity{
    /**
     * Drives the recording and updates volumeImage; it is created in initViews.
     */
    private VoicePlayer volumeMeter;
    private Button voiceButton;
    private ImageView volumeImage;
    private ImageView cancelImage;
    private LinearLayout cancelLayout;
    private LinearLayout hintLayout;
    /**
     * Wall-clock times of press and release; their difference in whole seconds is the clip length.
     */
    private long startTime;
    private long endTime;
    /**
     * Set on each press to the press time in milliseconds plus ".amr". It is returned to the
     * caller and used to find the file to delete on cancel.
     */
    private String voiceFileName;
    /**
     * Any message re-attaches the listeners. It is sent only after a too-short clip, where the
     * touch listener is removed and this delayed message restores it.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            bindListeners();
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recordactivity);
        initViews();
        bindListeners();
    }

    /**
     * Looks up the views and builds the VoicePlayer. It must run before
     * bindListeners, which uses cancelImage and voiceButton.
     */
    private void initViews() {
        cancelImage =(ImageView) findViewById(R.id.recordactivity_cancle);
        cancelLayout = (LinearLayout) findViewById(R.id.voice_rec_cancle);
        hintLayout = (LinearLayout) findViewById(R.id.voice_rec_hint);
        volumeImage = (ImageView) findViewById(R.id.volume);
        voiceButton = (Button) findViewById(R.id.record_activity_voice_normal);
        volumeMeter = new VoicePlayer(volumeImage);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.recordactivity_cancle:// 取消
                finish();
                ActivityTransitions.playExitTransition(this);
                break;
            default:
        }
    }

    private void bindListeners() {
        cancelImage.setOnClickListener(this);
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {// 录音
                // The button's top-left corner on screen. Because it is added to both sides, each
                // "getY() + locationY > locationY" test reduces to getY() > 0, and likewise for X.
                int localLocation[] = new int[2];
                voiceButton.getLocationOnScreen(localLocation);
                int locationX = localLocation[0];
                int locationY = localLocation[1];
                if (!Environment.getExternalStorageDirectory().exists()) {
                    Toast.makeText(RecordActivity.this, "NO SDCARD", Toast.LENGTH_LONG).show();
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Event coordinates are relative to the button, so a press with x and y both
                    // above zero starts a recording.
                    if (event.getY() + locationY > locationY && event.getX() + locationX > locationX) {

                        voiceButton.setBackgroundResource(R.drawable.event_viewgraph_like_shape);
                        voiceButton.setTextColor(getResources().getColor(R.color.light_white));
                        hintLayout.setVisibility(View.VISIBLE);
                        startTime = System.currentTimeMillis();
                        voiceFileName = startTime + ".amr";
                        volumeMeter.startRecording(voiceFileName);
                    }

                }
                // Dragging off the button swaps the recording hint for the cancel hint.
                // Coming back in swaps them again.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Inside means 0 < x < width and 0 < y < height; for a 200-pixel-wide button,
                    // x = 250 counts as outside and shows the cancel hint.
                    if (event.getY() + locationY > locationY && event.getX() + locationX > locationX
                            && event.getY() < voiceButton.getHeight() && event.getX() < voiceButton.getWidth()) {
                        hintLayout.setVisibility(View.VISIBLE);
                        cancelLayout.setVisibility(View.GONE);
                        Log.e("....move...+++.....", "+++++++++++++。");
                    } else {
                        hintLayout.setVisibility(View.GONE);
                        cancelLayout.setVisibility(View.VISIBLE);
                    }
                }
                // click up
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // UP and CANCEL both stop recording first; what happens to the clip is decided
                    // afterwards.
                    volumeMeter.stopRecording();
                    voiceButton.setBackgroundResource(R.drawable.event_viewgraph_more_shape);
                    voiceButton.setTextColor(getResources().getColor(R.color.light_dark_gray));
                    hintLayout.setVisibility(View.GONE);
                    endTime = System.currentTimeMillis();
                    // Integer division truncates: 999 ms gives 0 and counts as too short, while
                    // 1999 ms gives 1 and is kept.
                    int time = (int) ((endTime - startTime) / 1000);
                    if(time < 1){
                        // Removing the listener ignores touches until the handler message arrives
                        // two seconds later and bindListeners attaches a new one.
                        voiceButton.setOnTouchListener(null);
                        handler.sendEmptyMessageDelayed(0, 2 * 1000);
                        Toast.makeText(RecordActivity.this, getString(R.string.record_acticity_time_to_short), Toast.LENGTH_LONG).show();
                    }else{
                        // Only a release on the button sends the recording back.
                        if(event.getAction() == MotionEvent.ACTION_UP
                                && event.getY() + locationY > locationY && event.getX() + locationX > locationX
                                && event.getY() < voiceButton.getHeight() && event.getX() < voiceButton.getWidth()){
                            if (voiceFileName != null) {
                                //发送语音文件
                                Intent intent = new Intent();
                                intent.putExtra("voiceFile", voiceFileName);
                                intent.putExtra("voiceTime", time);
                                // The caller receives the file name under "voiceFile" and the
                                // whole-second length under "voiceTime" with result code 1002.
                                setResult(1002, intent);// 把录音时长返回，和文件名
                                finish();
                                ActivityTransitions.playExitTransition(RecordActivity.this);
                            }

                        }else {
                            // Releasing off the button or a cancelled gesture means cancel: the
                            // recording is discarded and both hints are hidden.
                            File file = new File(FileCacheUtils.getAppDir() + File.separator + "temp", voiceFileName);
                            // Looks for the clip by the same name under the app directory's temp
                            // folder; nothing is deleted if it is not there.
                            if (file.exists()) {// 删除不用的语音文件
                                file.delete();
                            }
                            cancelLayout.setVisibility(View.GONE);
                            hintLayout.setVisibility(View.GONE);
                        }
                    }


                }
                // Returning true consumes every event, so the button's own press and click
                // handling does not run.
                return true;
            }

        });
    }
}
