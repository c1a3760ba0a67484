/*
 * Shows the PNG files saved under the f_photo folder as a three-column grid, newest first, where
 * the user can preview them or select and delete them. Each resume scans the folder on a
 * background thread and sorts the files by last-modified time. The sorted list goes to MyHandler,
 * which replaces the shared list on the main thread and refreshes the adapter. In normal mode a
 * tap opens the image preview at that position. After the user taps select, a tap toggles the
 * album's selected flag and whether it is in listDelect; the delete button removes those albums
 * from the list and from disk, and BtnExit returns to normal mode.
 */
package com.zenmelia;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.GridAdapter;
import com.adapter.MyAlbumAdapter;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.bean.Album;
import com.db.bean.PhotoMsg;
import com.photoview.PhotoView;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.alvoria.XListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumActivity extends BaseActivity implements XListView.IXListViewListener{
	private PhotoView image;
	private MyAlbumAdapter adapter;
	private List<Album> list = new ArrayList<>();
	private TextView tv_select;
	private TextView tv_exit;
	/**
	 * True while in select mode; it decides whether a tap opens the preview or toggles the
	 * selection.
	 */
	public boolean tv_pic_check;
	private Button btn_delect;
	private RelativeLayout relativeLayout;
	private TextView tv_select_all;
	private ImageView image_back;
	private XListView xListView;
	private AlbumActivity context ;
	private String path;
	private GridAdapter<MyAlbumAdapter> mAdapter;  //进行封装

	private Dialog selectPicChooce;
	private Album album;

	private Boolean isChecked = false;
	/**
	 * Holds the albums marked for deletion, kept in step with each album's selected flag while the
	 * user selects.
	 */
	private List<Album> listDelect = new ArrayList<>();

	private MyHandler handler ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		context = this;


		handler = new MyHandler(context);

		album = new Album();
		// The starting intent must carry this list, since addAll throws on null; it is shown until
		// the scan in onResume replaces it.
		ArrayList<Album> listData = (ArrayList<Album>) getIntent().getSerializableExtra("list");

		list.clear();
		list.addAll(listData);
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// With no base folder the grid is cleared at once on the main thread; otherwise the folder
		// is read on a separate thread.
		if (!BaseApplication.f_PATH.exists()) {
			list.clear();
			adapter.refrushData(list);
		} else {

			new Thread() {
				@Override
				public void run() {
					// A fresh local list is built here and is swapped into the field only by
					// MyHandler, so this thread never changes the adapter's list.
					List<Album> list = new ArrayList<>();
					File file = new File(BaseApplication.f_PATH, "f_photo");
					if (file.exists()) {
						File[] images = file.listFiles();
						// An empty folder still posts an empty list, which clears the grid; if the
						// f_photo folder itself is missing, nothing is posted and the current list
						// stays.
						if (images.length > 0) {
							for (int i = 0; i < images.length; i++) {
								String name = images[i].getName();
								String path = images[i].getPath();
								if (name.endsWith(".png")) {
									Album album = new Album();
									// The viewer saves "<MD5 of the url>.png", so the time is the file's.
									album.setTime(images[i].lastModified());
									// The id and description are both the file name with ".png"
									// removed; for example, "abc.png" gives "abc".
									album.setId(name.replace(".png", ""));
									album.setDescribe(name.replace(".png", ""));
									album.setPath(path);

									list.add(album);
								}
							}
							comparatorList(list);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = list;
							handler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}


	/**
	 * 排序
	 */
	private void comparatorList(List<Album> list) {
		// Sorts by time, largest first: an album with time 200 comes before one with time 100, and
		// equal times compare as 0.
		Comparator<Album> comp = new Comparator<Album>() {
			@Override
			public int compare(Album lhs, Album rhs) {

				int comp = 0;
				if (lhs.getTime() < rhs.getTime()) {
					comp = 1;
				} else if (lhs.getTime() == rhs.getTime()) {
					comp = 0;
				} else if (lhs.getTime() > rhs.getTime()) {
					comp = -1;
				}
				return comp;
			}
		};
		Collections.sort(list, comp);

		// This runs on the scan thread, so the sorted list reaches the main thread as a message
		// with what 0.
		Message message = Message.obtain();
		message.what = 0;
		message.obj = list;
		handler.sendMessage(message);
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
		
		relativeLayout =  (RelativeLayout) findViewById(R.id.relativeLayout);
		tv_select_all = (TextView) findViewById(R.id.tv_selectall);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		btn_delect = (Button) findViewById(R.id.btn_albm_delect);
		image = (PhotoView) findViewById(R.id.image);
		
		tv_select_all.setOnClickListener(this);
		tv_exit.setOnClickListener(this);

		btn_delect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/*
				* 点击删除按钮
				* */
				for (int i = 0; i < list.size(); i++) {
					// Every selected flag is cleared first; the albums to delete come from
					// listDelect, not from the flags.
					list.get(i).setSelected(false);
					
					if (list.get(i).getSelectImg() != null) {
						
						
					}
				}
				for (int i = 0; i < listDelect.size(); i++) {
					// Each queued album is removed from the list by object and its file deleted;
					// every successful file delete shows a toast and leaves select mode.
					list.remove(listDelect.get(i));
					Log.e("",listDelect.size()+"");
					boolean  b = Tools.deleteFile(new File(listDelect.get(i).getPath()));
					if (b) {
						Tools.ShowToast(context, "删除成功");
						BtnExit();
					}
				}
				listDelect.clear();
				adapter.notifyDataSetChanged();
			}
		});

		xListView = (XListView) findViewById(R.id.xListView);
		adapter = new MyAlbumAdapter(this,list);
		// Wraps the album adapter for grid layout, passing two values of 15 dp converted to
		// pixels.
		mAdapter = new GridAdapter<MyAlbumAdapter>(context, adapter, Tools.dp2px(context, 15),Tools.dp2px(context, 15));
		mAdapter.setNumColumns(3); //设置每行列数
		
		xListView.setAdapter(mAdapter);
		xListView.setXListViewListener(this);
		xListView.setAutoLoadEnable(true);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);

		mAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {
			@Override
			public void onItemClick(int pos, int realPos) {
			
				Log.e("" , "" + pos);

				if (!tv_pic_check) {
					Log.e("",  "" +  realPos);
					Bundle bundle = new Bundle();
					ArrayList<PhotoMsg> photos = new ArrayList<PhotoMsg>();
					for (Album a : list) photos.add(new PhotoMsg(a.getPath(), "file://" + a.getPath()));
					bundle.putSerializable("list", photos);
					bundle.putInt("imgPos", realPos);
					ScreenSwitch.startActivity(context, ImagePreviewActivity.class, bundle);
				} else {
					Album clickedAlbum = list.get(realPos);
					if (clickedAlbum.isSelected()) {
						clickedAlbum.setSelected(false);
					} else {
						clickedAlbum.setSelected(true);
					}

					adapter.notifyDataSetChanged();

					// Being in listDelect decides whether this tap adds or removes the album; the
					// redraw is also posted so it runs after the current click has been handled.
					if (listDelect.contains(clickedAlbum)) {
						listDelect.remove(clickedAlbum);
						clickedAlbum.getSelectImg();
						xListView.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								xListView.invalidate();
							}
						});
					} else {
						listDelect.add(clickedAlbum);
						Log.e("", String.valueOf(listDelect));
						
						xListView.post(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								xListView.invalidate();
							}
						});
					}

					// The button background shows whether anything is queued: btn_white_nor when
					// at least one album is selected, btn_white_pre when none are.
					if (listDelect.size() != 0) {
						btn_delect.setBackgroundResource(R.mipmap.btn_white_nor);
					} else {
						btn_delect.setBackgroundResource(R.mipmap.btn_white_pre);
					}
				}

			}
		});
	}


	@Override
	public void onRefresh() {
		// Both pull callbacks only stop the list's refresh and load indicators after 2 seconds;
		// LoadMsg loads nothing for either value.
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadMsg(0);
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		BaseApplication.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LoadMsg(1);
			}
		}, 2000);
	}
	protected void LoadMsg(int what) {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		switch (what) {
		case 0:
			break;
		case 1:
			break;

		}
	}
	  @Override  
	    public void onClick(View v) {  
	        switch (v.getId()) {  
	        case R.id.image_back:
				ScreenSwitch.finishNormal(context);
	            break;
				case R.id.tv_selectall:

					for (int i = 0; i < list.size(); i++) {
						if (!list.get(i).isSelected()) {
							list.get(i).setSelected(true);
						}
					}

					// listDelect is rebuilt from the whole list, so an album already selected is
					// not added a second time.
					listDelect.clear();
					listDelect.addAll(list);

					if (listDelect.size() != 0) {
						btn_delect.setBackgroundResource(R.mipmap.btn_white_nor);
					}
					adapter.notifyDataSetChanged();
					break;   
	        case R.id.tv_select:  
	        	// Entering select mode swaps the back arrow for the exit and select-all texts and
	        	// shows the delete button; taps then toggle selection.
	        	adapter.chooceChecked= true;
	        	tv_pic_check = true;
	        	tv_select.setVisibility(View.GONE);
	        	tv_exit.setVisibility(View.VISIBLE);
	        	tv_select_all.setVisibility(View.VISIBLE);
	        	image_back.setVisibility(View.GONE);
	        	btn_delect.setVisibility(View.VISIBLE);
	        	break;  
			case R.id.tv_exit:
				// The queue is cleared before BtnExit so that it resets the delete button
				// background.
				listDelect.clear();
				BtnExit();
				break;
	        }  
	          
	    }

	/**
	 * Restores the normal header and hides the delete button. It clears each album's selected flag
	 * but sets it back to true where getSelectImg returns non-null. The delete button background
	 * resets only when listDelect is empty.
	 */
	private void BtnExit() {
		adapter.chooceChecked = false;
		tv_pic_check = false;
		tv_select.setVisibility(View.VISIBLE);
		tv_exit.setVisibility(View.GONE);
		tv_select_all.setVisibility(View.GONE);
		image_back.setVisibility(View.VISIBLE);

		for (int i = 0; i < list.size(); i++) {

			if (list.get(i) != null) {
				list.get(i).setSelected(false);
			}

			if (list.get(i).getSelectImg() != null) {
				list.get(i).setSelected(true);
			}
		}
		if (listDelect.size() == 0) {
			btn_delect.setBackgroundResource(R.mipmap.btn_white_pre);
		}

		adapter.notifyDataSetChanged();
		btn_delect.setVisibility(View.GONE);
	}

	class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		/**
		 * Messages are handled only while the referenced activity has not been garbage collected.
		 */
		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
					case 0:
						List<Album> list = (List<Album>) msg.obj;

						// A list arriving before the adapter exists, or a null list, is ignored.
						if (adapter != null && list != null) {
							AlbumActivity.this.list.clear();
							AlbumActivity.this.list.addAll(list);
							adapter.refrushData(AlbumActivity.this.list);
						}
						break;

				}
			}
		}
	}
}
