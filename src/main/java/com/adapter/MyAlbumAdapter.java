/*
 * Shows album entries as rows, each with a formatted time, an image loaded from the album path,
 * and a check mark visible only for selected entries. getView recycles row views through a holder
 * kept as the view's tag. refrushData swaps the list the rows are read from. The longer
 * constructor stores a check listener and an item-click listener and immediately calls the click
 * listener. The two-argument constructor sets only the list. Listener interfaces for check and
 * click events are declared alongside the adapter.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Album;
import com.zenmelia.R;
import com.utils.Tools;
import com.view.FixedImageView;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private List<Album> list;
    private List<View> listcontview;
    private Context context;
    private OnAlbmItemClickListener l;
    /**
     * Position handed to the click listener; only setOnClickListener sets it, so it is still 0
     * while the constructor runs.
     */
    private int position;
    private onPhotoItemCheckedListener listener;
    public boolean chooceChecked = false;
    /**
     * Album of the most recently bound row, overwritten on every getView call.
     */
    public Album albumImg;

    private Album malbm;


    public MyAlbumAdapter(Context context, ArrayList<Album> pLists, onPhotoItemCheckedListener listener, OnAlbmItemClickListener l) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.listener = listener;
        this.l = l;
        this.list=pLists;
        // Calls the click listener once with position, still 0 here; l must be non-null or
        // construction throws.
        l.onItemClick(position);
    }

    /**
     * Leaves both listeners null.
     */
    public MyAlbumAdapter(Context context, List<Album> pLists) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.list = pLists;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Album getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        // Child views are looked up and cached only for a new row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.my_ablum_item, parent, false);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            viewHolder.image = (FixedImageView) convertView.findViewById(R.id.image);
            viewHolder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
            convertView.setTag(viewHolder);
            viewHolder.iv_checked.setTag(viewHolder.iv_checked);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }
        albumImg = list.get(pos);
        viewHolder.tv.setText(Tools.getTime(albumImg.getTime()));
        Tools.getImageLoaction(context, viewHolder.image, albumImg.getPath(), null);
        // GONE hides the check mark and frees its space for unselected albums.
        if (albumImg.isSelected()) {
            viewHolder.iv_checked.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_checked.setVisibility(View.GONE);
        }
        list.get(pos).setSelected(albumImg.isSelected());
        return convertView;
    }

    public void refrushData(List<Album> _list) {
        this.list = _list;
        notifyDataSetChanged();
    }

    private class MyViewHolder {
        public TextView tv;
        public FixedImageView image;
        public ImageView iv_checked;
    }


    public interface onPhotoItemCheckedListener {

        void onCheckedChanged(Album photo,boolean isChecked);
        void onCheckedChanged(Album photo, CompoundButton buttonView, boolean isChecked);

    }

    private boolean isCheckAll;

    public interface onItemClickListener {
        void onItemClick(int position);
    }

    public interface OnAlbmItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Stores the listener and position without calling the listener.
     */
    public void setOnClickListener(OnAlbmItemClickListener l, int position) {
        this.l = l;
        this.position = position;
    }
    public interface onPhotoItemCheckedListenerLis {

        void onCheckedChanged(Album photo);
    }
}
