/*
 * Drives a two-cell grid whose first cell is the home address and second the company address, each
 * either filled from a FrequentAddress or showing an add image when none is set. addData loads the
 * address records and picks out the home and company entries by their type code; getView then
 * binds the two cells from those two fields. Add, edit and delete taps are forwarded to the
 * OnComponentClick listener by cell position, with delete first putting the affected address in
 * the selection set the listener can read through getSelectHashSet. Tapping a filled cell opens
 * the route screen with that address as the only destination.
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

import com.bean.PoiBean;
import com.db.bean.FrequentAddress;
import com.zenmelia.DriveRouteAvtivity;
import com.zenmelia.R;
import com.utils.ScreenSwitch;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IAdapter;
import com.utils.interfaces.ISelectMode;
import com.view.FixedRatioRelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FrequentAddressGridViewAdapter extends BaseAdapter implements
        IAdapter<FrequentAddress>, ISelectMode<FrequentAddress> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * Every record passed to addData. The two cells are driven by mHomeAddress and
     * mCompanyAddress, not by this list's order.
     */
    private List<FrequentAddress> mArrayList;
    /**
     * Record whose type code is "1", or null when none is loaded; it drives cell 0.
     */
    private FrequentAddress mHomeAddress;
    /**
     * Record whose type code is "0", or null when none is loaded; it drives cell 1.
     */
    private FrequentAddress mCompanyAddress;

    private final OnComponentClick listener;
    /**
     * The delete handler clears this set and leaves at most the one address whose delete control
     * was tapped, before calling the listener.
     */
    private HashSet<FrequentAddress> mSelectHashSet;

    public FrequentAddressGridViewAdapter(Context context, OnComponentClick listener) {

        this.mArrayList = new ArrayList<>();
        this.mHomeAddress = null;
        this.mCompanyAddress = null;

        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;

        this.mSelectHashSet = new HashSet<FrequentAddress>();
    }

    @Override
    public int getCount() {
        // Always two cells, home and company, however many records are loaded.
        return 2;
    }

    @Override
    public FrequentAddress getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public FrequentAddress getHomeAddress() {
        return mHomeAddress;
    }

    public FrequentAddress getmCompanyAddress() {
        return mCompanyAddress;
    }

    @Override
    public int getItemViewType(int position) {
        return mArrayList.size() > position ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyGridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.favorite_address_item, parent, false);
            viewHolder.address_layout = (FixedRatioRelativeLayout) convertView.findViewById(R.id.address_layout);
            viewHolder.name = (TextView) convertView
                    .findViewById(R.id.name);
            viewHolder.address = (TextView) convertView
                    .findViewById(R.id.address);
            viewHolder.type = (TextView) convertView
                    .findViewById(R.id.type);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

            viewHolder.editor = (ImageView) convertView
                    .findViewById(R.id.editor);
            viewHolder.delete = (ImageView) convertView
                    .findViewById(R.id.delete);
            viewHolder.add_img = (ImageView) convertView
                    .findViewById(R.id.add_address_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }

        // Cell 0 is always home and cell 1 always company, labelled with the Chinese words for
        // home and company.
        if (position == 0) {
            viewHolder.type.setText("家");
            viewHolder.icon.setImageResource(R.mipmap.icon_home);
            // A set address shows its title and snippet and hides the add image; an unset one
            // hides both text views and shows the add image instead.
            if (mHomeAddress != null) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.address.setVisibility(View.VISIBLE);
                viewHolder.add_img.setVisibility(View.GONE);
                viewHolder.name.setText(mHomeAddress.getAddressTitle());
                viewHolder.address.setText(mHomeAddress.getAddressSnippet());
            } else {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.address.setVisibility(View.GONE);
                viewHolder.add_img.setVisibility(View.VISIBLE);
            }
        } else if (position == 1) {
            viewHolder.type.setText("公司");
            viewHolder.icon.setImageResource(R.mipmap.icon_company);
            if (mCompanyAddress != null) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.address.setVisibility(View.VISIBLE);
                viewHolder.add_img.setVisibility(View.GONE);
                viewHolder.name.setText(mCompanyAddress.getAddressTitle());
                viewHolder.address.setText(mCompanyAddress.getAddressSnippet());
            } else {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.address.setVisibility(View.GONE);
                viewHolder.add_img.setVisibility(View.VISIBLE);
            }
        }

        // Listeners are rebound on every call so the captured position matches the cell, even when
        // the view is recycled.
        viewHolder.add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.editor(position);
                }
            }
        });

        // The add image and the edit control both call listener.editor with the same position, so
        // the listener is not told which of the two was tapped.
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
                // Clearing first keeps only this cell's address in the set. An empty slot leaves
                // the set empty, and the listener is still called with the position.
                mSelectHashSet.clear();
                if (position == 0 && mHomeAddress != null) {
                    mSelectHashSet.add(mHomeAddress);
                } else if (position == 1 && mCompanyAddress != null) {
                    mSelectHashSet.add(mCompanyAddress);
                }
                if (listener != null) {
                    listener.delete(position);
                }
            }
        });

        // Tapping a filled cell skips the edit flow and starts the route screen directly.
        viewHolder.address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                //直接跳转算路界面
                ArrayList<PoiBean> list = new ArrayList<>();
                PoiBean poiBean = null;
                // An empty slot returns before anything is built, so tapping an unset cell does
                // nothing here.
                if (position == 0) {
                    if (mHomeAddress == null)
                        return;
                    // Only title, snippet and coordinates are carried over; the five middle fields
                    // are passed as empty strings.
                    poiBean = new PoiBean(mHomeAddress.getAddressTitle(),
                            mHomeAddress.getAddressSnippet(), "", "",
                            "", "", "", mHomeAddress.getAddressLatitude(),
                            mHomeAddress.getAddressLongitude());

                } else if (position == 1) {
                    if (mCompanyAddress == null)
                        return;
                    poiBean = new PoiBean(mCompanyAddress.getAddressTitle(),
                            mCompanyAddress.getAddressSnippet(), "", "",
                            "", "", "", mCompanyAddress.getAddressLatitude(),
                            mCompanyAddress.getAddressLongitude());
                }

                list.add(poiBean);
                // Wrapped in a one-element ArrayList and stored under "listPOI" in the bundle
                // handed to DriveRouteAvtivity.
                bundle.putSerializable("listPOI", list);

                ScreenSwitch.startActivity(context,
                        DriveRouteAvtivity.class, bundle);
            }
        });

        return convertView;
    }

    @Override
    public void addData(List<FrequentAddress> list, boolean isAdd) {
        // When isAdd is true the records are appended to those already loaded; when false they
        // replace them.
        if (isAdd) {
            mArrayList.addAll(list);
        } else {
            this.mArrayList.clear();
            this.mArrayList.addAll(list);
        }
        // Both slots are reset and rebuilt from the whole list on every call, so a type no longer
        // present leaves its slot null.
        mCompanyAddress = null;
        mHomeAddress = null;
        // Each match overwrites its slot, so when two records share a type the later one in the
        // list wins; two type "1" records leave the second as home.
        for (FrequentAddress frequentAddress : this.mArrayList) {
            if (frequentAddress.getAddressType().equals("0")) {
                mCompanyAddress = frequentAddress;
            } else if (frequentAddress.getAddressType().equals("1")) {
                mHomeAddress = frequentAddress;
            }
        }

        // Rebinds both cells from the recomputed slots.
        notifyDataSetChanged();
    }

    @Override
    public void setMode(ListSelectMode mode) {

    }

    @Override
    public ListSelectMode getMode() {
        return null;
    }

    @Override
    public HashSet<FrequentAddress> getSelectHashSet() {
        return mSelectHashSet;
    }

    @Override
    public void setSelectHashSet(HashSet<FrequentAddress> hashSet) {
        // Replaces the set reference; the delete handler then clears and fills this new set.
        this.mSelectHashSet = hashSet;
    }

    /**
     * Both callbacks receive the cell position: 0 for home and 1 for company.
     */
    public interface OnComponentClick {
        void editor(int position);

        void delete(int position);
    }

    private class MyGridViewHolder {
        public FixedRatioRelativeLayout address_layout;
        public TextView name;
        public TextView address;
        public TextView type;
        public ImageView icon;
        public ImageView editor;
        public ImageView add_img;
        public ImageView delete;
    }
}
