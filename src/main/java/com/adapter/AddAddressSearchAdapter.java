/*
 * Shows POI search results as a list with one highlighted row. addData fills or replaces the
 * backing list, and setSelectItem moves the highlight. Each change calls notifyDataSetChanged, so
 * getView redraws every visible row with its title, its combined city, area and snippet text, and
 * the highlight colour when its index equals mSelectItem.
 */
package com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.PoiBean;
import com.zenmelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:地址搜索适配器
 */
public class AddAddressSearchAdapter extends BaseAdapter {
    /**
     * poi数据
     */
    private List<PoiBean> mArrayList = new ArrayList<PoiBean>();
    /**
     * 当前被选择的项目
     */
    private int mSelectItem = 0;
    /**
     * Activity
     */
    private Activity mActivity = null;

    public AddAddressSearchAdapter(Activity context) {
        this.mActivity = context;
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public PoiBean getItem(int position) {
        // Returns null past the end instead of throwing. With 3 results, position 3 gives 3 + 1 >
        // 3, so the result is null.
        return (position + 1 > mArrayList.size()) ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Description:设置当前选择的项目
     *
     * @param position 选择项目的号码
     */
    public void setSelectItem(int position) {
        // The index is stored without a range check. The redraw is what moves the highlight, so a
        // value outside the list simply leaves no row highlighted.
        mSelectItem = position;
        this.notifyDataSetChanged();
    }

    public int getSelectItem() {
        return mSelectItem;
    }

    private class ViewHolder {
        LinearLayout add_address_search_item_container;
        TextView address_title;
        TextView address_detail;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // 每次都重新创建视图，不复用convertView
        if (true) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.add_address_search_item, parent, false);

            holder.add_address_search_item_container = (LinearLayout) convertView
                    .findViewById(R.id.add_address_search_item_container);
            holder.address_title = (TextView) convertView
                    .findViewById(R.id.address_title);
            holder.address_detail = (TextView) convertView
                    .findViewById(R.id.address_detail);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unlike getItem, this throws if position is past the end of the list.
        PoiBean poi = mArrayList.get(position);

        // The colours are ARGB. The selected row gets an opaque teal, and every other row is set
        // to fully transparent (alpha 0) rather than left as inflated.
        if (position == mSelectItem) {
            holder.add_address_search_item_container.setBackgroundColor(0xff6cd2d0);
        } else {
            holder.add_address_search_item_container.setBackgroundColor(0x00000000);
        }
        //poi标题
        holder.address_title.setText(poi.getTitle());
        //poi的地址 = 市名称+地域名称+地址
        holder.address_detail.setText(poi.getCityName() + poi.getAdName() + poi.getSnippet());
        return convertView;
    }

    /**
     * Description:添加数据
     * @param list 数据list
     * @param isAdd 是否添加
     */
    public void addData(List<PoiBean> list, boolean isAdd) {
        // With isAdd true the results are appended to the current ones, which suits loading
        // another page. With false, the old results are dropped first. ArrayList.addAll throws on
        // a null list in both branches.
        if (isAdd) {
            mArrayList.addAll(list);
            notifyDataSetChanged();
        } else {
            mArrayList.clear();
            mArrayList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
