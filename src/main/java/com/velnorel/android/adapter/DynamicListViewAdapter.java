/*
 * Binds rows of string maps from a DynamicListViewJsonEntity into a configurable item layout,
 * finding each row's TextViews by resource names built from a prefix and the entity's field names.
 * For each row, getView first lets the FormatterApplier show or hide a section header. It then
 * fills every field label and value and attaches the row and child-control click listeners from
 * the setters. Last, it hands the row to the optional OnGetViewListener2. The section and timeline
 * lookups all read the row's _firstLetterOrderFieldName value, and the two inner displayers use
 * them to show a header only on the first row of each group.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.model.DynamicListViewJsonEntity;
import com.velnorel.android.model.ListViewField;
import com.velnorel.android.utils.ResourceIdHelper;
import com.velnorel.android.utils.ThirdPartyInit;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 动态开发视图 的列表适配器
 *
 */
public class DynamicListViewAdapter extends BaseAdapter {

    /**
     * 当前上下文Context的实例
     */
    private Context _context;

    /**
     * 动态列表实体对象
     */
    private DynamicListViewJsonEntity _dlvjEntity;

    /**
     * _resIdPrefix 控件资源名的前缀
     */
    private String _resIdPrefix;

    /**
     * _layoutViewId 当前列表的item layout的布局文件的ID
     */
    private int _layoutViewId;

    /**
     * _firstLetterOrderFieldName 首字母排序字段名
     */
    private String _firstLetterOrderFieldName;

    /**
     * _sortLetterResourceName 字母布局控件名
     */
    private String _sortLetterResourceName;

    /**
     * _unfilteredData This data is always used as an original input data for filtering.
     */
    private List<Map<String, String>> _unfilteredData;

    /**
     * Turns a row's sort-field value into its section key through formatSortKey and writes header
     * text through bindText; getSectionForPosition and getPositionForSection(String) both depend
     * on it, so replacing it changes how rows are grouped.
     */
    private SortFormatter _sortLetterDrawer;
    
    /**
     * Decides for each row whether the header TextView is shown, and getView consults it only when
     * _firstLetterOrderFieldName is non-empty; SectionLetterDisplayer is the default, while
     * LetterDisplayer groups by date label instead.
     */
    private FormatterApplier _sorLetterDisplayer;
    
    /**
     * Row click handler; while it is null, getView attaches no row listener.
     */
    private ItemClickListener _onItemClickListener;

    /**
     * Maps a control's resource-id name to the listener that receives that control's clicks
     * together with the row's data map.
     */
    private Map<String, ItemClickListener> _onItemControlClickListenerMap;
    
    /**
     * Called last in getView, after fields and listeners are bound, so it can change anything the
     * adapter set on the row.
     */
    private OnGetViewListener2 _onGetViewListener;

    /**
     * 分组字母
     */
    private Map<String, Integer> letterPosition;

    /**
     * Constructor.
     *
     * @param context the context of the adapter.
     * @param dlvjEntity which holds the data of the DynamicListView Field, DisplayLabel and DataList.
     * @param resIdPrefix ResId Prefix's name.
     * @param layoutView layout view resource Id.
     * @param firstLetterOrderFieldName the field which is used for sorting and drawing letters.
     * @param sortLetterResourceName sort Letter Resource Name
     */
    public DynamicListViewAdapter(Context context, DynamicListViewJsonEntity dlvjEntity,
                                  String resIdPrefix, int layoutView, String firstLetterOrderFieldName,
                                  String sortLetterResourceName) {
        _context = context;
        _dlvjEntity = dlvjEntity;
        // Holds the list the entity had at construction; setNewData never touches this field, so
        // revertData returns to the constructor's data rather than to the last list set.
        _unfilteredData = _dlvjEntity.getData();
        _resIdPrefix = resIdPrefix;
        _layoutViewId = layoutView;
        _firstLetterOrderFieldName = firstLetterOrderFieldName;
        _sortLetterResourceName = sortLetterResourceName;
        _sortLetterDrawer = new InitialLetterFormatter();
        _sorLetterDisplayer = new SectionLetterDisplayer();
        _onItemClickListener = null;
        _onItemControlClickListenerMap = null;
    }
    
    /**
     * 
     * @param getViewListener getView回调
     */
    public DynamicListViewAdapter(Context context, DynamicListViewJsonEntity dlvjEntity,
            String resIdPrefix, int layoutView, String firstLetterOrderFieldName,
            String sortLetterResourceName, OnGetViewListener2 getViewListener) {
        _context = context;
        _dlvjEntity = dlvjEntity;
        _unfilteredData = _dlvjEntity.getData();
        _resIdPrefix = resIdPrefix;
        _layoutViewId = layoutView;
        _firstLetterOrderFieldName = firstLetterOrderFieldName;
        _sortLetterResourceName = sortLetterResourceName;
        // The section letter displayer defaults as in the other constructor; setSortLetterDisplayer
        // may replace it.
        _sortLetterDrawer = new InitialLetterFormatter();
        _sorLetterDisplayer = new SectionLetterDisplayer();

        // The only difference from the first constructor: the getView hook is set here instead of
        // through setOnGetViewListener.
        _onGetViewListener = getViewListener;

        _onItemClickListener = null;
        _onItemControlClickListenerMap = null;
    }

    
    /**
     * 自定义getView回调
     */
    public void setOnGetViewListener(OnGetViewListener2 onGetViewListener) {
        this._onGetViewListener = onGetViewListener;
    }

    /**
     * 自定义字母排序标签显示内容
     * @param sortFormatter 实现框架定义的字母(标签)排序和格式化接口， 来扩展自己的格式化内容
     */
    public void setSortLetterDrawer(SortFormatter sortFormatter) {
        _sortLetterDrawer = sortFormatter;
    }
    
    /**
     * 自定义字母排序标签的显示器
     * @param fontmatterApplier 实现格式化显示接口， 通过SortFormatter接口的对象来格式化显示文字
     * 						   来扩展自定义排序字母的显示
     */
    public void setSortLetterDisplayer(FormatterApplier fontmatterApplier) {
    	_sorLetterDisplayer = fontmatterApplier;
    }
    //添加item点击事件
    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }
    public void setOnItemControlClickListenerMap(Map<String, ItemClickListener> onItemControlClickListenerMap) {
        _onItemControlClickListenerMap = onItemControlClickListenerMap;
    }

    /**
     * Swaps the displayed rows and drops the letterPosition cache so no header position from the
     * old list is reused; a null list is ignored and nothing is redrawn.
     */
    public void setNewData(List<Map<String, String>> newData) {
        if (newData != null) {            
            _dlvjEntity.setData(newData);            
            letterPosition = null;
            notifyDataSetChanged(); // refresh the ListView.
        }
    }
    
    /**
     * Revert the filtered data.
     */
    public void revertData() {
        // Puts back the list captured in the constructor and clears the cache before
        // notifyDataSetChanged redraws.
        _dlvjEntity.setData(_unfilteredData);
        letterPosition = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _dlvjEntity != null && _dlvjEntity.getData() != null ? _dlvjEntity.getData().size()
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // The list is indexed directly, so position must be below getCount.
        return _dlvjEntity.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        long start = System.currentTimeMillis();
        View itemView = convertView;

        // A recycled convertView is reused; every field and listener below is set again on each
        // call, so the row shows the new position's data.
        if (convertView == null) {
            // 获取item的View
            itemView = LayoutInflater.from(_context).inflate(_layoutViewId, null);
        }
        // The row's map from field name to string value; it is final so the click listeners can
        // capture it.
        final Map<String, String> item = (Map<String, String>) getItem(position);

        if (_firstLetterOrderFieldName != null && !"".equals(_firstLetterOrderFieldName)) {
            // If the layout lacks this view, headerLetterText is null; both displayers then skip
            // their view work.
            TextView headerLetterText = (TextView)itemView.findViewById(ResourceIdHelper.getIdByName(_sortLetterResourceName));
            String firstLetterFieldData = item.get(_firstLetterOrderFieldName);
            start = System.currentTimeMillis();
            //显示字母布局
            _sorLetterDisplayer.apply(_sortLetterDrawer, headerLetterText, firstLetterFieldData, position);
        } else { // remove the useless section view if there is no firstLetter page-element info set.
            if (_sortLetterResourceName != null && !"".equals(_sortLetterResourceName)) {
                TextView headerLetterText = (TextView)itemView.findViewById(ResourceIdHelper.getIdByName(_sortLetterResourceName));
                if (headerLetterText != null) {
                    headerLetterText.setVisibility(View.GONE);
                }                
            }
        }

        // initialize every field in the ListView.
        for (ListViewField lvf : _dlvjEntity.getFieldList()) {
            // For prefix "c_" and field "name" the label id is "c_tvLabelName" and the value id
            // "c_tvName"; a name with no matching view is skipped.
            TextView textLabel = (TextView) itemView.findViewById(ResourceIdHelper
                    .getIdByName(_resIdPrefix + "tvLabel" + firstLetterToUpper(lvf.getFieldName())));
            if (textLabel != null)
                textLabel.setText(lvf.getDisplayLabel()); // set field label.

            TextView textValue = (TextView) itemView.findViewById(ResourceIdHelper
                    .getIdByName(_resIdPrefix + "tv" + firstLetterToUpper(lvf.getFieldName())));
            if (textValue != null)
                textValue.setText(item.get(lvf.getFieldName())); // set field value.
        }
        
        // Child-control listeners are attached before the row listener, and both capture this
        // row's map.
        applyItemControlsClickListenerToView(itemView, item);          
        
        if (_onItemClickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _onItemClickListener.onClick(v, item);
                }
            });
        }
        if (_onGetViewListener != null) {
            _onGetViewListener.onGetView(position, itemView, parent, item);
        }
        return itemView;
    }

    /**
     * Apply the ItemControlsClickListener to every control(like Button) in the itemView.
     * @param itemView
     * @param itemData
     */
    private void applyItemControlsClickListenerToView(View itemView, final Map<String, String> itemData) {
        // Each key is a resource-id name; controls not found in this row are skipped, and each
        // found control gets a new listener passing the clicked view and this row's map.
        if (_onItemControlClickListenerMap != null) {
            Set<String> keySet = _onItemControlClickListenerMap.keySet();
            Iterator<String> ite = keySet.iterator();
            while (ite.hasNext()) {
                String key = ite.next();
                View v = itemView.findViewById(ResourceIdHelper.getIdByName(key));
                final ItemClickListener listener = _onItemControlClickListenerMap.get(key);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {                 
                                listener.onClick(view, itemData);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * 获取索引值中的字母
     *
     * @param position
     * @return
     */
    public String getSectionForPosition(int position) {
    	return _sortLetterDrawer.formatSortKey(_dlvjEntity.getData().get(position).get(_firstLetterOrderFieldName));
    }

    /**
     * 根据对应的字母获取position
     *
     * @param section
     * @return
     */
    public int getPositionForSection(int section) {
        // Use the cached position if present, otherwise search the data; -1 if not found.
        if (letterPosition == null || letterPosition.get(String.valueOf((char) section)) == null) {
            // section is a character code, e.g. 'B' is 66, and the cache key is that character as
            // a String. The scan returns the first row whose getFirstSortLetter, uppercased,
            // equals it; '#' (35) matches rows without a letter, and -1 means none.
            int position = 0;
            for (position = 0; position < getCount(); position++) {
                String initialLetter = getFirstSortLetter(_dlvjEntity.getData().get(position));
                if (initialLetter.toUpperCase().charAt(0) == section) {
                    return position;
                }
            }
            return -1;
        } else {
            return letterPosition.get(String.valueOf((char) section));
        }
    }
    
    public int getPositionForSection(String firstFieldValue) {
        // Use the cached position if present, otherwise search the data; -1 if not found.
        if (letterPosition == null || letterPosition.get(firstFieldValue) == null) {
            // Compares each row's formatted key with firstFieldValue, which must be non-null since
            // equals is called on it; the first match is the group's first row.
            int position = 0;
            for (position = 0; position < getCount(); position++) {
                String fvalue = _sortLetterDrawer.formatSortKey(_dlvjEntity.getData().get(position).get(_firstLetterOrderFieldName));
                if (firstFieldValue.equals(fvalue)){
        			return position;
                }
            }
            return -1;
        } else {
            return letterPosition.get(firstFieldValue);
        }
    }

    /**
     * Get the initial Letter in the item.
     *
     * @param item
     * @return
     */
    private String getFirstSortLetter(Map<String, String> item) {
        // Null or blank values give "#"; otherwise the first character of the uppercased spelling
        // is kept only if it is A-Z, so a spelling "zhang" yields "Z" and one starting with
        // anything else yields "#".
        String initialLetter = getUpperCasePinYinLetters(item.get(_firstLetterOrderFieldName))
                .substring(0, 1);
        if (!initialLetter.matches("[A-Z]"))
            initialLetter = "#";
        return initialLetter;
    }

    /**
     * Get the upper-case spelling of the input text, or "#" if it is empty.
     *
     * @param text
     * @return
     */
    private String getUpperCasePinYinLetters(String text) {
        if (text == null || "".equals(text.trim())) {
            return "#";
        } else {
            String pinYin = ThirdPartyInit.getInstance().toPinYin(text); // Get the spelling of the text.
            return pinYin.toUpperCase();
        }
    }

    /**
     * 将首字母大写
     *
     * @param str
     * @return
     */
    private static String firstLetterToUpper(String str) {
        // The name must be non-empty, since ch[0] is read directly. Subtracting 32 turns an ASCII
        // lowercase letter into its capital, e.g. 'n' (110) becomes 'N' (78); the result is
        // rebuilt from ch, so "userName" becomes "UserName".
        char[] ch = str.toCharArray();
        if (ch[0] >= 'a' && ch[0] <= 'z') {
            ch[0] = (char) (ch[0] - 32);
        }
        str = str.toUpperCase();
        str = String.valueOf(ch);
        return str;
    }

    /**
     * 调整时间轴显示
     *
     * @param time
     * @return
     */
    private String adjustTimeLine(String time) {
        // time is read as "yyyy-MM-dd", optionally followed by "T" and a time. Matching the
        // device's current day gives the translated "today"; the same year gives characters 5 to
        // 9, i.e. "MM-dd"; another year gives everything before "T".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String curDate = format.format(new Date());// 获取当前时间
        if (time.split("T")[0].equals(curDate)) {// 当天显示 今天
            time = LanguageManager.translate("today");
        } else if (time.substring(0, 4).equals(curDate.substring(0, 4))) {
            // 不同天显示时间轴。同年显示月日，不同年显示年月日。
            time = time.substring(5, 10);
        } else {
            time = time.split("T")[0];
        }
        return time;

    }

    /**
     * 获取时间轴
     *
     * @param position
     * @return
     */
    public String getTimeLineForPosition(int position) {
        return adjustTimeLine(_dlvjEntity.getData().get(position).get(_firstLetterOrderFieldName));
    }


    /**
     * 根据时间轴获取position
     *
     * @return
     */
    public int getPositionForTimeLine(String timeline) {
        // Scans from the top and returns the first row whose label matches ignoring case, or -1;
        // each call reformats every earlier row, so the cost grows with the position.
        int position = 0;
        for (position = 0; position < getCount(); position++) {
            String timelineString = adjustTimeLine(_dlvjEntity.getData().get(position).get(_firstLetterOrderFieldName));
            if (timelineString.equalsIgnoreCase(timeline)) {
                return position;
            }
        }
        return -1;
    }
    
    /**
     * 存放存在的汉字首字母  和 与之对应的位置
     */
    public class SectionLetterDisplayer implements FormatterApplier {
    	
		@Override
		public void apply(SortFormatter sortFormatter, TextView labelView, String data,
				int position) {

			// A row gets a header only if it is the first row with its section key; that position
			// is cached in letterPosition, which getPositionForSection returns without scanning.
			// It is an inner class because it calls the adapter's methods and writes its cache.
			String section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				if (labelView != null) {
					if (letterPosition == null) {
						letterPosition = new HashMap<String, Integer>();
					}
					// Entries are cleared by setNewData and revertData, so a cached
					// position always refers to the current data.
					letterPosition.put(section, position);
					sortFormatter.bindText(labelView, data);
					labelView.setVisibility(View.VISIBLE);
				}
			} else {
				if (labelView != null) {
					labelView.setVisibility(View.GONE);
				}
			}
		}
    }

    
    /**
     * 只在每个时间轴的第一项显示时间轴标签
     */
    public class LetterDisplayer implements FormatterApplier {

		@Override
		public void apply(SortFormatter sortFormatter, TextView labelView, String data,
				int position) {

			// Same first-row rule as SectionLetterDisplayer, but grouped by adjustTimeLine's
			// label, bound with that label instead of the raw data, and without caching.
			String timeline = getTimeLineForPosition(position);

			if (position == getPositionForTimeLine(timeline)) {
				if (labelView != null) {
					sortFormatter.bindText(labelView, timeline);
					labelView.setVisibility(View.VISIBLE);
				}
			} else {
				if (labelView != null) {
					labelView.setVisibility(View.GONE);
				}
			}

		}
    	
    }

}
