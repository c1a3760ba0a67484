/*
 * Shows a fixed grid of four cells. The first cells show saved favourite addresses, and the rest
 * show an "add" cell that opens SetAddressActivity. A single selected index decides which address
 * cell shows its delete button. The edit button works in two steps: it first selects the cell, and
 * pressing it again on that cell reports through TVOnClickListener. Deletions and edits go back to
 * the caller through the listener, and the caller then passes the new list to refrushData.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.FavoriteAddress;
import com.zenmelia.R;
import com.zenmelia.SetAddressActivity;
import com.utils.ScreenSwitch;
import com.utils.Tools;

import java.util.List;

public class AddressManageAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<FavoriteAddress> list;
    /**
     * The index of the address cell whose delete button is shown, or -1 when none is. At most one
     * cell is selected at a time.
     */
    private int selected = -1;
    private final TVOnClickListener listener;


    public AddressManageAdapter(Context context, List<FavoriteAddress> _list, TVOnClickListener listener) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = _list;
        this.listener = listener;
    }

    public int getSelected() {
        return selected;
    }

    public int getCount() {
        // The grid always has four cells whatever the list size. With 2 addresses, positions 0 and
        // 1 are address cells and 2 and 3 are add cells. Addresses past the fourth are not shown.
        return 4;
    }

    public FavoriteAddress getItem(int position) {
        // Returns null for add-cell positions.
        return list.size() > position ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is an address cell and type 1 is an add cell, decided only by whether the position
     * falls inside the list.
     */
    public int getItemViewType(int position) {
        return list.size() > position ? 0 : 1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridViewHolder holder = null;
        // A layout is inflated on every call and convertView is ignored, so the inflated layout
        // always matches the type of this position.
        if (getItemViewType(position) == 0) {
            holder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.address_manger_item, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tv_edite = (TextView) convertView.findViewById(R.id.tv_edite);
            convertView.setTag(holder);
        } else {
            holder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.address_manager_add, parent, false);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.img_add = (ImageView) convertView.findViewById(R.id.img_add);
            convertView.setTag(holder);
        }


        if (getItemViewType(position) == 0) {

            FavoriteAddress favoriteAddress = list.get(position);
            holder.tv_name.setText(favoriteAddress.getName());
            holder.tv_address.setText(favoriteAddress.getAddress());

            // INVISIBLE keeps the delete button's space, so the row layout does not shift when the
            // selection changes.
            if (position == selected) {
                holder.tv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tv_delete.setVisibility(View.INVISIBLE);
            }

            // Type codes 0 to 3 map to a label and an icon. Any other value leaves both as they
            // are in the inflated layout.
            switch (favoriteAddress.getType()) {
                case 0:
                    holder.tv_type.setText("公司");
                    holder.img_icon.setImageResource(R.mipmap.icon_company);
                    break;
                case 1:
                    holder.tv_type.setText("家");
                    holder.img_icon.setImageResource(R.mipmap.icon_house);
                    break;
                case 2:
                    holder.tv_type.setText("商场");
                    holder.img_icon.setImageResource(R.mipmap.icon_market);
                    break;
                case 3:
                    holder.tv_type.setText("其他");
                    holder.img_icon.setImageResource(R.mipmap.other_nor);
                    break;
            }


            holder.tv_edite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on edit moves through three cases. With nothing selected, it selects
                    // this cell and reveals delete. If this cell is already selected, it reports
                    // tvEdite. If another cell is selected, it only clears the selection. For
                    // example, tapping edit on 1 selects 1, tapping it again calls tvEdite(1), and
                    // tapping edit on 2 instead resets to -1.
                    if (selected != -1) {
                        if (selected == position) {
                            if (listener != null) {
                                listener.tvEdite(position);
                            }
                        } else {
                            setSelected(-1);
                        }
                    } else {
                        setSelected(position);
                    }
                }
            });

            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The adapter does not remove the entry itself. The listener is expected
                        // to delete it and pass the new list to refrushData.
                        listener.tvDelete(position);
                    }
                }
            });
        } else {
            holder.img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add cell shows a toast and opens SetAddressActivity with no extras.
                    Tools.ShowToastTemporary(context, "添加");
                    ScreenSwitch.startActivity(context, SetAddressActivity.class, null);
                }
            });
        }
        return convertView;
    }

    private class MyGridViewHolder {
        public ImageView img_add;
        public ImageView img_icon;
        public LinearLayout layout;
        public TextView tv_type;
        public TextView tv_name;
        public TextView tv_address;
        public TextView tv_delete;
        public TextView tv_edite;
    }

    /**
     * Redraws every cell, because the old and new selected cells both change how their delete
     * button looks.
     */
    public void setSelected(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying it. selected is kept as it is, so it now refers
     * to whatever entry sits at that index in the new list.
     */
    public void refrushData(List<FavoriteAddress> listAddress) {
        list = listAddress;
        notifyDataSetChanged();
    }


    /**
     * Callbacks for the edit and delete buttons, each given the cell position.
     */
    public interface TVOnClickListener {
        void tvEdite(int position);

        void tvDelete(int position);
    }
}
