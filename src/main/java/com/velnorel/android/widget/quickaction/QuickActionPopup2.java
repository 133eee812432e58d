package com.velnorel.android.widget.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.popup.menu.model.ActionItem;
import com.velnorel.android.model.CreateEventItemInfo;
import com.velnorel.android.model.RecordMenu;
import com.velnorel.android.widget.morewindow.MoreWindowItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup lists shown under a view: a list of texts (with an optional title, the current choice marked)
 * whose chosen row goes to an item listener with its position; or a list of menu entries whose views carry
 * the entry's key (MoreWindowItem) or label (CreateEventItemInfo, RecordMenu) as tag for a click listener.
 * The popup closes when a row is chosen or outside it is touched.
 */
public class QuickActionPopup2 {

	/** One row of a popup: its text, its tag and its icon (a drawable id, 0 for none). */
	private static final class Row {
		final String text;
		final Object tag;
		final int icon;

		Row(String text, Object tag, int icon) {
			this.text = text;
			this.tag = tag;
			this.icon = icon;
		}
	}

	// ---- lists of texts, the chosen position goes to the listener ----

	public static PopupWindow show(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	/** A list of texts with the current one marked. */
	public static PopupWindow show(Context context, View anchor, List<String> labels, String title, String selected,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, selected, listener);
	}

	/** Menu entries (MoreWindowItem, CreateEventItemInfo or RecordMenu) tagged as their own lists are. */
	public static PopupWindow show(Context context, View anchor, List<?> items, View.OnClickListener listener) {
		List<Row> rows = new ArrayList<Row>();
		String selected = null;
		for (Object item : items) {
			if (item instanceof MoreWindowItem) {
				MoreWindowItem entry = (MoreWindowItem) item;
				rows.add(new Row(entry.getLabel(), entry.getKey(), 0));
				if (entry.isChecked()) {
					selected = entry.getKey();
				}
			} else if (item instanceof CreateEventItemInfo) {
				CreateEventItemInfo entry = (CreateEventItemInfo) item;
				rows.add(new Row(entry.getMenuLabel(), entry.getMenuLabel(), 0));
			} else if (item instanceof RecordMenu) {
				rows.add(recordMenuRow((RecordMenu) item));
			}
		}
		return popup(context, anchor, null, rows, selected, null, listener);
	}

	public static PopupWindow show(Context context, View anchor, String title, List<ActionItem> items,
			AdapterView.OnItemClickListener listener) {
		return showActionPopup(context, anchor, title, null, items, listener);
	}

	public static PopupWindow showList(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	public static PopupWindow showPopup(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	public static PopupWindow showDropDown(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	public static PopupWindow showDropDownMenu(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	public static PopupWindow showTitledList(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	public static PopupWindow showWithTitle(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	public static PopupWindow showListPopup(Context context, View anchor, List<String> labels, String title,
			AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, null, listener);
	}

	/** A list of texts with the current one marked. */
	public static PopupWindow showListPopup(Context context, View anchor, List<String> labels, String title,
			String selected, AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, selected, listener);
	}

	public static PopupWindow showListWithSelection(Context context, View anchor, List<String> labels, String title,
			String selected, AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, selected, listener);
	}

	public static PopupWindow showSelectableList(Context context, View anchor, List<String> labels, String title,
			String selected, AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, selected, listener);
	}

	public static PopupWindow showWithSelected(Context context, View anchor, List<String> labels, String title,
			String selected, AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, selected, listener);
	}

	public static PopupWindow showWithSelection(Context context, View anchor, List<String> labels, String title,
			String selected, AdapterView.OnItemClickListener listener) {
		return showTexts(context, anchor, labels, title, selected, listener);
	}

	/** A menu of ActionItems (text and icon), the one with the selected label marked. */
	public static PopupWindow showActionPopup(Context context, View anchor, String title, String selected,
			List<ActionItem> items, AdapterView.OnItemClickListener listener) {
		List<Row> rows = new ArrayList<Row>();
		for (ActionItem item : items) {
			rows.add(new Row(item.text, item.title, item.icon));
		}
		return popup(context, anchor, title, rows, selected, listener, null);
	}

	private static PopupWindow showTexts(Context context, View anchor, List<String> labels, String title,
			String selected, AdapterView.OnItemClickListener listener) {
		List<Row> rows = new ArrayList<Row>();
		for (String label : labels) {
			rows.add(new Row(label, label, 0));
		}
		return popup(context, anchor, title, rows, selected, listener, null);
	}

	// ---- menus whose row views carry a tag for a click listener ----

	public static PopupWindow showMoreItems(Context context, View anchor, List<MoreWindowItem> items,
			View.OnClickListener listener) {
		return showMoreWindow(context, anchor, items, listener);
	}

	public static PopupWindow showMoreWindowItems(Context context, View anchor, List<MoreWindowItem> items,
			View.OnClickListener listener) {
		return showMoreWindow(context, anchor, items, listener);
	}

	/** Entries tagged with their keys. */
	public static PopupWindow showMoreWindow(Context context, View anchor, List<MoreWindowItem> items,
			View.OnClickListener listener) {
		List<Row> rows = new ArrayList<Row>();
		String selected = null;
		for (MoreWindowItem item : items) {
			rows.add(new Row(item.getLabel(), item.getKey(), 0));
			if (item.isChecked()) {
				selected = item.getKey();
			}
		}
		return popup(context, anchor, null, rows, selected, null, listener);
	}

	public static PopupWindow showAnchored(Context context, View anchor, List<CreateEventItemInfo> items,
			View.OnClickListener listener) {
		return showEventItems(context, anchor, items, listener);
	}

	public static PopupWindow showCreatePopup(Context context, View anchor, List<CreateEventItemInfo> items,
			View.OnClickListener listener) {
		return showEventItems(context, anchor, items, listener);
	}

	public static PopupWindow showMenuPopup(Context context, View anchor, List<CreateEventItemInfo> items,
			View.OnClickListener listener) {
		return showEventItems(context, anchor, items, listener);
	}

	public static PopupWindow showWithClickListener(Context context, View anchor, List<CreateEventItemInfo> items,
			View.OnClickListener listener) {
		return showEventItems(context, anchor, items, listener);
	}

	/** Entries tagged with their labels (getMenuURL is the type code the entry creates, not an icon). */
	public static PopupWindow showEventItems(Context context, View anchor, List<CreateEventItemInfo> items,
			View.OnClickListener listener) {
		List<Row> rows = new ArrayList<Row>();
		for (CreateEventItemInfo item : items) {
			rows.add(new Row(item.getMenuLabel(), item.getMenuLabel(), 0));
		}
		return popup(context, anchor, null, rows, null, null, listener);
	}

	public static PopupWindow showMenu(Context context, View anchor, List<RecordMenu> menus,
			View.OnClickListener listener) {
		return showRecordMenus(context, anchor, menus, listener);
	}

	/** Record menus tagged with their labels; a group head (splitter) is a line between the groups. */
	public static PopupWindow showRecordMenus(Context context, View anchor, List<RecordMenu> menus,
			View.OnClickListener listener) {
		List<Row> rows = new ArrayList<Row>();
		for (RecordMenu menu : menus) {
			rows.add(recordMenuRow(menu));
		}
		return popup(context, anchor, null, rows, null, null, listener);
	}

	/** A record menu's row: its label, or for a group head a separator row (no text), which takes no tap. */
	private static Row recordMenuRow(RecordMenu menu) {
		return menu.isParent() ? new Row(null, null, 0) : new Row(menu.getMenuLabel(), menu.getMenuLabel(), 0);
	}

	// ---- the popup ----

	private static PopupWindow popup(final Context context, View anchor, String title, final List<Row> rows,
			final String selected, final AdapterView.OnItemClickListener itemListener,
			final View.OnClickListener clickListener) {
		float density = context.getResources().getDisplayMetrics().density;
		final int padding = (int) (12 * density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		if (title != null && !"".equals(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextColor(Color.DKGRAY);
			titleView.setPadding(padding, padding, padding, padding);
			content.addView(titleView);
		}
		final ListView list = new ListView(context);
		final PopupWindow window = new PopupWindow(content, (int) (200 * density), ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		list.setAdapter(new ArrayAdapter<Row>(context, 0, rows) {
			@Override
			public boolean isEnabled(int position) {
				return rows.get(position).text != null;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Row row = rows.get(position);
				if (row.text == null) {
					View line = new View(context);
					line.setBackgroundColor(Color.LTGRAY);
					line.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) density));
					return line;
				}
				TextView view = new TextView(context);
				view.setText(row.text);
				view.setTag(row.tag);
				view.setPadding(padding, padding, padding, padding);
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setTextColor(selected != null && selected.equals(row.tag) ? Color.BLUE : Color.BLACK);
				if (row.icon != 0) {
					view.setCompoundDrawablesWithIntrinsicBounds(row.icon, 0, 0, 0);
					view.setCompoundDrawablePadding(padding / 2);
				}
				return view;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				window.dismiss();
				if (itemListener != null) {
					itemListener.onItemClick(parent, view, position, id);
				}
				if (clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});
		content.addView(list);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		window.showAsDropDown(anchor);
		return window;
	}
}
