/*
 * setAdapter wraps the given adapter in MenuAdapter, which puts each row view into a MenuLayout
 * holding the menu that mMenuCreator fills once per row. Both touch hooks call swipe first. It
 * tracks down, drag and release, and slides the touched row's offset between 0 and its menu width.
 * mOpenView records the one open row; a down on another row, a rebind in getView or a click on an
 * item that doesn't keep it open closes it. The creator must be set before rows are built, since
 * rows built without it have no menu and never swipe.
 */
package com.pelrotia.common.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows, swiped to the left, show the menu the SwipeMenuCreator builds; a tap
 * on a menu item goes to the OnMenuItemClickListener with the row's adapter position. Only one
 * row is open at a time.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * position is the row's adapter position, index the item's place in the menu counted from 0.
	 */
	public interface OnMenuItemClickListener {
		/** @return true keeps the menu open, false closes it */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * The system touch slop in pixels; a shorter horizontal drag never starts a swipe.
	 */
	private final int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * The row's offset at the down event, so dragging an open row continues from its open
	 * position.
	 */
	private int mStartOffset;
	private boolean mSwiping;
	private MenuLayout mTouchView, mOpenView;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Rows of the old adapter no longer apply, so no row counts as open; a null adapter is
		// passed on unwrapped.
		mOpenView = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a swipe starts, returning true here takes the gesture away from the row's children.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** Follows a horizontal drag on a row; true while the drag belongs to the row's menu. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				// pointToPosition gives -1 off any row and getChildAt returns null for an
				// out-of-range index, so mTouchView becomes null; e.g. first visible 10, touched
				// 12 gives child 2.
				View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
				mTouchView = row instanceof MenuLayout ? (MenuLayout) row : null;
				// Touching any other row, or no row, closes the open one at once.
				if (mOpenView != null && mOpenView != mTouchView) {
					mOpenView.setOffset(0);
					mOpenView = null;
				}
				mStartOffset = mTouchView == null ? 0 : mTouchView.mOffset;
				// A down always returns false, so the list still handles taps and scrolling.
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// A swipe starts only on a row with a non-empty menu, once the horizontal move
				// beats both the slop and the vertical move; e.g. dx -20, dy 5, slop 8 starts one.
				if (!mSwiping && mTouchView != null && mTouchView.menuWidth() > 0
						&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					// Keeps parent views from taking the gesture, and the synthetic CANCEL makes
					// the ListView drop its own press and scroll tracking.
					getParent().requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					// A leftward drag (negative dx) raises the offset: start 0 and dx -60 give 60,
					// which setOffset clamps to the menu width.
					mTouchView.setOffset((int) (mStartOffset - dx));
				}
				return mSwiping;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!mSwiping) {
					return false;
				}
				mSwiping = false;
				// Snaps open past half the menu: with width 200, offset 101 opens to 200 and
				// offset 100 closes to 0.
				boolean open = mTouchView.mOffset > mTouchView.menuWidth() / 2;
				mTouchView.setOffset(open ? mTouchView.menuWidth() : 0);
				mOpenView = open ? mTouchView : null;
				return true;
		}
		return false;
	}

	/** A row: the adapter's view, and the menu laid out past its right edge. */
	private class MenuLayout extends ViewGroup {
		final View mContent;
		final SwipeMenu mMenu = new SwipeMenu();
		final LinearLayout mMenuView;
		/**
		 * Set on every getView, so clicks report the row's current adapter position.
		 */
		int mPosition;
		/**
		 * How far the row is slid left, from 0 (closed) to menuWidth (open).
		 */
		int mOffset;

		MenuLayout(View content) {
			super(content.getContext());
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mContent = content;
			addView(content);
			// The creator fills this row's own SwipeMenu, so rows don't share item lists.
			if (mMenuCreator != null) {
				mMenuCreator.create(mMenu);
			}
			mMenuView = new LinearLayout(getContext());
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				SwipeMenuItem item = mMenu.getMenuItems().get(i);
				TextView itemView = new TextView(getContext());
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackground(item.background);
				itemView.setText(item.title);
				itemView.setTextColor(item.titleColor);
				if (item.titleSize > 0) {
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				}
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener, keep is false and the row closes.
						boolean keep = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						if (!keep) {
							setOffset(0);
							if (mOpenView == MenuLayout.this) {
								mOpenView = null;
							}
						}
					}
				});
				// Each button is the item's pixel width wide and fills the row height.
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
		}

		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.width;
			}
			return width;
		}

		void setOffset(int offset) {
			// Clamped to 0..menuWidth; the children are laid out again right away only once the
			// row has a width, otherwise the next layout pass uses the new offset.
			mOffset = Math.max(0, Math.min(offset, menuWidth()));
			if (getWidth() > 0) {
				onLayout(false, getLeft(), getTop(), getRight(), getBottom());
				invalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
			// The row takes its width from the spec and its height from the content, and the menu
			// is measured at exactly its total width and that height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mContent.getMeasuredHeight());
			mMenuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			// Content shifts left by the offset and the menu follows it from the right edge: width
			// 1080 and offset 200 put the content at -200..880 and the menu at 880..1080.
			mContent.layout(-mOffset, 0, width - mOffset, mContent.getMeasuredHeight());
			mMenuView.layout(width - mOffset, 0, width - mOffset + menuWidth(), mContent.getMeasuredHeight());
		}
	}

	/** Wraps each of the adapter's views in a MenuLayout, reusing the rows it is handed back. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout row = convertView instanceof MenuLayout ? (MenuLayout) convertView : null;
			// The recycled row's content is offered for reuse; if the wrapped adapter returns a
			// different view, a new MenuLayout is built around it.
			View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
			if (row == null || content != row.mContent) {
				row = new MenuLayout(content);
			} else {
				// A reused row always starts closed.
				row.setOffset(0);
			}
			// This row now shows a different position, so it no longer counts as the open row.
			if (mOpenView == row) {
				mOpenView = null;
			}
			row.mPosition = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so the ListView recycles rows only among views of the same
			// type.
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
