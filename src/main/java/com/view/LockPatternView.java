/*
 * A drawing is held as an ordered list of cells plus a 3x3 lookup of the cells already used. The
 * two change only together, through addCellToPattern and resetPattern. Touch events go to
 * detectAndAddHit, which maps a point to a cell using the padding and the square size set in
 * onSizeChanged. onDraw reads the same list, lookup and display mode. Lifting the finger leaves
 * the pattern on screen, so the owner answers onPatternDetected with setDisplayMode and later
 * clearPattern.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture password grid. The finger links cells; cells passed over in between are added too.
 * The listener gets the start, every added cell and the finished pattern; the owner then shows it
 * as correct or wrong and clears it.
 */
public class LockPatternView extends View {

	public enum DisplayMode {
		/** The pattern drawn is correct (or still being drawn). */
		Correct,
		/** The pattern is shown for demonstration. */
		Animate,
		/** The pattern drawn is wrong. */
		Wrong
	}

	/** One cell of the grid, shared instances from of(row, column). */
	public static class Cell {
		/**
		 * The nine cells are made once, so of returns the same object for the same row and column,
		 * and cells can be compared by identity. Indices outside 0..2 throw
		 * ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = Color.WHITE;
	private static final int COLOR_CORRECT = 0xFF3FA9F5;
	private static final int COLOR_WRONG = 0xFFE53935;

	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Indexed as [row][column]. A true entry marks a cell already in mPattern and stops it being
	 * added twice.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private OnPatternListener mOnPatternListener;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	/**
	 * Set from the first hit until the finger lifts or the gesture is cancelled. While it is set,
	 * onDraw extends the path to mInProgressX and mInProgressY.
	 */
	private boolean mPatternInProgress = false;
	private boolean mTactileFeedbackEnabled = true;
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	private float mSquareWidth;
	private float mSquareHeight;
	private float mDensity;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		resetPattern();
	}

	/**
	 * Leaves mPatternInProgress alone and calls no listener; callers that need either do it
	 * themselves.
	 */
	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Square: the smaller of the given sizes, 300dp when nothing limits it.
		int defaultSize = (int) (300 * mDensity);
		// An exact width of 1080 with an AT_MOST height of 1500 gives 1080x1080. Both specs
		// UNSPECIFIED at density 3 give 900x900.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? defaultSize
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? defaultSize
				: MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A 900 px view with 30 px padding on each side gets squares 280 px wide.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	/** The cell whose hit circle (70% of the square) holds the point, or -1. */
	private int getRowHit(float y) {
		// Only the middle 70% of each square counts. With 100 px squares and no padding, row 0
		// spans 15..85, so y = 90 falls in the gap and returns -1, which lets the finger pass
		// between cells.
		float hitSize = mSquareHeight * 0.7f;
		for (int i = 0; i < 3; i++) {
			float hitTop = getPaddingTop() + i * mSquareHeight + (mSquareHeight - hitSize) / 2f;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	private int getColumnHit(float x) {
		float hitSize = mSquareWidth * 0.7f;
		for (int i = 0; i < 3; i++) {
			float hitLeft = getPaddingLeft() + i * mSquareWidth + (mSquareWidth - hitSize) / 2f;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Adds the cell under the point, if it is new. A cell skipped between the last cell and this
	 * one (same row, column or diagonal, two steps apart) is added first.
	 */
	private Cell detectAndAddHit(float x, float y) {
		int row = getRowHit(y);
		int column = getColumnHit(x);
		// Points off the grid and cells already used return null, which callers read as no new
		// cell.
		if (row < 0 || column < 0 || mPatternDrawLookup[row][column]) {
			return null;
		}
		Cell cell = Cell.of(row, column);
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = row - last.row;
			int dColumn = column - last.column;
			int fillInRow = last.row;
			int fillInColumn = last.column;
			// A cell is filled in only for a jump of two steps along a row, a column or a
			// diagonal. A move such as (0,0) to (2,1) has a step of 1 on the other axis and fills
			// in nothing.
			if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
				fillInRow = last.row + (dRow > 0 ? 1 : -1);
			}
			if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
				fillInColumn = last.column + (dColumn > 0 ? 1 : -1);
			}
			// For example, last (0,0) and new (0,2) give dRow 0 and dColumn 2, so (0,1) is added
			// before (0,2); last (0,0) and new (2,2) add (1,1). A middle cell already used is not
			// added again.
			if ((fillInRow != last.row || fillInColumn != last.column)
					&& !mPatternDrawLookup[fillInRow][fillInColumn]) {
				addCellToPattern(Cell.of(fillInRow, fillInColumn));
			}
		}
		addCellToPattern(cell);
		if (mTactileFeedbackEnabled) {
			// The flags make it vibrate even when haptic feedback is turned off for the view or in
			// system settings, so setTactileFeedbackEnabled is the only switch.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		return cell;
	}

	private void addCellToPattern(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// The listener gets the view's own list, not a copy, so the list it holds changes with
			// later adds and resets.
			mOnPatternListener.onPatternCellAdded(mPattern);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts from an empty grid, even while the previous pattern is still
			// shown as wrong.
			resetPattern();
			if (detectAndAddHit(x, y) != null) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			} else if (mPatternInProgress) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Batched historical points are checked first and in order, so a fast swipe still
			// picks up a cell crossed between two reported positions.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addHitWhileMoving(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addHitWhileMoving(x, y);
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// A lift with no cells reports nothing. Otherwise the pattern stays drawn without the
			// line to the finger, because mPatternInProgress is now false.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(mPattern);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPatternInProgress) {
				mPatternInProgress = false;
				resetPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void addHitWhileMoving(float x, float y) {
		boolean wasEmpty = mPattern.isEmpty();
		// A drawing that began off the grid starts on the first cell a MOVE reaches, with the same
		// onPatternStart call as a direct hit.
		if (detectAndAddHit(x, y) != null && wasEmpty) {
			mPatternInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int patternColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		// With 280 px squares the ring radius is 98 px, the filled dot 32.7 px and the path stroke
		// 24.5 px.
		float radius = Math.min(mSquareWidth, mSquareHeight) * 0.35f;

		// Circles: a ring for each cell, filled with a dot when the cell is in the pattern.
		mPaint.setStrokeWidth(2 * mDensity);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = getCenterXForColumn(j);
				float cy = getCenterYForRow(i);
				boolean drawn = mPatternDrawLookup[i][j];
				// The style is reset for every cell because the dot of the previous used cell
				// leaves the shared paint in FILL.
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(drawn ? patternColor : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, radius, mPaint);
				if (drawn) {
					mPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius / 3f, mPaint);
				}
			}
		}

		// The path through the cells, and on to the finger while drawing.
		if (!mPattern.isEmpty()) {
			mPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				float cx = getCenterXForColumn(cell.column);
				float cy = getCenterYForRow(cell.row);
				if (i == 0) {
					mPath.moveTo(cx, cy);
				} else {
					mPath.lineTo(cx, cy);
				}
			}
			if (mPatternInProgress) {
				mPath.lineTo(mInProgressX, mInProgressY);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(patternColor);
			mPaint.setStrokeWidth(radius / 4f);
			canvas.drawPath(mPath, mPaint);
		}
	}
}
