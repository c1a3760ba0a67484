/*
 * A lazily created singleton that builds dialogs from the app's layouts: an error alert, progress
 * dialogs, and custom dialogs whose buttons forward clicks to one shared OnDialogClickListener.
 * Callers register that listener with setDialogLinstener before a button is tapped. Because the
 * handlers read the field at click time, the listener set most recently receives clicks from every
 * dialog this instance built, including older ones still on screen. Every method except showAlert
 * returns its dialog unshown, so the caller must call show().
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmelia.R;

import java.util.List;

public class MyDialog {
	/**
	 * The shared instance, created on the first getInstance call.
	 */
	private static MyDialog dialog;

	/**
	 * Read when a button is clicked, not when the dialog is built, so replacing it redirects
	 * clicks from dialogs that already exist.
	 */
	private OnDialogClickListener linstener;

	public static MyDialog getInstance() {
		if (null == dialog) {
			dialog = new MyDialog();
		}
		return dialog;
	}

	/**
	 * If the context is an Activity that is finishing, nothing is shown and null is returned, so
	 * no window is opened on a closing screen. The alert cannot be cancelled, so only its single
	 * button, which has no listener and just dismisses, closes it.
	 */
	public AlertDialog showAlert(Context context, String msg) {
		AlertDialog ad = null;
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);
			builder.setTitle("错误详情").setMessage(msg)
					.setNegativeButton("知道了", null);
			// The dialog returned is the one shown.
			ad = builder.show();
		}
		return ad;
	}

	// 可以设置显示的内容，也可以什么都不设置
	public ProgressDialog getProgressDialog(Context context, String title,
			String message) {
		// A null title or message leaves that part unset. Outside touches do not cancel this
		// dialog, but the back key is not blocked here.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		if (title != null) {
			progressDialog.setTitle(title);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}

	/** 只设置标题 */
	public ProgressDialog setTitleProgressDialog(Context context, String title) {
		return getProgressDialog(context, title, null);
	}

	/** 只设置内容 */
	public Dialog setMessageProgressDialog(Context context, String message) {
		// Uses the no_title style with the dialog layout and puts the message into tv_message.
		// Touches outside the dialog do not dismiss it.
		Dialog dialog = new Dialog(context, R.style.no_title);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog,
				null);
		TextView message_v = (TextView) dialogView.findViewById(R.id.tv_message);
		message_v.setText(message);
		
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 只设置内容  视频*/
	public Dialog setMessageProgressVideoDialog(Context context, String message) {
		// Same as the plain message dialog, but uses the video layout and spins progress_ico. Here
		// an outside touch does cancel the dialog.
		Dialog dialog = new Dialog(context, R.style.no_title);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_video,
				null);
		TextView message_v = (TextView) dialogView.findViewById(R.id.tv_message);
		message_v.setText(message);
		
		
		Animation rotate = AnimationUtils.loadAnimation(context,R.anim.rotate);
		LinearInterpolator lir = new LinearInterpolator();
		// The LinearInterpolator gives the rotation a constant speed instead of the default
		// easing.
		rotate.setInterpolator(lir);
		dialogView.findViewById(R.id.progress_ico).startAnimation(rotate);
		
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/** 登录 对话框 */
	public Dialog showLoginDialg(Context context, String title, String left,
			String right) {
		Dialog dialog = new Dialog(context, R.style.no_title);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_login, null);
		// Views are looked up through dialog.findViewById, which works only after setContentView,
		// so that call has to come first.
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialog_title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		TextView dialog_left = (TextView) dialog.findViewById(R.id.dialog_left);
		TextView dialog_right = (TextView) dialog
				.findViewById(R.id.dialog_right);
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.linear_msg);
		TextView view = (TextView) dialog.findViewById(R.id.tv_msg);
		dialog_title.setText(title);
		dialog_left.setText(left);
		dialog_right.setText(right);
		// The left view calls onLeftClickListener and the right view calls onRightClickListener,
		// both with the clicked view.
		dialog_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onLeftClickListener(v);
			}
		});
		dialog_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onRightClickListener(v);
			}
		});
		return dialog;
	}

	/** 升级 通用 对话框 */
	public Dialog showDialgTwo(Context context, String title, String left,
			String right, int color, int bacground, int leftbacground,
			int rightbacground) {
		Dialog dialog = new Dialog(context, R.style.no_title);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_two, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout linear = (LinearLayout) dialog.findViewById(R.id.linear);
		// A background of 0 keeps the layout's own background. color is applied as a color value,
		// not a resource id.
		if (bacground != 0) {
			linear.setBackgroundResource(bacground);
		}

		TextView dialog_title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		dialog_title.setTextColor(color);

		TextView dialog_left = (TextView) dialog.findViewById(R.id.dialog_left);
		TextView dialog_right = (TextView) dialog
				.findViewById(R.id.dialog_right);
		LinearLayout layout = (LinearLayout) dialog
				.findViewById(R.id.linear_msg);
		TextView view = (TextView) dialog.findViewById(R.id.tv_msg);
		dialog_title.setText(title);
		dialog_left.setText(left);
		// The button backgrounds are applied without a zero check; per setBackgroundResource,
		// passing 0 removes the background.
		dialog_left.setBackgroundResource(leftbacground);

		dialog_right.setText(right);
		dialog_right.setBackgroundResource(rightbacground);
		dialog_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onLeftClickListener(v);
			}
		});
		dialog_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onRightClickListener(v);
			}
		});
		return dialog;
	}

	/** 单个确定 dialog */
	public Dialog showDialgSingle(Context context, String title) {
		Dialog dialog = new Dialog(context, R.style.no_title);
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_single, null);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		TextView dialog_title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		TextView dialog_ok = (TextView) dialog.findViewById(R.id.dialog_ok);
		dialog_title.setText(title);
		// The only button reports through onLeftClickListener, so this dialog never calls
		// onRightClickListener.
		dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onLeftClickListener(v);
			}
		});
		return dialog;
	}

	public void setDialogLinstener(OnDialogClickListener linstener) {
		this.linstener = linstener;
	}

	/**
	 * The callback shared by the login, two-button and single-button dialogs; each method receives
	 * the view that was tapped.
	 */
	public interface OnDialogClickListener {
		public void onLeftClickListener(View v);

		public void onRightClickListener(View v);
	}
	
	/**
	 * 显示 门窗控制 对话框
	 * @param context 上下文
	 * @param listMsg 需要显示的条目
	 */
	public Dialog getControlDoorWindowDialog(Context context, final  List<String> listMsg) {
		// Declared final so the cancel handler can dismiss it.
		final Dialog dialog = new Dialog(context, R.style.no_title);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_control_door_window, null);
		LinearLayout linear_add = (LinearLayout) dialogView.findViewById(R.id.linear_add);
		ScrollView scrollView = (ScrollView) dialogView.findViewById(R.id.scrollView);
		if (listMsg.size() > 5) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, Tools.dp2px(context, 160.0F));
			scrollView.setLayoutParams(params);
		}else{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollView.setLayoutParams(params);
		}
		Button btn_cacel = (Button) dialogView.findViewById(R.id.btn_cacel);
		for (String msg : listMsg) {
			View view = LayoutInflater.from(context).inflate(R.layout.text,	null);
			
			TextView tv = (TextView) view.findViewById(R.id.tv_video);
			tv.setText(msg);
			linear_add.addView(view);
		}
		btn_cacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
