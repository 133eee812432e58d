/*
 * Base for the login overlays. It cannot be closed by an outside tap, and it sends a name and
 * password to a LoginResultHandler that reports back through onResult. Showing it also shows the
 * notification and writes the app name and version into an optional label. A successful result
 * dismisses it, which clears the notification and passes the identify response's message to the
 * welcome dialog. Pressing back dismisses it only when the session already holds an API key.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.widget.TextView;

import com.quatadex.android.Core;
import com.quatadex.android.R;
import com.quatadex.android.api.model.ClientConfig;
import com.quatadex.android.api.payload.LoginResponse;
import com.quatadex.android.api.login.ApiResponse;
import com.quatadex.android.common.User;
import com.quatadex.android.notification.NotificationHelper;
import com.quatadex.android.session.LoginResultHandler;

@SuppressLint("ViewConstructor")
public class BaseLoginDialog extends BaseDialog implements LoginDialogListener,
        LoginResultHandler.ResultListener {

    protected CharSequence titleText;
    protected CharSequence messageText;
    private TextView versionView;
    /**
     * Read once when the dialog is built, then used by every show().
     */
    private ClientConfig appInfo = Core.clientConfigProvider.get();

    protected LoginResponse identifyResponse;
    private LoginResultHandler loginPresenter;
    private WelcomeDialog welcomeDialog;

    public BaseLoginDialog(Context context, int layoutRes) {
        super(context, layoutRes);
        // Login overlays turn off outside-tap dismissal, so DismissClickListener returns early for
        // them.
        setDismissOnClickOutside(false);
        loginPresenter = new LoginResultHandler(context, Core.ServiceLocator);
        welcomeDialog = new WelcomeDialog(context);
    }

    @Override
    public void show() {
        super.show();
        NotificationHelper.getInstance(getContext()).show();
        versionView = (TextView) findViewById(R.id.quatadex_login_app_version);
        // Not every login layout has the version label, so the label is filled only when the
        // lookup finds it.
        if (versionView != null) {
            String versionString = getContext().getString(R.string.quatadex_login_app_version,
                    appInfo.getName(), appInfo.getNumber());
            versionView.setText(versionString);
        }
    }

    @Override
    public void onResult(Context context, ApiResponse.ResponseStatus status) {
        // Only OK closes the dialog. Any other status leaves it open for subclasses to handle in
        // their own onResult.
        if (status == ApiResponse.ResponseStatus.OK) {
            dismiss();
        }

    }

    /**
     * Logs in with the user's name and a null password, sent as an empty one.
     */
    void showUser(User user) {
        update(user.getName(), null);
    }

    @Override
    public void update(CharSequence user, CharSequence pass) {
        this.titleText = user;
        this.messageText = pass;
        // The listener is set again before every attempt, so the result of each login comes back
        // to this dialog.
        loginPresenter.setListener(this);
        // A null pass, as from showUser, is sent as an empty password, as the anonymous login
        // does; a null one would drop the user name from the request too.
        loginPresenter.startLogin(String.valueOf(user), pass == null ? "" : pass.toString());
    }

    @Override
    public void onBack() {
        // The check is whether the session's API key is non-empty. An empty or null key takes the
        // else branch.
        if (!TextUtils.isEmpty(Core.ServiceLocator.getSession().getSessionInfo().getApiKey())) {
            dismiss();
        } else {
            Process.killProcess(Process.myPid());
            NotificationHelper.getInstance(getContext()).show();
        }
    }

    @Override
    public void dismiss() {
        // The notification is hidden, cleared and cancelled before the view is removed.
        NotificationHelper.getInstance(getContext()).hide();
        NotificationHelper.getInstance(getContext()).clear();
        NotificationHelper.getInstance(getContext()).cancel();
        super.dismiss();

        // identifyResponse must be set before any dismiss, as DialogFactory does before show().
        welcomeDialog.setMessage(identifyResponse.getMessage());
    }


    public void setIdentifyResponse(LoginResponse identifyResponse) {
        this.identifyResponse = identifyResponse;
    }
}
