/*
 * Shows a two-level list of strings where groups come from one list and the children of group i
 * from index i of a parallel list of lists. Every group and child call inflates a fresh layout and
 * ignores convertView. Group rows switch their icon and background depending on whether they are
 * expanded and whether they have any children.
 */
package com.jaldefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.jaldefen.R;

import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	
	List<String> groups;
	/**
	 * children.get(i) holds the children of groups.get(i). The outer list must be at least as long
	 * as groups, or getChildrenCount throws IndexOutOfBoundsException for the later groups.
	 */
	List<List<String>> children;
	Activity activity;
	
	public MyExpandableListAdapter(Activity activity,List<String> group,List<List<String>> childArray){
		this.activity=activity;
		groups=group;
		children=childArray;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new layout is inflated on each call, so nothing is carried over from a recycled view.
		LinearLayout mLinearLayout = (LinearLayout)((LayoutInflater)activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.my_expandadble_child_list, null);
		TextView textView = (TextView)mLinearLayout.findViewById(R.id.expand_child_text);
		textView.setText(getChild(groupPosition,childPosition).toString());
		// setPadding takes pixels: a 60px left inset for children against 36px for groups indents
		// children under their group.
		textView.setPadding(60, 0, 0, 0);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		
		ImageView view = (ImageView)mLinearLayout.findViewById(R.id.expand_child_img);
		
		return mLinearLayout;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LinearLayout mLinearLayout = (LinearLayout)((LayoutInflater)activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.my_expandadble_list, null);
		TextView textView = (TextView)mLinearLayout.findViewById(R.id.expand_group_text);
		textView.setText(getGroup(groupPosition).toString());      
		textView.setPadding(36, 0, 0, 0);
		textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL); 
		
		ImageView img = (ImageView)mLinearLayout.findViewById(R.id.expand_group_img);
		// Only an expanded group with at least one child gets group_background and the folder
		// icon. An expanded group with 0 children is drawn like a collapsed one, with a white
		// background and the closed icon.
		if(isExpanded){
			if(this.getChildrenCount(groupPosition)!=0){
				mLinearLayout.setBackgroundResource(R.drawable.group_background);
				img.setBackgroundResource(R.drawable.group_folder_button);
			}else{
				mLinearLayout.setBackgroundColor(Color.WHITE);
				img.setBackgroundResource(R.drawable.group_closed_button);
			}
		}else{
			img.setBackgroundResource(R.drawable.group_closed_button);
			mLinearLayout.setBackgroundColor(Color.WHITE);
		}
		return mLinearLayout;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child click events for every child.
		return true;
	}
	

}
