/*
 * Pages through photos, creating one zoomable PhotoView per page and loading its image from the
 * photo's imageUrl through Universal Image Loader. Each page's view is also its key object:
 * instantiateItem adds and returns it, isViewFromObject compares by identity, and destroyItem
 * removes it.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.db.bean.PhotoMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {
    private Activity mContext;
    private LayoutInflater mLayoutInflater;
    private List<PhotoMsg> mPhotoArrayList = new ArrayList<PhotoMsg>();

    public ImagePreviewAdapter(Activity context, List<PhotoMsg> photoArrayList) {
        this.mContext = context;
        // Replaces the default empty list with the caller's list, so getCount follows that list's
        // size.
        this.mPhotoArrayList = photoArrayList;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mPhotoArrayList.size();
    }

    public PhotoMsg getItem(int position) {
        return mPhotoArrayList.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built for every page and never reused, so it is added to the container
        // here and taken out in destroyItem.
        PhotoView imageView = new PhotoView(mContext);
        ImageLoader.getInstance().displayImage(mPhotoArrayList.get(position).imageUrl, imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoView pp = (PhotoView) object;
        // If a Bitmap is stored as the view's tag it is recycled before removal; with no tag only
        // the removal happens.
        Bitmap bitmap = (Bitmap) pp.getTag();
        if (bitmap != null) {
            bitmap.recycle();
        }
        container.removeView((View) object);
    }
}
