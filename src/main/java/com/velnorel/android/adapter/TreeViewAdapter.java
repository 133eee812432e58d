/*
 * Shows a tree as an indented list. elements holds the visible, flattened order of rows, and
 * elementsData is the pool of all nodes in which children are looked up by parentId. The
 * constructor rebuilds elements in place, and clicking a row's disclosure image inserts or removes
 * rows in that same list before notifying the view. Callers holding the list passed in see these
 * changes, since it is kept, not copied.
 */
package com.velnorel.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnorel.android.R;

import java.util.ArrayList;

/**
 * This class represents the adapter for the listView
 */
public class TreeViewAdapter extends BaseAdapter {
	private ArrayList<TreeNode> elements;
	private ArrayList<TreeNode> elementsData;
	private LayoutInflater inflater;
	private int indentionBase;
	private String currentAccountId;
	
	/**
	 * Constructor
	 */
	public TreeViewAdapter(ArrayList<TreeNode> elements,
			ArrayList<TreeNode> elementsData, LayoutInflater inflater, String currentAccountId) {
		this.elements = elements;
		this.elementsData = elementsData;
		this.inflater = inflater;
		this.currentAccountId = currentAccountId;
		indentionBase = 50;
		
		// The incoming nodes are taken as roots. Each is re-added, followed by its descendants in
		// depth-first order, regardless of their expanded flags.
		ArrayList<TreeNode> roots = new ArrayList<TreeNode>(elements);
		elements.clear();
		for(TreeNode e : roots){
			elements.add(e);
			openElements(e);
		}
	}
	
	/**
	 * Recurses only through children whose hasChildren flag is set; a node flagged false gets no
	 * children looked up even if some exist.
	 */
	public void openElements(TreeNode e) {
		for(TreeNode tn : elementsData){
			if(tn.getParentId() == e.getId()){
				elements.add(tn);
				if(tn.hasChildren()){
					openElements(tn);
				}
			}
		}
	}
	
	public ArrayList<TreeNode> getElements() {
		return elements;
	}
	
	public ArrayList<TreeNode> getElementsData() {
		return elementsData;
	}
	
	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TreeViewHolder holder;
		if (convertView == null) {
			holder = new TreeViewHolder();
			convertView = inflater.inflate(R.layout.treeview_item, null);
			holder.disclosureImage = (ImageView) convertView.findViewById(R.id.disclosureImg);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			convertView.setTag(holder);
		} else {
			holder = (TreeViewHolder) convertView.getTag();
		}
		
		TreeNode e = elements.get(position);
		
		int level = e.getLevel();
		// Indent grows by 50 pixels per level: level 0 is padded 50, and level 2 gets 150.
		holder.disclosureImage.setPadding(indentionBase * (level + 1), holder.disclosureImage.getPaddingTop(),
				holder.disclosureImage.getPaddingRight(), holder.disclosureImage.getPaddingBottom());
		// Rows belonging to the current account are drawn red, others black.
		if(currentAccountId.equals(e.getAccountId())){
			holder.contentText.setTextColor(0xffff0000);
		}else{
			holder.contentText.setTextColor(0xff000000);
		}
		holder.contentText.setText(e.getContentText());
		
		
		if(e.hasChildren() && !e.isExpanded()){
			holder.disclosureImage.setImageResource(R.drawable.tree_close);
			holder.disclosureImage.setVisibility(View.VISIBLE);
		} else if(e.hasChildren() && e.isExpanded()){
			holder.disclosureImage.setImageResource(R.drawable.tree_open);
			holder.disclosureImage.setVisibility(View.VISIBLE);
		} else if(!e.hasChildren()){
			holder.disclosureImage.setImageResource(R.drawable.account_contact_list_activity_account_list_contacts);
		}
		
		holder.disclosureImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				TreeNode e = (TreeNode) getItem(position);
				ArrayList<TreeNode> elements = getElements();
				ArrayList<TreeNode> elementsData = getElementsData();
				if(e.hasChildren()){
					if(e.isExpanded()){
						e.setExpanded(false);
						ArrayList<TreeNode> elementsToRemove = new ArrayList<TreeNode>();
						// Collapsing removes the run of following rows deeper than this node,
						// stopping at the first row of equal or lower level, so grandchildren are
						// removed too.
						for(int i = position + 1; i < elements.size(); i++){
							if(e.getLevel() < elements.get(i).getLevel()){
								elementsToRemove.add(elements.get(i));
							} else {
								break;
							}
						}
						elements.removeAll(elementsToRemove);
						notifyDataSetChanged();
					} else {
						e.setExpanded(true);
						int i = 1;
						TreeNode tn = null;
						// Expanding inserts only direct children, in pool order, right after the
						// node and marked collapsed. A node at position 3 with two children puts
						// them at 4 and 5.
						for(int j = 0; j < elementsData.size(); j++){
							tn = elementsData.get(j);
							if(tn.getParentId() == e.getId()){
								tn.setExpanded(false);
								elements.add(position + i, tn);
								i++;
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		});
		
		return convertView;
	}
	
	static class TreeViewHolder {
		ImageView disclosureImage;
		TextView contentText;
	}
}
