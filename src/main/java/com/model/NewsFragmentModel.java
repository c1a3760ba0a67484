/*
 * Lists stored messages from the database in a pull-to-refresh list whose refresh gesture is
 * turned off, and lets the user open or delete them. setListenr creates the adapter and must run
 * before initDataFromDB, setMode, getMode or deletNews, which all go through it. In normal mode a
 * tap opens the message's media by its cmd code; in select mode a tap toggles the message in the
 * adapter's selection set. deletNews removes the selected messages from the database and the list,
 * then tells the fragment to leave select mode.
 */
package com.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.adapter.NewsAdapter;
import com.db.IlinDbHelper;
import com.db.bean.MsgBean;
import com.db.bean.PhotoMsg;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenmelia.ImagePreviewActivity;
import com.zenmelia.ShakeVideoActivitys;
import com.service.DDPushService;
import com.utils.ScreenSwitch;
import com.utils.enums.ListSelectMode;
import com.utils.interfaces.ISelectMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class NewsFragmentModel extends BaseModel<MsgBean> implements ISelectMode<MsgBean> {

	private static final String TAG = "NewsFragmentModel";
	private PullToRefreshListView mPullToRefreshListView;
	private Activity mActivity;
	private Fragment mFragment;
	private IlinDbHelper mIlinDbHelper;
	/**
	 * Rows read by initDataFromDB and handed to the adapter; the adapter holds the list that is
	 * actually shown and edited.
	 */
	private List<MsgBean> mArrayList;
	private NewsAdapter mAdapter;

	public NewsFragmentModel(Activity activity, Fragment fragment, PullToRefreshListView pullToRefreshListView) {
		this.mActivity = activity;
		this.mFragment = fragment;
		this.mPullToRefreshListView = pullToRefreshListView;
		mIlinDbHelper = IlinDbHelper.getInstance(mActivity.getApplication());
		mArrayList = new ArrayList<MsgBean>();
	}

	@Override
	protected void findViewById() {

	}

	/**
	 * Creates the adapter and wires it to the list; Mode.DISABLED turns off pull-to-refresh, so
	 * the list changes only through initDataFromDB and deletNews.
	 */
	@Override
	protected void setListenr() {
		mAdapter = new NewsAdapter(mActivity);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnItemClickListener(mOnItemClickListener);
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// List positions count header views, so they are shifted to adapter indexes: with one
			// header, a tap at position 3 reads item 2.
			position = position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();

			MsgBean msgBean = mAdapter.getItem(position);
			if (mAdapter.getMode() == ListSelectMode.NORMAL) {
				showMsg(msgBean);
			} else {

				// Toggles membership in the adapter's selection set; notifyDataSetChanged redraws
				// rows so their selected state updates.
				if (mAdapter.getSelectHashSet().contains(msgBean)) {
					mAdapter.getSelectHashSet().remove(msgBean);
				} else {
					mAdapter.getSelectHashSet().add(msgBean);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void requestData(String... params) {

	}

	@Override
	public void saveData(MsgBean data) {

	}

	@Override
	public void response(MsgBean list) {

	}

	@Override
	public void initDataFromDB() {

		mArrayList = mIlinDbHelper.findAll(MsgBean.class);
		// Reversed so the list shows rows in the opposite order to the one findAll returns.
		Collections.reverse(mArrayList);
		mAdapter.addData(mArrayList, false);

	}
	
	@Override
	public void setMode(ListSelectMode mode) {
		mAdapter.setMode(mode);
	}

	@Override
	public ListSelectMode getMode() {
		return mAdapter.getMode();
	}

	@Override
	public HashSet<MsgBean> getSelectHashSet() {
		return null;
	}

	@Override
	public void setSelectHashSet(HashSet<MsgBean> hashSet) {
	}

	/**
	 * Deletes each selected message by msgId from the database and removes it from the adapter's
	 * data, then refreshes the list once after the loop.
	 */
	public void deletNews() {
		HashSet<MsgBean> selectHashSet = mAdapter.getSelectHashSet();
		for (MsgBean temp : selectHashSet) {
			mIlinDbHelper.deleteById(MsgBean.class, temp.msgId);
			mAdapter.getData().remove(temp);
		}
		mAdapter.notifyDataSetChanged();
		// Switches the hosting fragment back to normal mode when it implements ISelectMode.
		if (mFragment instanceof ISelectMode) {
			ISelectMode selectMode = (ISelectMode) mFragment;
			selectMode.setMode(ListSelectMode.NORMAL);
		}
	}

	/**
	 * cmd "005" opens an image preview, "021" and "009" open a video screen with the file URL, and
	 * "020" hands the message to DDPushService; other codes and a null message do nothing.
	 */
	private void showMsg(MsgBean msg) {
		if (msg != null) {
			// 拍照
			if ("005".equals(msg.cmd)) {
				String imgUrl = msg.fileUrl;
				PhotoMsg p = new PhotoMsg();
				p.setImageUrl(imgUrl);
				List<PhotoMsg> imgList = new ArrayList<PhotoMsg>();
				imgList.add(p);
				Bundle bundle = new Bundle();
				// The preview screen receives a one-item image list with position 0 selected.
				bundle.putSerializable("list", (Serializable) imgList);
				bundle.putInt("imgPos", 0);
				ScreenSwitch.startActivity(mActivity, ImagePreviewActivity.class, bundle);
			} // 开启视频
			else if ("021".equals(msg.cmd) || ("009".equals(msg.cmd))) {
				String videoUrl = msg.fileUrl;
				Bundle bundle = new Bundle();
				bundle.putString("url", videoUrl);
				ScreenSwitch.startActivity(mActivity, ShakeVideoActivitys.class, bundle);
			} else if ("020".equals(msg.cmd)) {// 交给推送服务处理
				// The service receives CMD "99" and the message's file name as extras.
				Intent serviceIt = new Intent(mActivity, DDPushService.class);
				serviceIt.putExtra("CMD", "99");
				serviceIt.putExtra("videoName", msg.fileName);
				mActivity.startService(serviceIt);
			}
		}

	}

}
