/*
 * Feeds a swipeable list of DriveHabitsBean rows. Each row has a front view with start and end
 * names and a right back view with delete and cancel buttons; createConvertView from
 * SlideBaseAdapter builds the combined row. One row index is marked selected and drawn in
 * highlight colours. Button presses go to the OnSlidingClickListener with the row position.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.DriveHabitsBean;
import com.roamer.slidelistview.SlideBaseAdapter;
import com.zenmelia.R;

import java.util.List;

/**
 * 驾驶习惯列表, 行可以向左滑出"删除"和"取消"按钮。前面的内容和DriveHabitesAdapter一样。
 */
public class SlideAdapter extends SlideBaseAdapter {

	/**
	 * Callbacks for the back-view buttons, called with the position of the row whose button was
	 * pressed.
	 */
	public interface OnSlidingClickListener {
		void onDelete(int position);

		void onCancel(int position);
	}

	private List<DriveHabitsBean> list;
	private OnSlidingClickListener listener;

	/**
	 * 选中的行, 默认第一行
	 */
	private int selected = 0;

	public SlideAdapter(Activity context, List<DriveHabitsBean> list, OnSlidingClickListener listener) {
		super(context);
		this.list = list;
		this.listener = listener;
	}

	@Override
	public int getFrontViewId(int position) {
		return R.layout.drive_habits_item;
	}

	@Override
	public int getLeftBackViewId(int position) {
		return 0;
	}

	@Override
	public int getRightBackViewId(int position) {
		return R.layout.item_slide_back;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DriveHabitsBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = createConvertView(position);
			holder = new ViewHolder();
			holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
			holder.tv_start = (TextView) convertView.findViewById(R.id.tv_start);
			holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set all three colours because a recycled row may still carry the other
		// look.
		if (selected == position) {
			holder.linear.setBackgroundColor(Color.parseColor("#6cd2d0"));
			holder.tv_start.setTextColor(Color.parseColor("#ffffff"));
			holder.tv_end.setTextColor(Color.parseColor("#ffffff"));
		} else {
			holder.linear.setBackgroundColor(Color.parseColor("#1c1e1f"));
			holder.tv_start.setTextColor(Color.parseColor("#6e6e6e"));
			holder.tv_end.setTextColor(Color.parseColor("#6e6e6e"));
		}

		DriveHabitsBean bean = list.get(position);
		holder.tv_start.setText(bean.getStartName());
		holder.tv_end.setText(bean.getEndName());

		// 行会复用, 每次绑定都重新设置监听, 保证拿到的是当前行
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(position);
				}
			}
		});
		holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Swaps the list reference and the selected index before a single redraw, so rows never pair
	 * new data with the old highlight. An index outside the list leaves no row highlighted.
	 */
	public void refrushData(List<DriveHabitsBean> _list, int _selected) {
		this.list = _list;
		selected = _selected;
		notifyDataSetChanged();
	}

	/**
	 * Returns the index last given to refrushData, or 0 if it has not been called.
	 */
	public int getSelected() {
		return selected;
	}

	private class ViewHolder {
		private LinearLayout linear;
		private TextView tv_start;
		private TextView tv_end;
		private Button btn_delete;
		private Button btn_cancel;
	}
}
