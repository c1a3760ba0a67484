/*
 * Wraps another BaseAdapter and shows its items as list rows. Each row is a horizontal
 * LinearLayout of numColumns equal-width cells, and the wrapped adapter supplies each cell's view.
 * A DataSetObserver forwards changes from the wrapped adapter, and setNumColumns also triggers a
 * refresh. Clicks report both the row index and the wrapped position. Cells past the last item are
 * filled with invisible placeholders so the last row keeps its column widths.
 */
package com.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 把一个普通的Adapter按每行numColumns个排成网格, 供ListView(XListView)使用。
 * 每一行是一个横向的LinearLayout, 格子的View由被包装的Adapter提供。
 */
public class GridAdapter<T extends BaseAdapter> extends BaseAdapter {

	/**
	 * pos 是行号, realPos 是被包装的Adapter中的位置
	 */
	public interface OnGridItemClickListener {
		void onItemClick(int pos, int realPos);
	}

	/**
	 * Tag that marks placeholder cells, so they are never handed to the wrapped adapter as a view
	 * to recycle.
	 */
	private static final Object EMPTY = new Object();
	private Context context;
	private T adapter;
	private int hSpacing;
	private int vSpacing;
	private int numColumns = 1;
	private OnGridItemClickListener onItemClickListener;

	public GridAdapter(Context context, T adapter, int hSpacing, int vSpacing) {
		this.context = context;
		this.adapter = adapter;
		this.hSpacing = hSpacing;
		this.vSpacing = vSpacing;
		// 被包装的Adapter刷新时, 网格跟着刷新
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnGridItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items in 3 columns give (7 + 3 - 1) / 3 = 3 rows, the last holding
		// one item and two placeholders.
		return (adapter.getCount() + numColumns - 1) / numColumns;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		// A recycled row is reused only if it has as many cells as the current column count; after
		// setNumColumns changes the count, a fresh row is built.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == numColumns) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(hSpacing, vSpacing, 0, 0);
		}
		for (int i = 0; i < numColumns; i++) {
			// With 3 columns, row 2 maps its cells to wrapped positions 6, 7 and 8.
			final int realPos = position * numColumns + i;
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View cell;
			if (realPos < adapter.getCount()) {
				// 行里原来的格子交给被包装的Adapter复用
				cell = adapter.getView(realPos, old != null && old.getTag() != EMPTY ? old : null, row);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(position, realPos);
						}
					}
				});
			} else {
				// 最后一行不满时用空的占位
				cell = old != null && old.getTag() == EMPTY ? old : new View(context);
				cell.setTag(EMPTY);
				cell.setVisibility(View.INVISIBLE);
			}
			// The row changes only when the wrapped adapter returned a different view. That view
			// is detached from any other parent first, because addView does not accept a view that
			// already has one.
			if (old != cell) {
				if (old != null) {
					row.removeViewAt(i);
				}
				if (cell.getParent() != null) {
					((ViewGroup) cell.getParent()).removeView(cell);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				params.rightMargin = hSpacing;
				row.addView(cell, i, params);
			}
		}
		return row;
	}
}
