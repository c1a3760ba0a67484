/*
 * Shows two fixed rows, a home address at row 0 and a company address at row 1, picked out of the
 * addresses passed to addData. getView shows each row either as a prompt to set the address or as
 * its tag, title and detail. The list mode decides what taps do. In NORMAL, a tap on the prompt
 * asks the hosting activity to add the address, and a tap on a filled row opens route planning to
 * it. In SELECT, a tap toggles the address in a selection set, and the tick icons are redrawn
 * through notifyDataSetChanged.
 */
package com.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.PoiBean;
import com.db.bean.FrequentAddress;
import com.zenmelia.CommActivity;
import com.zenmelia.DriveRouteAvtivity;
import com.zenmelia.R;
import com.utils.ScreenSwitch;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.IAdapter;
import com.utils.interfaces.ISelectMode;
import com.utils.interfaces.IfragCallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FrequentAddressListViewAdapter extends BaseAdapter
        implements IAdapter<FrequentAddress>, ISelectMode<FrequentAddress> {

    private static final String TAG = FrequentAddressListViewAdapter.class.getSimpleName();

    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Every address handed to addData, in arrival order; rows are bound from mHomeAddress and
     * mCompanyAddress rather than from this list by position.
     */
    private List<FrequentAddress> mArrayList = null;
    /**
     * Starts as NORMAL; setMode changes it, and getView and both click handlers read it on every
     * bind and tap.
     */
    private ListSelectMode mCurrentMode;
    /**
     * Addresses ticked in SELECT mode; getView reads it to choose the tick icon and the container
     * click handler adds or removes entries.
     */
    private HashSet<FrequentAddress> mSelectHashSet;

    /**
     * Set only by addData; null means no address of that kind yet, which makes the row show its
     * prompt instead of details.
     */
    private FrequentAddress mCompanyAddress;
    private FrequentAddress mHomeAddress;

    public FrequentAddressListViewAdapter(Activity activity) {
        this.mActivity = activity;
        this.mLayoutInflater = LayoutInflater.from(activity);
        mArrayList = new ArrayList<FrequentAddress>();
        mCurrentMode = ListSelectMode.NORMAL;
        mSelectHashSet = new HashSet<FrequentAddress>();
    }

    @Override
    public int getCount() {
        // Fixed at two rows, home then company, whatever the size of mArrayList, because each row
        // is drawn from its own field.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the ViewHolder stored as the tag when Android passes a recycled row, otherwise
        // inflates and caches the child views once.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_frequentaddress_listview_adapter,
                    parent, false);
            viewHolder.address_ico = (ImageView) convertView.findViewById(R.id.address_ico);
            viewHolder.address_hint = (TextView) convertView.findViewById(R.id.address_hint);
            viewHolder.address_container = (RelativeLayout) convertView
                    .findViewById(R.id.address_container);
            viewHolder.address_tag = (TextView) convertView.findViewById(R.id.address_tag);
            viewHolder.address_title = (TextView) convertView.findViewById(R.id.address_title);
            viewHolder.address_detail = (TextView) convertView.findViewById(R.id.address_detail);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // In SELECT mode the icon is a selected or unselected tick depending on membership in
            // mSelectHashSet; NORMAL mode shows the home icon.
            if (mCurrentMode == ListSelectMode.SELECT) {
                if (mSelectHashSet.contains(mHomeAddress)) {
                    viewHolder.address_ico.setImageResource(R.mipmap.icon_tick_sel);
                } else {
                    viewHolder.address_ico.setImageResource(R.mipmap.icon_tick_nor);
                }
            } else if (mCurrentMode == ListSelectMode.NORMAL) {
                viewHolder.address_ico.setImageResource(R.mipmap.icon_home);
            }

            // With no home address the prompt is shown and the detail container hidden, so only
            // the prompt can receive taps for this row.
            if (mHomeAddress == null) {
                viewHolder.address_hint.setVisibility(View.VISIBLE);
                viewHolder.address_container.setVisibility(View.GONE);
                viewHolder.address_hint.setText("设置家的地址");
            } else {
                viewHolder.address_hint.setVisibility(View.GONE);
                viewHolder.address_container.setVisibility(View.VISIBLE);
                viewHolder.address_tag.setText("家");
                viewHolder.address_title.setText(mHomeAddress.getAddressTitle());
                viewHolder.address_detail.setText(mHomeAddress.getAddressSnippet());
            }
        } else if (position == 1) {
            if (mCurrentMode == ListSelectMode.SELECT) {
                if (mSelectHashSet.contains(mCompanyAddress)) {
                    viewHolder.address_ico.setImageResource(R.mipmap.icon_tick_sel);
                } else {
                    viewHolder.address_ico.setImageResource(R.mipmap.icon_tick_nor);
                }
            } else if (mCurrentMode == ListSelectMode.NORMAL) {
                viewHolder.address_ico.setImageResource(R.mipmap.icon_company);
            }

            if (mCompanyAddress == null) {
                viewHolder.address_hint.setVisibility(View.VISIBLE);
                viewHolder.address_container.setVisibility(View.GONE);
                viewHolder.address_hint.setText("设置公司的地址");
            } else {
                viewHolder.address_hint.setVisibility(View.GONE);
                viewHolder.address_container.setVisibility(View.VISIBLE);
                viewHolder.address_tag.setText("公司");
                viewHolder.address_title.setText(mCompanyAddress.getAddressTitle());
                viewHolder.address_detail.setText(mCompanyAddress.getAddressSnippet());
            }
        }

        // Listeners are set again on every bind so the captured position matches the row that the
        // recycled view now shows.
        viewHolder.address_hint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only NORMAL mode reacts: the activity is asked to add the address if it
                // implements IfragCallBack, otherwise the tap does nothing; SELECT mode ignores
                // prompt taps.
                if (mCurrentMode == ListSelectMode.NORMAL) {
                    if (position == 0) {
                        if (mActivity instanceof IfragCallBack) {
                            ((IfragCallBack) mActivity).process(CommActivity.ADD_HOME_ADDRESS);
                        }
                    } else if (position == 1) {
                        if (mActivity instanceof IfragCallBack) {
                            ((IfragCallBack) mActivity).process(CommActivity.ADD_COMPANY_ADDRESS);
                        }
                    }
                } else if (mCurrentMode == ListSelectMode.SELECT) {

                }
            }
        });

        viewHolder.address_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The container is visible only once the matching address is set, so the address
                // fields read below belong to a non-null address.
                if (mCurrentMode == ListSelectMode.NORMAL) {
                    if (position == 0) {
                        // Route planning receives a one-element PoiBean list under the key
                        // listPOI, built from the address title, snippet, latitude and longitude
                        // with the other fields left empty.
                        Bundle bundle = new Bundle();
                        ArrayList<PoiBean> listPoiBeans = new ArrayList<PoiBean>();
                        PoiBean poiBean = new PoiBean(mHomeAddress.getAddressTitle(),
                                mHomeAddress.getAddressSnippet(), "", "", "", "", "",
                                mHomeAddress.getAddressLatitude(),
                                mHomeAddress.getAddressLongitude());
                        listPoiBeans.add(poiBean);
                        bundle.putSerializable("listPOI", listPoiBeans);
                        ScreenSwitch.startActivity(mActivity, DriveRouteAvtivity.class, bundle);
                    } else if (position == 1) {
                        Bundle bundle = new Bundle();
                        ArrayList<PoiBean> listPoiBeans = new ArrayList<PoiBean>();
                        PoiBean poiBean = new PoiBean(mCompanyAddress.getAddressTitle(),
                                mCompanyAddress.getAddressSnippet(), "", "", "", "", "",
                                mCompanyAddress.getAddressLatitude(),
                                mCompanyAddress.getAddressLongitude());
                        listPoiBeans.add(poiBean);
                        bundle.putSerializable("listPOI", listPoiBeans);
                        ScreenSwitch.startActivity(mActivity, DriveRouteAvtivity.class, bundle);
                    }
                } else if (mCurrentMode == ListSelectMode.SELECT) {
                    // Each tap flips membership: an already selected address is removed, any other
                    // is added.
                    if (position == 0) {
                        if (mSelectHashSet.contains(mHomeAddress)) {
                            mSelectHashSet.remove(mHomeAddress);
                        } else {
                            mSelectHashSet.add(mHomeAddress);
                        }
                    } else if (position == 1) {
                        if (mSelectHashSet.contains(mCompanyAddress)) {
                            mSelectHashSet.remove(mCompanyAddress);
                        } else {
                            mSelectHashSet.add(mCompanyAddress);
                        }
                    }
                    // Redraw so the tick icon reflects the new membership.
                    FrequentAddressListViewAdapter.this.notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public void addData(List<FrequentAddress> list, boolean isAdd) {
        // isAdd true appends to the held list, false replaces its contents; either way home and
        // company are then recomputed from the whole list.
        if (isAdd) {
            mArrayList.addAll(list);
        } else {
            mArrayList.clear();
            mArrayList.addAll(list);
        }
        // Cleared first so an address no longer in the list does not stay on screen.
        mCompanyAddress = null;
        mHomeAddress = null;
        for (FrequentAddress frequentAddress : mArrayList) {
            // Type "0" marks a company address and "1" a home address; other types are ignored,
            // and if several share a type the last one wins. Example: types [1, 0, 1] leave the
            // third entry as home and the second as company.
            if (frequentAddress.getAddressType().equals("0")) {
                mCompanyAddress = frequentAddress;
            } else if (frequentAddress.getAddressType().equals("1")) {
                mHomeAddress = frequentAddress;
            }
        }
        FrequentAddressListViewAdapter.this.notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView address_ico;
        TextView address_hint;
        RelativeLayout address_container;
        TextView address_tag;
        TextView address_title;
        TextView address_detail;
    }

    @Override
    public void setMode(ListSelectMode mode) {
        // Changing mode always drops the current selection, then redraws every row with the icons
        // of the new mode.
        mCurrentMode = mode;
        mSelectHashSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public ListSelectMode getMode() {
        return mCurrentMode;
    }

    @Override
    public HashSet<FrequentAddress> getSelectHashSet() {
        return mSelectHashSet;
    }

    @Override
    public void setSelectHashSet(HashSet<FrequentAddress> selectHashSet) {
        // Replaces the set reference without redrawing; later binds and taps read and modify the
        // supplied set itself.
        this.mSelectHashSet = selectHashSet;
    }

}
