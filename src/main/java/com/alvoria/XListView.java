/*
 * Pull distances are kept as layout sizes: the header's visible part is the height of
 * mHeaderContainer, and the footer's stretch is the bottom margin of mFooterContent. Touch moves
 * change these sizes, and a Scroller polled in computeScroll animates them back, with mScrollBack
 * recording which one it drives. Header and footer text follow three states: normal, ready and
 * loading. mPullRefreshing and mPullLoading stay true from start until stopRefresh or
 * stopLoadMore.
 */
package com.alvoria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.utils.UtilSharedPreference;
import com.zenmelia.R;

import java.util.Date;

/**
 * ListView with a pull-down refresh header and a load-more footer. Pulling the header past its
 * height and releasing calls onRefresh; pulling the footer up (or tapping it) calls onLoadMore.
 * With auto load on, stopping the scroll at the last row also calls onLoadMore; both need pull
 * load to be enabled. The owner ends either state with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * States shared by header and footer: idle, pulled far enough to trigger on release, and
	 * waiting for the owner to stop.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Values of mScrollBack that tell computeScroll whether the running animation drives the
	 * header height or the footer margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** Pull distance in px past which the footer loads more on release. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** The header and footer follow the finger at this fraction of its move. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event. -1 means no gesture is being tracked, and release sets it
	 * back to -1.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// header
	private View mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	/**
	 * Full height of the header content. Release starts a refresh only past this height, and the
	 * header is held at this height while refreshing.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	/**
	 * Context whose class name keys the saved refresh time; while it is null, no time is shown.
	 */
	private Context mTimeContext;

	// footer
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ImageView mFooterArrow;
	private View mFooterProgress;
	private boolean mFooterAdded = false;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mEnableAutoLoad = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * Shared by all constructors. The header wrapper starts with a zero-height container, so the
	 * header is hidden until pulled. The footer is only inflated here; setAdapter adds it to the
	 * list.
	 */
	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The header's visible height is the height of mHeaderContainer inside a wrapper.
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.vw_header, header, false);
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.header_hint_text);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.header_hint_time);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.header_progressbar);
		// Read from the layout params rather than measured, since nothing has been measured during
		// construction.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(header, null, false);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		mFooterView = inflater.inflate(R.layout.vw_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.rela_progress);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterArrow = (ImageView) mFooterView.findViewById(R.id.footer_arrow);
		mFooterProgress = mFooterView.findViewById(R.id.progressBar);
		setPullLoadEnable(mEnablePullLoad);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so that it is the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Enabling also clears mPullLoading, so a load cut off by disabling does not block the next
	 * one. Disabling hides the footer content and drops its click, but the footer row stays in the
	 * list.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
		}
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	/** Shows the time since the last refresh saved under the context's class name. */
	public void setRefreshTime(Context context) {
		mTimeContext = context;
		showRefreshTime();
	}

	private void showRefreshTime() {
		if (mTimeContext == null) {
			return;
		}
		// A stored value of 0 or less shows empty text.
		long time = UtilSharedPreference.getLongValue(mTimeContext, mTimeContext.getClass().getName());
		mHeaderTimeView.setText(time > 0 ? Tool.getTimePassed(new Date(time)) : "");
	}

	/**
	 * Does nothing unless a refresh is running. The flag is cleared first so that
	 * resetHeaderHeight scrolls the header to 0 rather than holding it at full height.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			setHeaderState(STATE_NORMAL);
		}
	}

	/**
	 * Only the footer state changes here; its margin was already scrolled back on release.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderState(int state) {
		// Returning early on an unchanged state stops the arrow animation from restarting on every
		// move event.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.header_hint_refresh_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintView.setText(R.string.header_hint_refresh_ready);
			} else {
				mHeaderArrow.clearAnimation();
				// The arrow rotates back only when leaving READY; coming from LOADING, it just
				// reappears in its normal position.
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDownAnim);
				}
				mHeaderHintView.setText(R.string.header_hint_refresh_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterArrow.setVisibility(View.GONE);
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.header_hint_refresh_loading);
		} else {
			mFooterArrow.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHintView.setText(state == STATE_READY ? R.string.footer_hint_load_ready
					: R.string.footer_hint_load_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so pushing the header up past hidden stops there; the
		// footer margin is clamped the same way.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The time text is refreshed when the header starts to open from hidden, not on every
		// move.
		if (getHeaderVisibleHeight() == 0) {
			showRefreshTime();
		}
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// During a refresh the header stays in LOADING; otherwise crossing mHeaderHeight switches
		// it between READY and NORMAL.
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	/** Scrolls the header back to hidden, or to its full height while refreshing. */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// While refreshing, a header at or below full height is left as it is. An over-pull
		// scrolls back to full height: with a full height of 60 and a pull to 100, the scroll runs
		// from 100 by -40.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		// The Scroller only computes values, and computeScroll applies them as a height on each
		// redraw; invalidate starts the first redraw.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		// With a margin of 30 and a 25 px pull the result is 55, above PULL_LOAD_MORE_DELTA, so
		// the footer shows READY.
		if (!mPullLoading) {
			setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * There is no guard on mPullRefreshing here because its only caller, the release branch,
	 * checks it first.
	 */
	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down was seen since the last release, the current event becomes the starting
		// point, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move while the first row is visible and either the header is
			// open or the finger moves down, so moving up with the header open shrinks it. The
			// footer branch mirrors this at the last row, with the sign flipped so pulling up
			// grows the margin.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// A 90 px move down adds 90 / 1.8 = 50 px of header height.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Released or cancelled.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if the header was pulled past full height. It starts
				// before resetHeaderHeight, so the set flag makes the header settle at full height
				// instead of closing.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The list still receives every event, so normal scrolling and item clicks work alongside
		// the pulls.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame applies its current value and requests another
		// redraw until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last row is the footer once setAdapter has added it, so this fires when scrolling
		// stops with the footer in view; startLoadMore ignores it while a load is running.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mEnableAutoLoad && mEnablePullLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Only scroll-state changes are used; this callback is required by OnScrollListener.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
