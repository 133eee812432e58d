/*
 * Lists either subjects or areas in a lookup view, chosen by the entity string fixed at
 * construction: "Subject" uses the subject list and "Area" the area list. Any other string gives
 * an empty adapter whose getItem returns null. Rows are inflated once and reused through a view
 * holder that caches the text view.
 */
package com.velnorel.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.model.AreaModel;
import com.velnorel.android.model.SubjectModel;

import java.util.List;

public class MultiLinkageLookupAdapter extends BaseAdapter {
	
	private Context _context;
	private List<SubjectModel> _subjectList;
	private List<AreaModel> _areaList;
	/**
	 * Every method switches on this value, which is set only in the constructor.
	 */
	private String _lookupEntity;//Subject or Area
	
	/**
	 * Constructor
	 */
	public MultiLinkageLookupAdapter(Context context, String lookupEntity, List<AreaModel> areaList, List<SubjectModel> subjectList){
		_context = context;
		_lookupEntity = lookupEntity;
		_areaList = areaList;
		_subjectList = subjectList;
	}
	
	/**
	 * Set the data list into the lookup list view.
	 */
	public void setDataList(List<AreaModel> areaList, List<SubjectModel> subjectList, String lookupEntity){
		// Which list is replaced depends on the entity set in the constructor; the other list is
		// left as it was.
		if("Subject".equals(_lookupEntity)){
			_subjectList = subjectList;
		}else if("Area".equals(_lookupEntity)){
			_areaList = areaList;
		}
		
		// Notifying makes the list view call getCount and getView again with the new data.
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int count = 0 ;
		if("Subject".equals(_lookupEntity)){
			if(_subjectList != null){
				// A null list counts as empty, so no rows are requested for it.
				count = _subjectList.size();
			}
		}else if("Area".equals(_lookupEntity)){
			if(_areaList != null){
				count = _areaList.size();
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if("Subject".equals(_lookupEntity)){
			if(_subjectList != null){
				obj = _subjectList.get(position); 
			}
		}else if("Area".equals(_lookupEntity)){
			if(_areaList != null){
				obj = _areaList.get(position); 
			}
		}
		
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiLinkageViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.multi_linkage_lookup_entity_list_view_item, null);
			holder = new MultiLinkageViewHolder();
			holder.contentView = (TextView)convertView.findViewById(R.id.multi_linkage_lookup_list_view_item_content);
			convertView.setTag(holder);
		}else{
			holder = (MultiLinkageViewHolder)convertView.getTag();
		}
		
		// The list is not null-checked here because getView is only reached for positions below
		// getCount, which is 0 when the list is null.
		if("Subject".equals(_lookupEntity)){//If the lookup entity is subject, show its display name.
			String subjectName = _subjectList.get(position).getSubjectName();
			holder.contentView.setText(subjectName);
		}else if("Area".equals(_lookupEntity)){//If the lookup entity is area, show its display name.
			String displayName = _areaList.get(position).getName();
			holder.contentView.setText(displayName);
		}
		
		return convertView;
	}
	
	private static class MultiLinkageViewHolder{
		TextView contentView;
	}

}
