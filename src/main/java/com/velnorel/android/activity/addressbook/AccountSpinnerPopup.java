/*
 * Shows the saved login accounts in a drop-down popup so the user can pick or delete one. The
 * constructor reads one preference string, splits it into Account records and binds them to a
 * ListView through the adapter. Tapping a row passes that account's name and password to the
 * listener and closes the popup. Tapping a row's delete icon tells the listener, removes the
 * account, writes the remaining list back to the same preference and redraws. The listener also
 * hears when no accounts remain and when the popup closes.
 */
package com.velnorel.android.activity.addressbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.FileTransfer;

import java.util.ArrayList;

/**
 * 帐号选择器的弹出菜单。
 */
public class AccountSpinnerPopup implements OnItemClickListener {

	private Context context;

	private AccountSelectListener listener;

	private PopupWindow popupWindow;

	private LayoutInflater inflater;

	private ArrayList<Account> accounts;

	private ListView listView;

	private SharedPreferences prefs;

	/**
	 * 帐号选择接口。
	 */
	public interface AccountSelectListener {

		// 选择了帐号，提供用了用户选择的帐号名称和密码。
		void onAccountSelected(String userName, String password);

		// 已经删除了帐号。
		void onAccountRemoved(String userName);

		// 已经将所有帐号删除了。
		void onAccountsEmpty();

		// 帐号选择弹出框已收起。
		void onPopupDismissed();
	}

	/**
	 * The listener may be null; every callback checks for it. When nothing is stored,
	 * onAccountsEmpty fires before this constructor returns and before the popup exists.
	 */
	public AccountSpinnerPopup(Context context, AccountSelectListener listener) {
		this.context = context;
		this.listener = listener;

		// 初始化与获取帐号。
		accounts = new ArrayList<Account>();
		prefs = context.getSharedPreferences("userLists", Context.MODE_PRIVATE);
		String strAccounts = prefs.getString("users", "");
		if (!TextUtils.isEmpty(strAccounts)) {
			// Each piece must have the form name&&&password, or the Account constructor fails on
			// the missing second part.
			String[] recrods = strAccounts.split(FileTransfer.tripleBarPattern);
			for (String r : recrods) {
				accounts.add(new Account(r));
			}
		} else {
			if (this.listener != null) {
				this.listener.onAccountsEmpty();
			}
		}

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(
				R.layout.login_spinner_popupwindow_view, null);
		listView = (ListView) popupView
				.findViewById(R.id.login_spinner_popupwindow_listview);
		listView.setAdapter(new AccountListAdapter());
		listView.setOnItemClickListener(this);

		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (AccountSpinnerPopup.this.listener != null) {
					AccountSpinnerPopup.this.listener.onPopupDismissed();
				}
			}
		});
		// Colour 0 gives a fully transparent background behind the inflated layout.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	/**
	 * The row position indexes straight into accounts, because getItemId and getItem are both
	 * driven by the list position.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		if (this.listener != null) {
			listener.onAccountSelected(accounts.get(position).getUserName(),
					accounts.get(position).getPassword());
		}

		dismiss();
	}

	/**
	 * Outside touch and focus are set before showing, so a tap elsewhere or the back key closes
	 * the popup and triggers onPopupDismissed. The popup is placed under the anchor, shifted down
	 * by the popmenu_yoff dimension.
	 */
	public void show(View anchor) {
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor,
				0,
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.update();
	}

	public void dismiss() {
		this.popupWindow.dismiss();
	}

	/**
	 * 保存帐号。
	 */
	private void saveAccounts() {
		SharedPreferences sp = this.context.getSharedPreferences("userLists", Context.MODE_PRIVATE);
		StringBuffer sb = new StringBuffer();
		for (Account a : accounts) {
			sb.append(a.getRecord()).append("|||");
		}
		if (sb.length() > 0) {
			sb.substring(0, sb.length() - 3);
		} else {
			if (this.listener != null) {
				listener.onAccountsEmpty();
			}
			dismiss();
		}
		sp.edit().putString("users", sb.toString()).commit();
	}

	/**
	 * 保存帐号的数据类。
	 */
	private class Account {
		private String userName;
		private String password;
		private String record;

		public Account(String re) {
			record = re;
			// For example, "bob&&&pw1" gives name bob and password pw1.
			String[] s = record.split("&&&");
			userName = s[0];
			password = s[1];
		}

		public String getUserName() {
			return userName;
		}

		public String getPassword() {
			return password;
		}

		public String getRecord() {
			return this.record;
		}
	}

	/**
	 * 帐号，下拉列表框的适配器。
	 */
	private final class AccountListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accounts.size();
		}

		@Override
		public Object getItem(int position) {
			return accounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.login_spinner_popupwindow_view_item, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);

				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.login_spinner_popupwindow_view_item_tv);
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.login_spinner_popupwindow_view_item_delete);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.nameText.setText(accounts.get(position).getUserName());
			viewHolder.nameText.setTextColor(Color.BLACK);
			// The click handler keeps the position from when the row was bound.
			// notifyDataSetChanged below rebinds the rows, so the remaining rows get positions
			// that match the shortened list.
			viewHolder.deleteIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// This runs before the removal, so the name is read while the account is
						// still in the list.
						listener.onAccountRemoved(accounts.get(position).getUserName());
					}
					accounts.remove(position);
					saveAccounts();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		/**
		 * Stored in the row's tag so a recycled row reuses its views without looking them up
		 * again.
		 */
		private final class ViewHolder {
			TextView nameText;
			ImageView deleteIcon;
		}

	}
}
