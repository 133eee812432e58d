/*
 * Host screen that shows one fragment chosen by the intent's "flag" extra: "1" for settings, "2"
 * for sign-in, "3" for the address book. The fragment is added with the flag as its tag, and
 * onActivityResult uses that same tag to find it and forward results. Without a flag, or with any
 * other value, the layout is shown with an empty container.
 */
package com.velnorel.android.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnorel.android.R;
import com.velnorel.android.activity.BaseFragmentActivity;
import com.velnorel.android.activity.crm.signin.SignNewFragment;

public class FragmentsStorageActivity extends BaseFragmentActivity {

    /**
     * Fragment管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Fragment事务
     */
    private FragmentTransaction transaction;

    /**
     * 碎片
     */
    private Fragment fragment;

    /**
     * 意图传值
     */
    private Intent intent;

    /**
     * 标记
     */
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dealwith_fragments_storage);
        // 初始化碎片管理器
        fragmentManager = getSupportFragmentManager();
        intent = getIntent();
        flag = intent.getStringExtra("flag");
        // Returning here skips fragment creation; the content view is already set, so the screen
        // still opens.
        if (flag == null || flag == "") {
            return;
        } else {
            if (flag.equals("1")) {
                fragment = new SettingFragment();
                showFragment(fragment, flag);
            } else if (flag.equals("2")) {// 签到
                fragment = new SignNewFragment();
                showFragment(fragment, flag);
            } else if (flag.equals("3")) {// 通讯录
                fragment = new AddressBookFragment();
                showFragment(fragment, flag);
            }
        }
    }

    /**
     * 显示碎片
     *
     * @param fragment 碎片
     * @param flag     标记
     */
    private void showFragment(Fragment fragment, String flag) {
        // 开始事务
        transaction = fragmentManager.beginTransaction();
        // 添加碎片的Fragment
        transaction.replace(R.id.fragments_storage_container, fragment, flag);
        // 提交事务，此方法在Activity执行onSaveInstanceState方法之后提交执行不会抛出异常
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at this activity, so they are handed on to the fragment registered under
        // the current flag; a null or empty flag skips the lookup.
        if (!TextUtils.isEmpty(flag)) {
            android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(flag);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
