/*
 * Lists video entries in a grid; each cell shows a thumbnail, the recording time and, in select
 * mode, a tick for chosen positions. A missing thumbnail is drawn black while a background thread
 * saves one frame of the video as a JPEG. When that file is written, a redraw is posted to the UI
 * thread. Data arrives through addData, ticked positions through setSelectHashSet and the mode
 * through setMode, and each of them redraws the grid.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.VideoMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.LogUtils;
import com.utils.MD5Util;
import com.utils.enums.ListSelectMode;
import com.zenmelia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 抖动视频列表。每个格子显示视频的缩略图、录制时间, 选择模式下选中的格子打勾。
 * 缩略图取视频的一帧, 保存为 BaseApplication.photoDiscache/MD5(fileUrl), 删除视频时删除的就是这个文件。
 */
public class VideoFragmentAdapter extends BaseAdapter {

	private static final String TAG = "VideoFragmentAdapter";
	private Activity mContext;
	private LayoutInflater mLayoutInflater;
	private List<VideoMsg> mArrayList = new ArrayList<VideoMsg>();
	/**
	 * 选中的位置
	 */
	private Set<Integer> mSelectedSet = new HashSet<Integer>();
	/**
	 * In NORMAL mode no tick is drawn, even for positions in mSelectedSet.
	 */
	private ListSelectMode mSelectMode = ListSelectMode.NORMAL;
	private GridView gridView;
	/**
	 * 正在生成缩略图的视频地址, 避免同一个视频重复生成
	 */
	private Set<String> mLoadingUrls = new HashSet<String>();

	/**
	 * Memory caching keeps recycled cells from decoding the same file again. The black loading and
	 * failure drawables match what showThumbnail sets when no file exists yet.
	 */
	private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnFail(new ColorDrawable(Color.BLACK))
			.showImageOnLoading(new ColorDrawable(Color.BLACK))
			.build();

	class ViewHolder {
		ImageView imageView;
		ImageView img_checked;
		TextView textView;
	}

	public VideoFragmentAdapter(Activity context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public VideoMsg getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_video_fragment, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_video);
			holder.img_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_video);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoMsg msg = mArrayList.get(position);
		holder.textView.setText(msg.getRecTime());
		showThumbnail(msg.getFileUrl(), holder.imageView);
		// Ticks are keyed by position in mArrayList, not by the VideoMsg object.
		if (mSelectMode == ListSelectMode.SELECT && mSelectedSet.contains(position)) {
			holder.img_checked.setVisibility(View.VISIBLE);
		} else {
			holder.img_checked.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 有缩略图文件就显示, 没有就在后台取视频的第一帧生成
	 */
	private void showThumbnail(final String fileUrl, ImageView imageView) {
		if (fileUrl == null) {
			imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
			return;
		}
		// The same path always yields the same file name, so a thumbnail saved once is found on
		// every later bind.
		final File file = new File(BaseApplication.photoDiscache, new MD5Util().encode(fileUrl));
		if (file.exists()) {
			ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), imageView, displayImageOptions);
			return;
		}
		// The black drawable also clears any image a recycled cell still shows from another video.
		imageView.setImageDrawable(new ColorDrawable(Color.BLACK));
		// mLoadingUrls is only touched on the UI thread, here and in the posted runnable. A bind
		// of the same path while its thread runs stops here instead of starting a second thread.
		if (mLoadingUrls.contains(fileUrl)) {
			return;
		}
		mLoadingUrls.add(fileUrl);
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(fileUrl, new HashMap<String, String>());
					Bitmap bitmap = retriever.getFrameAtTime();
					if (bitmap != null) {
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.close();
						saved = true;
					}
				} catch (Exception e) {
					// Any failure, such as a path that cannot be opened, is logged and leaves
					// saved false.
					LogUtils.e(TAG, "getFrameAtTime() e = " + e.toString());
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final boolean refresh = saved;
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The path is cleared even on failure, so the next bind of that cell tries
						// again. Only a saved file triggers a redraw, and that redraw then finds
						// the file and displays it.
						mLoadingUrls.remove(fileUrl);
						if (refresh) {
							notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	public void setMode(ListSelectMode mode) {
		mSelectMode = mode;
		notifyDataSetChanged();
	}

	public ListSelectMode getMode() {
		return mSelectMode;
	}

	/**
	 * 刷新选择的项目, 复制一份, 调用者之后再改不影响这里
	 */
	public void setSelectHashSet(HashSet<Integer> selectHashSet) {
		mSelectedSet.clear();
		mSelectedSet.addAll(selectHashSet);
		notifyDataSetChanged();
	}

	/**
	 * With isAppend false the list is replaced; otherwise new items go after the existing ones. A
	 * null list only clears the list or leaves it as it was, and the grid is redrawn in every
	 * case.
	 */
	public void addData(List<VideoMsg> list, boolean isAppend) {
		if (!isAppend) {
			mArrayList.clear();
		}
		if (list != null) {
			mArrayList.addAll(list);
		}
		notifyDataSetChanged();
		LogUtils.v(TAG, "addData mArrayList.size() = " + mArrayList.size());
	}
}
