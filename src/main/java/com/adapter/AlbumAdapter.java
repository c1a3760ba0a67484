/*
 * Shows photos in a grid, loaded through Universal Image Loader, with a caption built from each
 * photo's upload time. In SELECT mode, positions in the selected set show a check mark and a
 * dimmed image. Row views are kept per position in viewHashMap instead of being recycled through
 * convertView. After each bind the map is trimmed to the area around the GridView's visible range,
 * so setGridView must be called before the map grows past 20 entries. addData appends to or
 * replaces the photo list.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.db.bean.PhotoMsg;
import com.zenmelia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.LogUtils;
import com.utils.enums.ListSelectMode;
import com.view.FixedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumAdapter extends BaseAdapter {

    private static final String TAG = "AlbumAdapter";
    Activity mContext = null;
    LayoutInflater mLayoutInflater = null;
    List<PhotoMsg> mArrayList = new ArrayList<PhotoMsg>();

    /**
     * Holds list positions, not photo ids, so the selection stays correct only while the list
     * order does not change.
     */
    Set<Integer> mSelectedArrayList = new HashSet<Integer>();
    ListSelectMode mSelectMode = ListSelectMode.NORMAL;
    /**
     * Images are cached in memory and on disk and start loading after a 100 ms delay. A black
     * drawable is shown while an image loads and when it fails.
     */
    public DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .delayBeforeLoading(100)
            .showImageOnFail(new ColorDrawable(Color.BLACK))
            .showImageOnLoading(new ColorDrawable(Color.BLACK))
            .build();

    /**
     * Maps each list position to the row view built for it, so a position keeps its own view for
     * as long as it stays in the map.
     */
    private HashMap<Integer, View> viewHashMap = new HashMap<Integer, View>();
    private GridView gridView;


    class ViewHolder {
        FixedImageView imageView;
        ImageView img_checked;
        TextView textView;
    }


    public AlbumAdapter(Activity context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mArrayList.size();
    }

    @Override
    public PhotoMsg getItem(int position) {
        return mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<PhotoMsg> getData() {
        return mArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // A cached view is reused for the same position. Otherwise a view is inflated, given a
        // holder and cached.
        if (viewHashMap.containsKey(position) && viewHashMap.get(position) != null) {
            v = viewHashMap.get(position);
            holder = (ViewHolder) v.getTag();
        } else {
            v = mLayoutInflater.inflate(R.layout.my_ablum_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (FixedImageView) v.findViewById(R.id.img_video);
            holder.img_checked = (ImageView) v.findViewById(R.id.iv_checked);
            holder.textView = (TextView) v.findViewById(R.id.tv_video);
            v.setTag(holder);
            viewHashMap.put(position, v);
        }
        PhotoMsg msg = mArrayList.get(position);
        // The image view is tagged with the URL it is about to show.
        holder.imageView.setTag(msg.imageUrl);
        ImageLoader.getInstance().displayImage(msg.imageUrl, holder.imageView,
                displayImageOptions);
        // Cached views keep whatever state they had before, so both states are set on every bind.
        // A position is dimmed (alpha 150 of 255) and checked only in SELECT mode and only if it
        // is in the set.
        if (mSelectMode != ListSelectMode.NORMAL) {
            if (mSelectedArrayList.contains(position)) {
                holder.img_checked.setVisibility(View.VISIBLE);
                holder.imageView.setAlpha(150);
            } else {
                holder.img_checked.setVisibility(View.GONE);
                holder.imageView.setAlpha(255);
            }
        } else {
            holder.img_checked.setVisibility(View.GONE);
            holder.imageView.setAlpha(255);
        }
        // createPhotoTime is recomputed from the upload time on every bind before the caption is
        // formatted.
        msg.createPhotoTime=msg.parseCreatePhotoTime(msg.getUploadTime());
        String strTime=msg.getCreateTime(msg.createPhotoTime);
        holder.textView.setText(strTime);
        // Trimming runs after every bind, but it only acts once more than 20 views are cached.
        clearViewMap();
        return v;
    }

    public void setMode(ListSelectMode mode) {
        // Values other than NORMAL and SELECT leave the mode unchanged, but the grid is still
        // redrawn.
        switch (mode) {
            case NORMAL:
                mSelectMode = ListSelectMode.NORMAL;
                break;
            case SELECT:
                mSelectMode = ListSelectMode.SELECT;
                break;
        }
        this.notifyDataSetChanged();
    }

    public ListSelectMode getMode() {
        return mSelectMode;
    }

    /**
     * 刷新选择的项目
     *
     * @param mSelectedHashSet
     */
    public void setmSelectedHashSet(HashSet<Integer> mSelectedHashSet) {
        // The contents are copied, so later changes to the caller's set show only after this
        // method is called again.
        mSelectedArrayList.clear();
        mSelectedArrayList.addAll(mSelectedHashSet);
        this.notifyDataSetChanged();
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public HashMap<Integer, View> getViewHashMap() {
        return viewHashMap;
    }

    private void clearViewMap() {
        // Drops views far from the visible range. With first visible 30, last visible 45 and 60
        // items, positions 1 to 26 and 48 to 59 are removed. Position 0 is never removed by the
        // first loop. This needs gridView to be set.
        if (viewHashMap.size() > 20) {
            // The lock is a string literal, so every instance of this adapter shares the same
            // monitor.
            synchronized ("AlbumAdapter") {
                for (int i = 1; i < gridView.getFirstVisiblePosition() - 3; i++) {
                    viewHashMap.remove(i);
                }
                for (int i = gridView.getLastVisiblePosition() + 3; i < getCount(); i++) {
                    viewHashMap.remove(i);
                }
            }
        }
    }

    /**
     * Appends or replaces the photos. A null list adds nothing, so replacing with null empties the
     * grid. viewHashMap is not cleared here, so cached views are bound again to whatever photo now
     * sits at their position.
     */
    public void addData(List<PhotoMsg> list, boolean isAppend) {
        if (isAppend) {
            if (list != null) mArrayList.addAll(list);
            notifyDataSetChanged();
        } else {
            mArrayList.clear();
            if (list != null) mArrayList.addAll(list);
            notifyDataSetChanged();
        }
        LogUtils.v(TAG, "addData mArrayList.size() = " + mArrayList.size());
    }

}
