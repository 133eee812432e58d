/*
 * A Button that works as a drop-down picker: a click opens a PopupWindow with a ListView of the
 * strings passed to setData. Picking a row copies that row's text onto the button, forwards the
 * pick to the OnItemSelectedListener and dismisses the popup. The popup is built lazily on the
 * first click and reused, and its adapter reads the spinner's data list directly on every call.
 * Before each show, the click handler checks how close the button is to the screen bottom and may
 * shift the popup upward.
 */
package com.velnorel.android.layout.components;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MySpinner extends Button {

	/**
	 * Kept by init for building the popup and for the DensityUtils calls in the click handler.
	 */
	private Context context = null;

	private AdapterView.OnItemSelectedListener listener = null;

	private List<String> data = null;

	private SpinnerDropDownPopupWindow dropDown = null;

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MySpinner(Context context) {
		this(context, null);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the given list by reference and the adapter reads it live, so it must be non-null
	 * whenever the popup is opened.
	 */
	public void setData(List<String> data) {
		this.data = data;
	}
	
	/**
	 * Only changes the button text; out-of-range positions are ignored and the listener is not
	 * called. With three entries, for example, 3 or -1 does nothing.
	 */
	public void setSelection(int position){
		if(position>=0&& position<data.size()){
			this.setText(data.get(position));
		}
	}

	private void init(Context context) {
		this.context = context;
		this.data = new ArrayList<String>();
		// Clicks on the button itself open the drop-down.
		this.setOnClickListener(new SpinnerButtonOnClickListener());
	}

	/**
	 * Below API 14 only: looks up the popup's private scroll listener by reflection and swaps it
	 * for one that forwards scroll changes only while the private anchor WeakReference still holds
	 * a view. Any reflection failure is printed, and the popup then keeps its own listener.
	 */
	private void fixPopupWindow(final PopupWindow window) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				final Field fAnchor = PopupWindow.class.getDeclaredField("mAnchor");
				fAnchor.setAccessible(true);
				final Field fListener = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
				fListener.setAccessible(true);
				final ViewTreeObserver.OnScrollChangedListener originalListener = (ViewTreeObserver.OnScrollChangedListener) fListener.get(window);
				fListener.set(window, new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						try {
							WeakReference<View> mAnchor = (WeakReference<View>) fAnchor.get(window);
							if (mAnchor != null && mAnchor.get() != null) {
								originalListener.onScrollChanged();
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class SpinnerDropDownPopupWindow extends PopupWindow {

		private LayoutInflater inflater = null;

		private ListView listView = null;

		private SpinnerDropdownAdapter adapter = null;

		/**
		 * Vertical offset used by the one-argument showAsDropDown; the click handler sets it
		 * before each show.
		 */
		private int yoff = 0;

		public SpinnerDropDownPopupWindow(Context context) {
			super(context);

			this.inflater = LayoutInflater.from(context);

			this.adapter = new SpinnerDropdownAdapter();

			View contentView = inflater.inflate(R.layout.my_spinner_view, null);
			this.listView = (ListView) contentView
					.findViewById(R.id.my_spinner_list);

			this.listView.setAdapter(this.adapter);

			this.listView
					.setOnItemClickListener(new SpinnerListOnItemClickListener());

			// Fixed width of dip2px(120), with height wrapping the list; the popup is focusable
			// and outside-touchable, so a tap elsewhere closes it.
			this.setWidth(DensityUtils.dip2px(context,120.0f));
			this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

			this.setBackgroundDrawable(new ColorDrawable(0));

			this.setFocusable(true);
			this.setOutsideTouchable(true);

			this.setContentView(contentView);
		}

		/**
		 * Returns the list's laid-out height, which is 0 until the popup has been shown and laid
		 * out.
		 */
		public int getViewHeight() {
			return this.listView.getHeight();
		}

		public void setYoff(int yoff) {
			this.yoff = yoff;
		}

		/**
		 * Forwards the one-argument call to the three-argument overload with the stored yoff. This
		 * does not recurse, because that overload is not overridden here, and update() then
		 * applies the current settings.
		 */
		@Override
		public void showAsDropDown(View anchor) {
			showAsDropDown(anchor, 0, this.yoff);
			update();
		}

		class SpinnerListOnItemClickListener implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The text is read from the row's own TextView rather than from data, so the
				// button shows exactly what the row displayed.
				String text = ((TextView) view
						.findViewById(R.id.my_spinner_item_text)).getText()
						.toString();
				MySpinner.this.setText(text);
				if (MySpinner.this.listener != null) {
					MySpinner.this.listener.onItemSelected(parent, view, position,
							id);
				}
				SpinnerDropDownPopupWindow.this.dismiss();
			}

		}

		/**
		 * Serves rows straight from MySpinner.data and uses the position as the id.
		 */
		private final class SpinnerDropdownAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return MySpinner.this.data.size();
			}

			@Override
			public Object getItem(int position) {
				return MySpinner.this.data.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows carry a ViewHolder in their tag, so the TextView lookup happens
				// only when a row is first inflated.
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = SpinnerDropDownPopupWindow.this.inflater
							.inflate(R.layout.my_spinner_item_view, null);
					holder.txt = (TextView) convertView
							.findViewById(R.id.my_spinner_item_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt.setText(MySpinner.this.data.get(position));
				return convertView;
			}

			private final class ViewHolder {
				TextView txt;
			}
		}

	}

	class SpinnerButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Built on the first click and reused for the life of the spinner.
			if (MySpinner.this.dropDown == null) {
				MySpinner.this.dropDown = new SpinnerDropDownPopupWindow(
						MySpinner.this.context);
				fixPopupWindow(MySpinner.this.dropDown);
			}

			// A click while the popup is already open does nothing.
			if (!MySpinner.this.dropDown.isShowing()) {
				int[] pos = new int[2];
				v.getLocationOnScreen(pos);

				int height = DensityUtils.getScreenHeight(MySpinner.this.context);
				// If px2dip of the gap between the button's top and the screen height is under
				// 150, the popup is shifted up by dip2px(150); otherwise it opens directly under
				// the button. For example, a gap that px2dip turns into 100 gives a yoff of minus
				// dip2px(150).
				int yoff = DensityUtils
						.px2dip(MySpinner.this.context, (height - pos[1])) < 150 ? -DensityUtils
						.dip2px(MySpinner.this.context,150.0f) : 0;

				MySpinner.this.dropDown.setYoff(yoff);

				MySpinner.this.dropDown.showAsDropDown(MySpinner.this);
			}
		}
	}
}
