/*
 * Shows a swipeable preview of the PhotoMsg list passed in the launching Intent, opening at the
 * page given by imgPos, and lets the user save or share the photo on that page. Saving and sharing
 * both use the copy that ImageLoader keeps in its disk cache for the photo's imageUrl, looked up
 * again each time from viewpager.getCurrentItem(). The share button opens a bottom dialog whose
 * four platform icons and exit button send their clicks back to this activity's onClick. Each
 * share method builds platform-specific ShareParams with the cached file path and hands them to
 * ShareSDK with its own result listener.
 */
package com.zenmelia;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.adapter.ImagePreviewAdapter;
import com.base.BaseActivity;
import com.base.BaseApplication;
import com.db.bean.PhotoMsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoview.PhotoView;
import com.utils.MD5Util;
import com.utils.ScreenSwitch;
import com.utils.ToastUtils;
import com.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片详情界面
 */
public class ImagePreviewActivity  extends BaseActivity implements View.OnClickListener {
	/**
	 * Self-reference used as the Context for the adapter, toasts and screen switching; cleared in
	 * onDestroy.
	 */
	private ImagePreviewActivity context;
	private static final String TAG = ImagePreviewActivity.class.getSimpleName();
    private String imgPath;
    private PhotoView image;
    private Bitmap bm;
    /**
     * The last four are bound only when shareWindow inflates the dialog, so they stay null until
     * the share button is first tapped.
     */
    private ImageView tv_preview_share,tv_preview_download,iv_weichat,iv_qq,iv_pengyou,iv_weibo;
    
    private Button btn_exit;
    private ViewPager viewpager;
	/**
	 * Photos received under the "list" extra; the adapter and every save and share method index
	 * into it by the current page.
	 */
	private ArrayList<PhotoMsg> list;
	private ImagePreviewAdapter mImagePreviewAdapter;
	/**
	 * Starting page index; defaults to 0 when the extra is absent.
	 */
	private int imgPos;
	/**
	 * Replaced by a new Dialog on every shareWindow call, so btn_exit dismisses whichever dialog
	 * was created last.
	 */
	private Dialog shareDialog;
	private ImageView image_back;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		this.context = this;
		// Must run before initViewPager, which hands list to the adapter and jumps to imgPos.
		processIntent();
	    initView();
	    initViewPager();
	    ShareSDK.initSDK(this);
	}
	
    @SuppressWarnings("unchecked")
	private void processIntent() {
		list = (ArrayList<PhotoMsg>) getIntent().getSerializableExtra("list");
		imgPos = getIntent().getIntExtra("imgPos", 0);
	}
	private void initView(){
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
	    image = (PhotoView) findViewById(R.id.img_video);
	    tv_preview_share = (ImageView) findViewById(R.id.tv_preview_share);
	    tv_preview_download = (ImageView) findViewById(R.id.tv_preview_download);
	    viewpager = (ViewPager) findViewById(R.id.album_vp);
	    
	    tv_preview_share.setOnClickListener(this);
	    tv_preview_download.setOnClickListener(this);
	   
	}
	
	/**
	 * description:初始化照片数据
	 */
	private void initViewPager() {
		mImagePreviewAdapter = new ImagePreviewAdapter(context, list);
		viewpager.setAdapter(mImagePreviewAdapter);
		// Set after the adapter so the pager has pages to move to; ViewPager clamps an
		// out-of-range imgPos to the nearest valid page.
		viewpager.setCurrentItem(imgPos);
		
	}	
	
    /**
     * 分享窗口
     */
	private void shareWindow() {
		// 创建Dialog并设置样式主题
		shareDialog = new Dialog(this,R.style.dialogStyle);
		// 实例化布局文件
		View v = LayoutInflater.from(this).inflate(R.layout.activity_image_dialog_preview, null);
		// These views get this activity as their click listener below, so their clicks reach the
		// same onClick as the activity's own buttons.
		iv_weichat = (ImageView) v.findViewById(R.id.iv_weichat);
		
		iv_qq = (ImageView) v.findViewById(R.id.iv_qq);
		iv_pengyou = (ImageView) v.findViewById(R.id.iv_pengyou);
		iv_weibo = (ImageView) v.findViewById(R.id.iv_weibo);
		btn_exit = (Button) v.findViewById(R.id.btn_exit);
		// Called before setContentView on the dialog, because Android rejects window features once
		// content has been added.
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(v);
	    iv_weichat.setOnClickListener(this);
	    iv_qq.setOnClickListener(this);
	    iv_pengyou.setOnClickListener(this);
	    iv_weibo.setOnClickListener(this);
	    btn_exit.setOnClickListener(this);
	    
		Window window = shareDialog.getWindow();
		// A transparent background plus bottom gravity lets the inflated layout supply the look
		// and sit against the bottom edge of the screen.
		window.setBackgroundDrawable(new ColorDrawable(0));
	    window.setGravity(Gravity.BOTTOM);
		// 获取窗口管理者
		WindowManager m = getWindow().getWindowManager();
		// 获取当前屏幕的显示Display
		Display d = m.getDefaultDisplay();
		// 获取对话框当前参数值
		android.view.WindowManager.LayoutParams p = window.getAttributes();
		// Height follows the content while width is forced to the full display width, for example
		// 1080 px on a screen 1080 px wide.
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		window.setAttributes(p);
		shareDialog.show();

	}

	/**
	 * Copies the file ImageLoader already cached on disk for url to inPath. If that cache file
	 * does not exist, nothing is written and no message appears. An existing file at inPath is
	 * deleted and replaced. I/O errors are only printed, and both streams are closed.
	 */
	private void savePhoto(String url, String inPath) {
		File f = ImageLoader.getInstance().getDiskCache().get(url);
		File out = new File(inPath);
		if (!f.exists())
			return;
		try {
			if (out.exists()) {
				out.delete();
			}
			out.createNewFile();
			FileInputStream fis = new FileInputStream(f);
			FileOutputStream fos = null;
			// Both streams are closed even when reading or writing fails.
			try {
				fos = new FileOutputStream(out);

				// 512 KiB buffer (524288 bytes); each write uses len, so a final partial read is
				// written without padding.
				byte[] buf = new byte[1024 * 512];
				int len;
				while ((len = fis.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
			} finally {
				fis.close();
				if (fos != null) {
					fos.close();
				}
			}
			// Reached only after the whole copy finished; an IOException skips the toast and only
			// prints the stack trace.
			ToastUtils.showShort(context, "已保存至" + inPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onClick(View v) {
		// Handles ids from both the activity layout and the share dialog layout; other ids match
		// no case.
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		case R.id.iv_weichat:
			this.share_Wethat();
			break;
		case R.id.iv_pengyou:
			this.share_WechatMoments();
			break;
		case R.id.iv_qq:
			this.shareQQ();
			break;
		case R.id.iv_weibo:
			this.shardweibo();
			break;
		case R.id.btn_exit:
			shareDialog.dismiss();
			break;
		case R.id.tv_preview_download:
			save();
			break;
		case R.id.tv_preview_share:
			this.shareWindow();
			break;
		}
		// Runs after every case, so BaseActivity also sees each click.
		super.onClick(v);	
		}

	
	private void save() {
		try {
			int pos = viewpager.getCurrentItem();
			// Only an index inside the list is saved; any exception here, including from the list,
			// is caught and printed below.
			if (pos >= 0 && pos < list.size()) {
				String photoPath = BaseApplication.f_photo.getPath();
				MD5Util md5util = new MD5Util();
				// The file name is the MD5 of the image URL plus .png, so saving the same photo
				// again targets the same file, which savePhoto deletes and rewrites.
				photoPath = photoPath + "/"
						+ md5util.encode(list.get(pos).getImageUrl())
						+ ".png";
				savePhoto(list.get(pos).imageUrl, photoPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	private void shareQQ(){
		/** qq好友分享 */
		Platform platform_qqFriend = ShareSDK.getPlatform(this, QQ.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setShareType(4);
		// Nothing is shared when the current page is outside the list; the path handed over is the
		// ImageLoader disk-cache file for that page's imageUrl.
		if (viewpager.getCurrentItem() >= 0 && viewpager.getCurrentItem() < list.size()) {
			sp.setImagePath((ImageLoader.getInstance().getDiskCache()
					.get(list.get(viewpager.getCurrentItem()).imageUrl)).getPath());
			// Only errors reach the user as a toast; completion and cancel do nothing.
			platform_qqFriend.setPlatformActionListener(new PlatformActionListener() {
						@Override
					public void onError(Platform platform, int action, Throwable throwable) {
						Tools.ShowToast(ImagePreviewActivity.this
								, "qq分享失败");			
					}	
					@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> result) {	
					}
					@Override
				public void onCancel(Platform platform, int action) {		
					}
			});
			platform_qqFriend.share(sp);
		}

		
	}
	
	private void shardweibo(){
		 SinaWeibo.ShareParams weiboParams = new SinaWeibo.ShareParams();    
		    if (viewpager.getCurrentItem() >= 0 && viewpager.getCurrentItem() < list.size()) {
		    	weiboParams.setImagePath((ImageLoader.getInstance().getDiskCache()
			    	.get(list.get(viewpager.getCurrentItem()).imageUrl)).getPath()); 	
		    	// This platform is fetched without a Context argument, and its listener shows a
		    	// toast for all three outcomes.
		    	Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		    	weibo.setPlatformActionListener(new PlatformActionListener() {
						@Override
					public void onError(Platform platform, int action, Throwable throwable) {
						Tools.ShowToast(ImagePreviewActivity.this
								, "微博分享失败"+throwable+",,,,"+platform);			
					}	
					@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> result) {	
						Tools.ShowToast(ImagePreviewActivity.this
								, "微博分享成功");
					}
					@Override
				public void onCancel(Platform platform, int action) {
						Tools.ShowToast(ImagePreviewActivity.this
								, "取消微博分享"+platform+"..."+action);	
					}
		    		
		    	});
		    	weibo.share(weiboParams);	    
		    }
	}

	/**
	 * 发送给朋友
	 */
	private void share_Wethat() {
		Platform platform_wxFriend = ShareSDK
				.getPlatform(this, Wechat.NAME);
		Wechat.ShareParams sp = new Wechat.ShareParams();
        // Sent as an image share with a fixed title and text; the image path is set only when the
        // current page is in range.
        sp.setShareType(Platform.SHARE_IMAGE);
		sp.setTitle("我的分享");
		sp.setText("我用车机拍的照片");
		if (viewpager.getCurrentItem() >= 0 && viewpager.getCurrentItem() < list.size()) {
			sp.setImagePath((ImageLoader.getInstance().getDiskCache()
					.get(list.get(viewpager.getCurrentItem()).imageUrl))
					.getPath());
			// All three outcomes are only logged, with an empty tag.
			platform_wxFriend.setPlatformActionListener(new PlatformActionListener() {
						@Override
					public void onError(Platform platform, int action, Throwable throwable) {
						Log.e("", "" + platform.toString());
					}

					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> result) {
						Log.e("", "" + platform);
					}

					@Override
					public void onCancel(Platform platform, int action) {
						Log.e("", "" + platform);
					}
			});
			platform_wxFriend.share(sp);
		}
	}

	/**
	 * 分享到微信朋友圈
	 */
	private void share_WechatMoments() {

		Platform platform_WechatMoments = ShareSDK.getPlatform(this,
				WechatMoments.NAME);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();

	    // Image-only share with no title or text; the listener ignores every outcome.
	    sp.setShareType(Platform.SHARE_IMAGE);
		if (viewpager.getCurrentItem() >= 0 && viewpager.getCurrentItem() < list.size()) {
			sp.setImagePath((ImageLoader.getInstance().getDiskCache()
					.get(list.get(viewpager.getCurrentItem()).imageUrl))
					.getPath());
			
			platform_WechatMoments.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int action, Throwable throwable) {
					}
					@Override
					public void onComplete(Platform platform, int action,
							HashMap<String, Object> result) {
						
					}
					@Override
					public void onCancel(Platform platform, int action) {
					}
				});

			platform_WechatMoments.share(sp);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this screen from the application's activity list before dropping the
		// self-reference.
		BaseApplication.removeActivity(this);
		if (this.context != null) {
			context.finish();
			context = null;
		}
	}
	
}
