/*
 * Shows message records as list rows with a name and a formatted time, and supports a selection
 * mode in which chosen rows display a check mark. The mode and the set of selected messages live
 * in the adapter, and getView consults both on every bind, so each change to them is followed by a
 * redraw. setMode always empties the selection, so picks never carry over from one mode to the
 * next.
 */
package com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.bean.MsgBean;
import com.zenmelia.R;
import com.utils.Tools;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IAdapter;
import com.utils.interfaces.ISelectMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NewsAdapter extends BaseAdapter implements IAdapter<MsgBean>, ISelectMode<MsgBean> {

	private ArrayList<MsgBean> mArrayList = new ArrayList<MsgBean>();
	private Activity mActivity;
	private LayoutInflater inflater;

	/**
	 * Starts as NORMAL; check marks appear only while this is SELECT.
	 */
	private ListSelectMode mCurrentMode;
	/**
	 * Membership is decided by MsgBean's equals and hashCode, so a message counts as selected only
	 * if an equal object was added.
	 */
	private HashSet<MsgBean> mSelectHashSet;

	public NewsAdapter(Activity activity) {
		this.mActivity = activity;
		inflater = LayoutInflater.from(mActivity);
		mCurrentMode = ListSelectMode.NORMAL;
		mSelectHashSet = new HashSet<MsgBean>();
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public MsgBean getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		myViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new myViewHolder();
			convertView = inflater.inflate(R.layout.item_news_adapter, parent, false);
			viewHolder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
			viewHolder.text = (TextView) convertView.findViewById(R.id.tv_text);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.rl_click = (RelativeLayout) convertView.findViewById(R.id.rl_click);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (myViewHolder) convertView.getTag();
		}

		MsgBean mNews = mArrayList.get(position);
		viewHolder.text.setText(mNews.displayName);
		viewHolder.time.setText(Tools.getTimeDetailes(mNews.curMis));

		// Both branches set the visibility because a recycled row may still show the previous
		// item's check mark.
		if (mCurrentMode == ListSelectMode.SELECT && mSelectHashSet.contains(mNews)) {
			viewHolder.ivChecked.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivChecked.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class myViewHolder {
		private ImageView ivChecked;
		private TextView text;
		private TextView time;
		private RelativeLayout rl_click;
	}

	public ArrayList<MsgBean> getData() {
		return mArrayList;
	}

	@Override
	public void addData(List<MsgBean> list, boolean isAdd) {
		if (isAdd) {
			mArrayList.addAll(list);
		} else {
			mArrayList.clear();
			mArrayList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public void setMode(ListSelectMode mode) {
		mCurrentMode = mode;
		mSelectHashSet.clear();
		notifyDataSetChanged();
	}

	@Override
	public ListSelectMode getMode() {
		return mCurrentMode;
	}

	@Override
	public HashSet<MsgBean> getSelectHashSet() {
		// Returns the live set, so callers that add or remove entries must trigger a redraw
		// themselves.
		return mSelectHashSet;
	}

	@Override
	public void setSelectHashSet(HashSet<MsgBean> set) {
		// Swaps in the caller's set without a redraw, so rows reflect it only from their next
		// bind.
		this.mSelectHashSet = set;
	}

}
