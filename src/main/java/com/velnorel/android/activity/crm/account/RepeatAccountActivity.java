/*
 * Shows accounts that a create request found to be duplicates and lets the user either continue
 * creating or choose records to overwrite. onCreate wires the views first and then loads the data,
 * since loadRepeatAccounts enables buttons and sets the adapter on views that initView looks up.
 * The duplicate data arrives as JSON in the launching Intent, and the adapter reports checked ids
 * back through a listener into selectedIds. Pressing a bottom button finishes the activity with a
 * result code, and for overwrite also the comma-joined ids, for the caller to act on.
 */
package com.velnorel.android.activity.crm.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.adapter.crm.account.AllRepeatAccountInfoAdapter;
import com.velnorel.android.model.crm.account.AllRepeatAccountInfoBean;
import com.velnorel.android.model.crm.account.RepeatAccountResult;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.List;
import java.util.Map;

public class RepeatAccountActivity extends BaseActivity {

    private ListView listView;

    private ImageView backImage;

    private RelativeLayout goOnButton;

    private RelativeLayout coverButton;

    private TextView bottomSplit;

    private LinearLayout bottomLayout;

    /**
     * Latest checked ids as reported by the adapter; null until the first change, which
     * joinSelectedIds treats as no selection.
     */
    private List<String> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat_account_activity);

        initView();

        loadRepeatAccounts();
    }

    /**
     * 初始化该Activity下的控件
     */
    private void initView() {
        listView = (ListView) findViewById(R.id.repeat_account_activity_listview);
        goOnButton = (RelativeLayout) findViewById(R.id.repeat_account_activity_go_on_btn);
        coverButton = (RelativeLayout) findViewById(R.id.repeat_account_activity_cover_btn);
        backImage = (ImageView) findViewById(R.id.repeat_account_activity_back_img);
        bottomSplit = (TextView) findViewById(R.id.repeat_account_activity_bottom_btn_split);
        bottomLayout = (LinearLayout) findViewById(R.id.repeat_account_activity_bottom_ll);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                ActivityTransitions.finishTransition(RepeatAccountActivity.this);
            }
        });
        // The activity itself is the listener, so taps on both buttons arrive in onClick below;
        // the back image has its own listener.
        goOnButton.setOnClickListener(this);
        coverButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; ids not matched below fall through to default.
        super.onClick(v);
        switch (v.getId()) {
            // 继续创建
            case R.id.repeat_account_activity_go_on_btn:
                // Returns code 4040 with no data; the caller tells the choice apart by the code
                // alone.
                setResult(4040);
                finish();
                ActivityTransitions.finishTransition(this);
                break;
            // 覆盖以更新
            case R.id.repeat_account_activity_cover_btn:
                // Overwriting needs at least one checked record; with none, the activity stays
                // open and a translated message is shown.
                if (!TextUtils.isEmpty(joinSelectedIds())) {
                    Intent data = new Intent();
                    data.putExtra("ids", joinSelectedIds());
                    setResult(4050, data);
                    finish();
                    ActivityTransitions.finishTransition(this);
                } else {
                    Toast.makeText(this, LanguageManager.translate("selectLeastOneRecordToOverride"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 把选择的ids的集合连接为字符串
     */
    private String joinSelectedIds() {
        // Example: ids ["7", "9"] build "7,9," and the trailing comma is then removed, giving
        // "7,9"; a null or empty list gives "".
        StringBuffer sbids = new StringBuffer();
        if (selectedIds != null) {
            for (int i = 0; i < selectedIds.size(); i++) {
                sbids.append(selectedIds.get(i)).append(",");
            }
            // 删除最后的","号
            if (sbids.length() > 0) {
                sbids.delete(sbids.length() - 1, sbids.length());
            }
        }

        return sbids.toString();
    }

    /**
     * 加载重复账户信息
     */
    private void loadRepeatAccounts() {
        Intent data = getIntent();
        // 取出传递过来的重复信息的json
        String repeatJson = data.getStringExtra("repeatAccount");
        // 唯一键对应的字段名
        String idFieldName = data.getStringExtra("idFieldName");

        boolean createPrivi = data.getBooleanExtra("createPrivilege", false);
        boolean repeatPrivi = data.getBooleanExtra("repeatPrivilege", false);

        // The four branches reduce to one rule: continue is enabled exactly when createPrivilege
        // is true and overwrite exactly when repeatPrivilege is true; both extras default to false
        // when absent.
        if (createPrivi && repeatPrivi) {
            goOnButton.setEnabled(true);
            coverButton.setEnabled(true);
        } else if (createPrivi) {
            goOnButton.setEnabled(true);
            coverButton.setEnabled(false);
        } else if (repeatPrivi) {
            goOnButton.setEnabled(false);
            coverButton.setEnabled(true);
        } else {
            goOnButton.setEnabled(false);
            coverButton.setEnabled(false);
        }

        Gson gson = new Gson();
        // The JSON is read as an object whose "repeat" entry holds the duplicate result; its rem
        // part supplies the column titles and rows for the list.
        Map<String, RepeatAccountResult> result = gson.fromJson(
                repeatJson,
                new TypeToken<Map<String, RepeatAccountResult>>() {
                }.getType());

        AllRepeatAccountInfoBean arr = result.get("repeat").getRem();
        // idFieldName is passed to the adapter as the name of the unique-key field for the rows.
        listView.setAdapter(new AllRepeatAccountInfoAdapter(this, arr.getTitle(), arr.getData(), idFieldName,
                new AllRepeatAccountInfoAdapter.RepeatAccountCheckedListener() {
                    @Override
                    public void onIdsChanged(List<String> checkedItemsList) {
                        // Replaces the stored selection with the list the adapter passes in on
                        // each change.
                        selectedIds = checkedItemsList;
                    }
                }));
    }

}
