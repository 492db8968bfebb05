/*
 * Lets list rows be swiped left to reveal a menu behind them. Each row must be a ViewGroup whose
 * child 0 is the content and child 1 the menu; on a down the content is widened to the screen
 * width, and sliding is done by giving it a negative leftMargin. onInterceptTouchEvent records the
 * down point and takes over the gesture once it moves more than 4 dp, and onTouchEvent then drags
 * the content. On release the row snaps open or closed at half the menu width, and a touch on
 * another row closes the open one first.
 */
package com.solrira.alpha.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 侧滑菜单
 */
public class SideslipListView extends ListView {

	/**
	 * Row being dragged or left open; closeMenu acts on it, so it must have been set by a down
	 * first.
	 */
	private ViewGroup currentItemView;
	private int downX;
	private int downY;
	/**
	 * Layout params of the current row's content child, changed in place and reapplied after each
	 * change.
	 */
	private LinearLayout.LayoutParams contentParams;
	private int screenWidth;

	private boolean menuOpen;
	/**
	 * Taken from the menu child's declared layout width, not its measured width.
	 */
	private int menuWidth;

	/**
	 * INVALID_POSITION when the down lands outside every row; onTouchEvent then leaves the gesture
	 * to ListView.
	 */
	private int pressedPosition;

	/**
	 * Cleared once a drag has moved the content, so the release is not delivered as a click.
	 */
	private boolean canClick;

	public SideslipListView(Context context) {
		super(context);
		initScreenWidth(context);
	}

	public SideslipListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenWidth(context);
	}

	public SideslipListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenWidth(context);
	}

	/**
	 * Each constructor caches this width, which every row's content is later stretched to.
	 */
	private void initScreenWidth(Context context) {
		// 屏幕的宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	/***
	 * 拦截事件处理down事件
	 ***/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 标志
				canClick = true;
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// 点击到哪个位置
				pressedPosition = pointToPosition(downX, downY);
				if (pressedPosition != AdapterView.INVALID_POSITION) {
					if (menuOpen) {
						// 打开着的view和点击的view不是同一个
						ViewGroup touchedView = (ViewGroup) getChildAt(pressedPosition
								- getFirstVisiblePosition());
						// menuOpen is set only after a row was handled, so currentItemView is
						// non-null here.
						if (!currentItemView.equals(touchedView)) {
							closeMenu();
						}
					}
					currentItemView = (ViewGroup) getChildAt(pressedPosition
							- getFirstVisiblePosition());
					// 得到菜单的宽度
					menuWidth = currentItemView.getChildAt(1)
							.getLayoutParams().width;
					contentParams = (LinearLayout.LayoutParams) currentItemView
							.getChildAt(0).getLayoutParams();
					// Stretching the content to the full screen width pushes the menu past the
					// right edge until a margin slides it in.
					contentParams.width = screenWidth;
					currentItemView.getChildAt(0).setLayoutParams(contentParams);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				// Returning true takes the gesture from the child, e.g. 4 dp is 12 px at density
				// 3.0.
				if (Math.abs(moveX - downX) > dipToPx(4)
						|| Math.abs(moveY - downY) > dipToPx(4)) {
					return true;
				}
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture that starts outside any row leaves the current row and menu state unchanged.
		if (pressedPosition == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				if (menuOpen) {
					ViewGroup touchedView = (ViewGroup) getChildAt(pointToPosition(downX,
							downY) - getFirstVisiblePosition());
					if (!currentItemView.equals(touchedView)) {
						closeMenu();
					}
				}
				currentItemView = (ViewGroup) getChildAt(pointToPosition(downX,
						downY) - getFirstVisiblePosition());
				menuWidth = currentItemView.getChildAt(1)
						.getLayoutParams().width;
				contentParams = (LinearLayout.LayoutParams) currentItemView
						.getChildAt(0).getLayoutParams();
				contentParams.width = screenWidth;
				currentItemView.getChildAt(0).setLayoutParams(contentParams);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int moveX = (int) ev.getX();
				int moveY = (int) ev.getY();
				// A move counts as horizontal only if dx exceeds dy and dy stays under 20 px; any
				// other move scrolls the list.
				if (Math.abs(moveX - downX) > Math.abs(moveY - downY)
						&& Math.abs(moveY - downY) < 20) {
					if (!menuOpen && moveX < downX) {
						// Opening clamps the margin, e.g. with menuWidth 200 a 250 px drag left
						// gives -200.
						int leftMargin = moveX - downX;
						if (-leftMargin >= menuWidth) {
							leftMargin = -menuWidth;
						}
						contentParams.leftMargin = leftMargin;
						currentItemView.getChildAt(0).setLayoutParams(
								contentParams);
						canClick = false;
					} else if (menuOpen && moveX > downX) {
						int leftMargin = moveX - downX;
						if (moveX - downX >= menuWidth) {
							leftMargin = menuWidth;
						}
						// Closing from the open state, e.g. an 80 px drag right with menuWidth 200
						// gives a margin of -120.
						contentParams.leftMargin = leftMargin - menuWidth;
						currentItemView.getChildAt(0).setLayoutParams(
								contentParams);
						canClick = false;
					}
				} else {
					super.onTouchEvent(ev);
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				int leftMargin = -contentParams.leftMargin;
				// The row snaps open if it has been dragged past half the menu, e.g. with width
				// 200 a margin of -120 opens it and -60 closes it; a tap without any drag has
				// margin 0 and closes.
				if (leftMargin < menuWidth / 2) {
					closeMenu();
				} else {
					contentParams.leftMargin = -menuWidth;
					menuOpen = true;
					currentItemView.getChildAt(0)
							.setLayoutParams(contentParams);
				}
				// After a swipe the list gets a cancel instead, so the release is no item click.
				if (!canClick) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Converts dp to pixels using the current display density.
	 */
	public float dipToPx(int dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, getContext().getResources().getDisplayMetrics());
	}
	
	public void closeMenu() {
		contentParams.leftMargin = 0;
		currentItemView.getChildAt(0).setLayoutParams(contentParams);
		menuOpen = false;
	}

}
