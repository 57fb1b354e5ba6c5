/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * Maven repository serves: written here from the app's calls. A vertical layout of a header
 * label, the refreshable view and a footer label; a drag past the start or end of the view,
 * released beyond a threshold, calls the OnRefreshListener2 until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2f;

	private final T mRefreshableView;
	private final TextView mHeader, mFooter;
	private final int mTouchSlop, mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private float mInitialY, mLastX, mLastY;
	/** The label being pulled out while dragging, or shown while refreshing; null when idle. */
	private TextView mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (48 * context.getResources().getDisplayMetrics().density);
		mHeader = createLabel(context);
		mFooter = createLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		// it was built from this view's attributes: it keeps neither the id nor the visibility
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Hides the label and lets the view be pulled again. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		if (mPulling != null) {
			setLabelHeight(mPulling, 0);
			mPulling = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = mLastY = ev.getY();
				mLastX = ev.getX();
				mPulling = null;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mLastY;
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mLastX)) {
					if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
						mPulling = mHeader;
					} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
						mPulling = mFooter;
					}
					mInitialY = ev.getY();
				}
				break;
		}
		return mPulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mPulling == null) {
			return false;
		}
		int distance = (int) (Math.abs(ev.getY() - mInitialY) / FRICTION);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mPulling.setText(distance >= mThreshold ? "Release to refresh" : "Pull to refresh");
				setLabelHeight(mPulling, distance);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (distance >= mThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					mPulling.setText("Loading…");
					setLabelHeight(mPulling, mThreshold);
					if (mOnRefreshListener != null) {
						if (mPulling == mHeader) {
							mOnRefreshListener.onPullDownToRefresh(this);
						} else {
							mOnRefreshListener.onPullUpToRefresh(this);
						}
					}
				} else {
					onRefreshComplete();
				}
				return true;
		}
		return true;
	}

	private void setLabelHeight(TextView label, int height) {
		label.getLayoutParams().height = height;
		label.requestLayout();
	}
}
