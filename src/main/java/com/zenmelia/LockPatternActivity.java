/*
 * Unlocks the app with a drawn gesture, counting wrong attempts and blocking input for three
 * minutes after too many. The wrong-attempt count and the moment of lockout are kept in shared
 * preferences, so a lockout survives the screen being recreated: onCreate compares the stored time
 * with now and resumes the countdown for the seconds that remain. A pattern of at least four cells
 * is checked by LockPatternUtils; success resets the count and closes the screen, and failure goes
 * to checkErrorTimes. The countdown is a Runnable reposted every second on a Handler and removed
 * in onDestroy.
 */
package com.zenmelia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.base.BaseApplication;
import com.base.Constants;
import com.utils.ScreenSwitch;
import com.utils.Tools;
import com.utils.UtilSharedPreference;
import com.view.LockPatternUtils;
import com.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Title: LockPatternActivity
 * <p>
 * Description:主界面解锁
 */

public class LockPatternActivity extends BaseActivity {
	private LockPatternActivity  context;
	private LockPatternView mLockPatternView;
	private ImageView image_back,lock_view;
	private TextView tv_msg,tv_forget,tv_title;
	
    /**
     * Current countdown tick; timeOut and onDestroy remove it before replacing or dropping it, and
     * its run method checks this field, so a dropped tick stops.
     */
    private Runnable runnableTimeOut;
	/**
	 * Posted one second after each result so the Correct or Wrong colouring shows briefly before
	 * the grid is cleared.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			// Clear the pattern.
			mLockPatternView.clearPattern();
		}
	};
	private List<LockPatternView.Cell> patternCells = new ArrayList<LockPatternView.Cell>();
	private LockPatternUtils lock;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern);
		context = this;
		lock = new LockPatternUtils(context);
		initView();
		long errortime = UtilSharedPreference.getLongValue(context, Constants.getLockErrorTimeOut());
		long now = System.currentTimeMillis();
		// time is still its initial 180 here because field initializers run before onCreate.
		// Example: a lockout stored 60 s ago gives (errortime + 180000 - now) / 1000 = 120 seconds
		// left. A stored 0 means no lockout and gives a difference far above 180000, so the
		// overlay stays hidden.
		if(now - errortime < time*1000){
			lock_view.setVisibility(View.VISIBLE);
			time = (errortime+time*1000-now)/1000;
			timeOut();
		}else{
			lock_view.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Seconds left in the lockout; shared by onCreate, the countdown and checkErrorTimes.
	 */
	private long time=180;  
    private Handler handler = new Handler (); 
    private void timeOut(){
	   // Cancels a running countdown first so two ticks never decrement time together.
	   if(this.runnableTimeOut != null && handler != null){
		   handler.removeCallbacks(this.runnableTimeOut);
		   this.runnableTimeOut = null;
	   }
	   runnableTimeOut = new Runnable() {
		@Override
		public void run() {
			if(LockPatternActivity.this.runnableTimeOut != null && handler != null) {
				 // At zero the stored lockout time is reset to 0, so a later onCreate does not
				 // resume the countdown.
				 if (time  <= 0) {
	                      handler.removeCallbacks(runnableTimeOut);
	                      tv_msg.setTextColor(Color.WHITE);
	                      tv_msg.setText("请输入手势!");
	                	  UtilSharedPreference.saveLong(context, Constants.getLockErrorTimeOut(),0);
				    	  lock_view.setVisibility(View.GONE);
	                      LockPatternActivity.this.runnableTimeOut = null;
				 }else{
					    // Decremented before display, so a fresh 180 shows 179 on the first tick,
					    // which runs at once through the zero delay below.
					    time  --;
					    tv_msg.setTextColor(Color.RED);
						tv_msg.setText("账号锁定，请于" + time  + "秒之后再试!");
						lock_view.setVisibility(View.VISIBLE);
	                    handler.postDelayed(this, 1000);
				 }
			}
			
		}
	};
	handler.postDelayed(runnableTimeOut, 0);
   }
	
	private void initView(){
		lock_view = (ImageView) findViewById(R.id.lock_view);
		lock_view.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		mLockPatternView = (LockPatternView) findViewById(R.id.lock);	
		mLockPatternView.setOnPatternListener(onPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
	
	}

	
	private List<LockPatternView.Cell> lastPattern = new ArrayList<LockPatternView.Cell>();
	private LockPatternView.OnPatternListener onPatternListener = new LockPatternView.OnPatternListener() {
		@Override
		public void onPatternStart() {
			
		}

		@Override
		public void onPatternCleared() {
				Toast.makeText(context, "onPatternCleared",
						Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {		
				// Fewer than four cells is rejected without counting as a wrong attempt.
				if (pattern.size() < 4) {
					Toast.makeText(context, "最少需要4个点",
							Toast.LENGTH_LONG).show();
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				    mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
				}else if (lock.checkPattern(pattern)){
					    // A match clears the stored wrong-attempt count before the screen closes.
					    BaseApplication.isAppOnForeground = true;
						UtilSharedPreference.saveInt(context, Constants.getLockErrorTimes(), 0);
						Toast.makeText(context, "解锁成功",
								Toast.LENGTH_LONG).show();
						mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
						mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
						ScreenSwitch.finishNormal(context);
				} else {
					mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
					checkErrorTimes();
				}
			}
		}

	};
	/**
	 * 错误验证
	 */
	private void checkErrorTimes(){
		int times = UtilSharedPreference.getIntValue(context, Constants.getLockErrorTimes());
		// Worked through: stored counts 0, 1, 2 and 3 become 1 to 4 and show 4, 3, 2 and 1 tries
		// left. The fifth wrong pattern reads 4, resets the count, stores the lockout time and
		// restarts the countdown.
		if(times >= 4){
				UtilSharedPreference.saveInt(context, Constants.getLockErrorTimes(), 0);
				Tools.ShowToastTemporary(context, "验证错误,3分钟之内不能操作");
				UtilSharedPreference.saveLong(context, Constants.getLockErrorTimeOut(), System.currentTimeMillis());
				// 重新开始3分钟倒计时
				time = 180;
				timeOut();
		}else{
			times ++;
			tv_msg.setTextColor(Color.RED);
			tv_msg.setText("密码错误，还可以输入"+(5-times)+"次");
			tv_msg.clearAnimation();
			tv_msg.setAnimation(Tools.shakeAnimation(5));
			UtilSharedPreference.saveInt(context, Constants.getLockErrorTimes(), times);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			ScreenSwitch.finishNormal(context);
			break;
		// 忘记手势密码
		case R.id.tv_forget:
			ScreenSwitch.startActivity(context, ForgetGestureActivity.class, null);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {//忘记页面返回
		// finishCode from the forget-gesture screen closes this screen as well.
		case CheckLockPatternActivity.finishCode :
			ScreenSwitch.finishNormal(context);
			break;
		}
	}


   /**
    * Set by the first Back press and cleared 2 seconds later on the Timer's thread; a second press
    * within that window exits.
    */
   private boolean isQuit;
   @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 boolean flag = true;
	 if(KeyEvent.KEYCODE_BACK == keyCode){
  	  if(!isQuit){
  		   isQuit = true;
 		   Toast.makeText(getBaseContext(), "再按一次返回桌面", Toast.LENGTH_SHORT).show();
 		   TimerTask task = new TimerTask() {
  			
 			@Override
 			public void run() {
 	         isQuit = false;
 			}
 		};
 		new Timer().schedule(task, 2000);
  	   }else{
  		   // Finishes this and every tracked activity, then ends the process.
  		   ScreenSwitch.finishNormal(context);
  		   BaseApplication.getInstance().finishAll();
		   System.exit(1); 
  	   }
	 }else{
	   // Other keys keep the default handling.
	   flag = super.onKeyDown(keyCode, event);
	 } 
	 return flag;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no tick runs against a destroyed screen.
		if(this.runnableTimeOut != null && handler != null){
			handler.removeCallbacks(runnableTimeOut);
			runnableTimeOut = null;
		}
		if (this.context != null) {
			context.finish();
			context = null;
		}
	}

}
