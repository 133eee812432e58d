/*
 * Lists the image folders found by EventFileScanner, one row per folder showing its image count,
 * its first image as the preview path and its name, and opens EventImgsActivity for a tapped
 * folder. On start it also opens the first folder directly, so the list is seen only after
 * returning from it. The photoLists and photoBuffer extras received from the caller are forwarded
 * unchanged to every EventImgsActivity it starts. When that child returns result 1112 with data,
 * this screen passes the same data to its own caller with 1112 and closes.
 */
package com.velnorel.android.activity.crm.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.EventImgFileListAdapter;
import com.velnorel.android.model.EventFileTraversal;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.EventFileScanner;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片文件夹列表，点击进入文件夹内的图片
 *
 */
public class EventImgFileListActivity extends BaseActivity {
    private EventImgFileListAdapter adapter;
    private List<EventFileTraversal> fileTraversals;
    private EventFileScanner fileScanner;
    private ImageView backImage;
    private ArrayList<String> photoLists;
    private String photoBuffer;
    private Bitmap[] thumbnails = null;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_img_filelist);
        findViews();
        // 扫描sdcard获取图片路径
        fileScanner = new EventFileScanner(EventImgFileListActivity.this);
        // A null result leaves the row list empty and skips opening the first folder.
        fileTraversals = fileScanner.getRecentImageFolders();
        // Called before the adapter is set; the started activity covers this screen until it
        // returns.
        openFirstFolder();
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        if (fileTraversals != null) {
            thumbnails = new Bitmap[fileTraversals.size()];
            for (int i = 0; i < fileTraversals.size(); i++) {
                mapData(data, i);
            }
        }
        adapter = new EventImgFileListAdapter(EventImgFileListActivity.this, data);
        listView.setAdapter(adapter);
        bindListeners();
    }

    /**
     * Builds the row map for folder i. For example, a folder of 12 images gives filecount as 12
     * followed by the translated text for the key zhang, and imgpath as its first file. An empty
     * folder gives a null imgpath.
     */
    private void mapData(List<HashMap<String, String>> data, int i) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("filecount",
                fileTraversals.get(i).filecontent.size() + LanguageManager.translate("zhang"));
        map.put("imgpath", fileTraversals.get(i).filecontent.size() == 0 ? null
                : fileTraversals.get(i).filecontent.get(0));
        map.put("filename", fileTraversals.get(i).filename);
        data.add(map);
    }

    // 直接打开第一个图片文件夹
    private void openFirstFolder() {
        if (fileTraversals == null || fileTraversals.isEmpty()) {
            return;
        }
        Intent intent = new Intent(EventImgFileListActivity.this, EventImgsActivity.class);
        Bundle bundle = new Bundle();

        bundle.putParcelable("data", fileTraversals.get(0));
        bundle.putStringArrayList("photoLists", photoLists);
        bundle.putString("photoBuffer", photoBuffer);
        bundle.putString("filename", fileTraversals.get(0).filename);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1111);
    }

    private void bindListeners() {
        backImage.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventImgFileListActivity.this, EventImgsActivity.class);
                Bundle bundle = new Bundle();
                // position indexes fileTraversals directly, which holds because the rows were
                // built from that list in the same order.
                bundle.putParcelable("data", fileTraversals.get(position));
                bundle.putStringArrayList("photoLists", photoLists);
                bundle.putString("photoBuffer", photoBuffer);
                bundle.putString("filename", fileTraversals.get(position).filename);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1111);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, so any click here closes the
        // screen.
        super.onClick(v);
        finish();
        ActivityTransitions.applyExitTransition(EventImgFileListActivity.this);
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.listView1);
        backImage = (ImageView) findViewById(R.id.event_img_filelist_back);
        // The extras are read under lowercase keys and forwarded under camel-case keys; either may
        // be null if the caller did not supply it.
        photoLists = getIntent().getStringArrayListExtra("photolists");
        photoBuffer = getIntent().getStringExtra("photobuffer");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a plain back from the child, leaves this list open.
        if (requestCode == 1111 && data != null && resultCode == 1112) { // EventImgsActivity退出
            setResult(1112, data);
            finish();
        }
    }

}
