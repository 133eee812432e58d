/*
 * Lets the user pick a test cycle, either from a list or by typing a number. The picked cycle is
 * stored in the session info and saved to session storage. show() finds the views, fills in the
 * app version, and flips to the list when cycles exist or to the other page when there are none.
 * Any back event stores a cycle of -1 before normal back handling runs. SelectClickListener reads
 * manualEdit and TAG from this class.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatadex.android.Core;
import com.quatadex.android.R;
import com.quatadex.android.common.ClientConfigProvider;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.ui.TestCycleListAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class CycleSelectionDialog extends BaseDialog {

    /**
     * Package-private so SelectClickListener can parse its text.
     */
    EditText manualEdit;
    ClientConfigProvider appInfoProvider;

    private final View.OnClickListener selectListener;
    private final AdapterView.OnItemClickListener itemListener;
    /**
     * May be null or empty. Either case shows the flipper's second page.
     */
    private final List cycles;
    private ViewFlipper layoutFlipper;
    private ListView cycleList;
    private TextView versionText;
    private Button selectButton;
    private boolean hasCycles;
    static final String TAG = CycleSelectionDialog.class.getSimpleName();

    public CycleSelectionDialog(Context context, List cycles) {
        super(context, R.layout.quatadex_testcycles);
        selectListener = new SelectClickListener(this);
        itemListener = new TestCycleClickListener(this);
        this.cycles = cycles;
        appInfoProvider = Core.clientConfigProvider;
    }

    private void refreshViews() {
        showAppVersion();
    }

    private void showAppVersion() {
        // The provider's get() is called twice, once for the name and once for the number.
        String versionString = getContext().getString(R.string.quatadex_login_app_version,
                appInfoProvider.get().getName(), appInfoProvider.get().getNumber());
        versionText.setText(versionString);
    }

    private void bindSelectButton() {
        selectButton.setOnClickListener(selectListener);
    }

    @Override
    public void show() {
        super.show();
        // Worked out again on each show, e.g. null or a size of 0 gives false.
        hasCycles = cycles != null && cycles.size() != 0;
        // Views are looked up on every show, because a reopen inflates a fresh layout and old
        // references would point at removed views.
        layoutFlipper = (ViewFlipper) findViewById(R.id.quatadex_test_cycles_layouts_flipper);
        cycleList = (ListView) findViewById(R.id.quatadex_testcycles_users_list);
        versionText = (TextView) findViewById(R.id.quatadex_login_app_version);
        manualEdit = (EditText) findViewById(R.id.quatadex_test_cycles_manual_edit);
        selectButton = (Button) findViewById(R.id.quatadex_test_cycles_select_cycle_btn);
        refreshViews();
        bindSelectButton();
        if (hasCycles) {
            TestCycleListAdapter adapter = new TestCycleListAdapter(getContext(), cycles);
            cycleList.setAdapter(adapter);
            cycleList.setOnItemClickListener(itemListener);
            // Child 0 holds the list and child 1 holds the page used when there are no cycles.
            layoutFlipper.setDisplayedChild(0);

        } else {
            layoutFlipper.setDisplayedChild(1);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the key-down and the key-up of back store TestCycle(-1, "") and save it. Then super
        // handles the key-up, which may dismiss.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Session session = Core.ServiceLocator.getSession();
            SessionInfo sessionInfo = session.getSessionInfo();
            sessionInfo.setTestCycle(new TestCycle(-1, ""));
            session.getStorage().saveSessionInfo(sessionInfo);
        }
        return super.dispatchKeyEvent(event);
    }

}
