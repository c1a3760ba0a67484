/*
 * Shows a fixed four-cell grid of saved addresses. Positions inside the list become address cards
 * and the remaining positions become add cells, chosen by comparing each position with the list
 * size. Each card shows its name, address, and a label and icon picked by address type. Edit and
 * delete taps pass the position to the OnItemClick callback. Tapping a card opens the drive-route
 * screen with that address wrapped as a one-item PoiBean list, and an add cell opens the
 * address-setting screen. refrushData swaps the backing list and redraws the grid.
 */
package com.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.FavoriteAddress;
import com.bean.PoiBean;
import com.zenmelia.DriveRouteAvtivity;
import com.zenmelia.R;
import com.zenmelia.SetAddressActivity;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.view.FixedRatioRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAddressAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<FavoriteAddress> list;
    private Context context;
    /**
     * May be null; each click handler checks it before calling, so with no listener the edit and
     * delete taps do nothing beyond the toast.
     */
    private final OnItemClick listener;

    /**
     * Both callbacks receive the grid position, which equals the list index because cards fill
     * positions 0 to size-1.
     */
    public interface OnItemClick {
        void editor(int pos);

        void delete(int pos);
    }

    public FavoriteAddressAdapter(Context context, List<FavoriteAddress> _list, OnItemClick listener) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = _list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at four cells whatever the list size: with two addresses, positions 0 and 1 are
        // cards and 2 and 3 are add cells; with six addresses, only the first four appear.
        return 4;
    }

    @Override
    public FavoriteAddress getItem(int position) {
        // Returns null for add-cell positions rather than indexing past the end of the list.
        return list.size() > position ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an address card and type 1 the add cell; a list of size 3 makes position 3
        // type 1.
        if (list.size() > position) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridViewHolder viewHolder;
        View view;
        // convertView is never reused: each call inflates the layout for this position's type and
        // builds a new holder, so a view of the other type is never bound with fields it lacks.
        if (getItemViewType(position) == 0) {
            viewHolder = new MyGridViewHolder();
            view = mLayoutInflater.inflate(R.layout.favorite_address_item, parent, false);
            viewHolder.layout = (FixedRatioRelativeLayout) view.findViewById(R.id.layout);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.address = (TextView) view.findViewById(R.id.address);
            viewHolder.type = (TextView) view.findViewById(R.id.type);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.editor = (ImageView) view.findViewById(R.id.editor);
            viewHolder.delete = (ImageView) view.findViewById(R.id.delete);
            view.setTag(viewHolder);
        } else {
            viewHolder = new MyGridViewHolder();
            view = mLayoutInflater.inflate(R.layout.favorite_address_add, parent, false);
            viewHolder.layout = (FixedRatioRelativeLayout) view.findViewById(R.id.layout);
            viewHolder.add = (ImageView) view.findViewById(R.id.add);
            view.setTag(viewHolder);
        }
        if (getItemViewType(position) == 0) {
            FavoriteAddress address = list.get(position);
            viewHolder.name.setText(address.getName());
            viewHolder.address.setText(address.getAddress());
            // Types 0 to 3 each set a label and a matching icon; any other value leaves the type
            // text and icon as inflated.
            switch (address.getType()) {
                case 0:
                    viewHolder.type.setText("公司");
                    viewHolder.icon.setImageResource(R.mipmap.icon_company);
                    break;
                case 1:
                    viewHolder.type.setText("家");
                    viewHolder.icon.setImageResource(R.mipmap.icon_house);
                    break;
                case 2:
                    viewHolder.type.setText("商场");
                    viewHolder.icon.setImageResource(R.mipmap.icon_market);
                    break;
                case 3:
                    viewHolder.type.setText("其他");
                    viewHolder.icon.setImageResource(R.mipmap.other_nor);
                    break;
            }
            viewHolder.editor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.editor(position);
                    }
                }
            });
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.ShowToastTemporary(context, "删除");
                    if (listener != null) {
                        listener.delete(position);
                    }
                }
            });
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.ShowToastTemporary(context, "跳转");
                    Bundle bundle = new Bundle();
                    // This new one-element list shadows the adapter's list field inside this
                    // handler.
                    ArrayList<PoiBean> list = new ArrayList<PoiBean>();
                    // Only name, address and coordinates are filled; the five string arguments in
                    // between are empty.
                    PoiBean poiBean = new PoiBean(address.getName(), address.getAddress(), "", "", "", "", "", address.getLatitude(), address.getLongitude());
                    list.add(poiBean);
                    bundle.putSerializable("listPOI", list);
                    ScreenSwitch.startActivity(context, DriveRouteAvtivity.class, bundle);
                }
            });
        } else {
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tools.ShowToastTemporary(context, "添加");
                    // Opened with a null bundle, so the address-setting screen gets no extras.
                    ScreenSwitch.startActivity(context, SetAddressActivity.class, null);
                }
            });
        }
        return view;
    }

    private class MyGridViewHolder {
        public FixedRatioRelativeLayout layout;
        public TextView name;
        public TextView address;
        public TextView type;
        public ImageView icon;
        public ImageView add;
        public ImageView editor;
        public ImageView delete;
    }

    public void refrushData(List<FavoriteAddress> listAddress) {
        // Stores the given reference itself; getCount still reports four cells, whatever the new
        // list's size.
        this.list = listAddress;
        notifyDataSetChanged();
    }
}
