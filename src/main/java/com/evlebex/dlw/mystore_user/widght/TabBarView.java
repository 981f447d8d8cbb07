/*
 * Shows a horizontal row of equal-width items built from a TabBarAdapter and keeps at most one of
 * them selected, with 1000 meaning nothing is selected. Selecting an item asks the adapter to draw
 * it in its on state and the old item in its off state, then tells the OnItemSelectedListener
 * unless the caller asks for no response. Clicks and focus changes on items both go through
 * selectItem. The key last passed to listenTVEvent decides how a focus change is handled. Touches
 * that reach the bar itself are consumed.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签栏控件
 * 
 */

public class TabBarView extends LinearLayout {
	
	// tab bar adpter
	private TabBarAdapter mAdapter;
	// 是否是第1次被添加
	private boolean mIsFirstCreate = true;
	// 未选中任何item时的位置
	private final int none_position = 1000;
	// 当前位置
	private int mCurrentPosition = none_position;
	// item view
	private List<View> mViews = new ArrayList<View>();
	private OnItemSelectedListener mOnItemSelectedListener;
	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * Last key code given to listenTVEvent; it stays 0 until that is called, and the focus
	 * listener reads it to tell D-pad-up arrivals apart.
	 */
	private int mKeyCode = 0;
	
	public TabBarView(Context context) {
		super(context);
	}
	
	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsGetFocus(boolean isGetFocus) {
		mIsGetFocus = isGetFocus;
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener mOnItemSelectedListener) {
		this.mOnItemSelectedListener = mOnItemSelectedListener;
	}
	
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	/**
	 * Views are only built on the first call, so a later adapter is used with the children already
	 * created from the first one.
	 */
	public void setAdapter(TabBarAdapter adapter) {
		this.mAdapter = adapter;
		
		createUI();
	}
	
	/**
	 * Resetting the current position when the selected item is clicked makes selectItem treat it
	 * as a change: for current 2 and click 2, the position becomes 1000, item 2 gets its on view
	 * again and onItemSelected fires, and no off view is drawn.
	 */
	public void clickItem(int position) {
		if (mCurrentPosition == position) {
			mCurrentPosition = none_position;
		}
		selectItem(position, true);
	}
	
	public void clickItem(int position, boolean isResponse) {
		if (mCurrentPosition == position) {
			mCurrentPosition = none_position;
		}
		selectItem(position, isResponse);
	}
	
	/**
	 * A negative position clears the selection. Selecting the current position again does nothing,
	 * and isResponse only decides whether the listener is told.
	 */
	public void selectItem(int position, boolean isResponse) {
		if (position < 0) {
			if (mCurrentPosition != none_position) {
				mAdapter.getOffView(mCurrentPosition, getChildAt(mCurrentPosition));
				mCurrentPosition = none_position;
			}	
		} else if (mCurrentPosition != position) {
			View view = getChildAt(position);
			view.setId(position);
			mAdapter.getOnView(position, view);
			if (mCurrentPosition != none_position) {
				mAdapter.getOffView(mCurrentPosition, getChildAt(mCurrentPosition));
			}
			mCurrentPosition = position;
			if (mOnItemSelectedListener != null && isResponse) {				
				mOnItemSelectedListener.onItemSelected(position);
			}
		}
	}
	
	public void selectItem(int position) {
		selectItem(position, true);
	}
	
	public int getCurrentPosition() {
		return mCurrentPosition;
	}
	
	/**
	 * Clears the selection without notifying any listener.
	 */
	public void cancleSelected() {
		mAdapter.getOffView(mCurrentPosition, getChildAt(mCurrentPosition));
		mCurrentPosition = none_position;			
	}

	/**
	 * Sets the index directly and draws it as on without turning the previous item off or
	 * notifying the listener.
	 */
	public void setSelectIcon(int lastIndex) {
		mCurrentPosition = lastIndex;
		mAdapter.getOnView(mCurrentPosition, getChildAt(mCurrentPosition));		
	}

	public void setGetFocusSelectable(boolean able) {
		this.mGetFocusSelectable = able;
	}

	public View getItem(int position) {
		return getChildAt(position);
	}
	
	private boolean mGetFocusSelectable = true;

	/**
	 * Each item starts from the adapter's off view, built with a null view. Its id is set to its
	 * index so that the click and focus handlers get the position back from getId.
	 */
	private void createUI() {
		// Guards against adding a second set of items when setAdapter is called again.
		if (!mIsFirstCreate) return;
		
		setOrientation(HORIZONTAL);		
		// 为每个item创建视图并设置监听
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View v = mAdapter.getOffView(i, null);
			
			// Width and height match the parent with weight 1, so the items share the bar's width
			// equally.
			addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
			v.setId(i);
			
			v.setOnClickListener(new ItemClickListener());
			v.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					System.out.println("setOnFocusChangeListener===" + hasFocus +  " " + v.getId());
					if (mIsGetFocus) {
						if (hasFocus) {
							// Moving up onto an unselected item sends focus back to the selected
							// one, so the bar is entered at the current tab; with none selected the
							// item keeps the focus.
							if (mKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
								if (v.getId() != getCurrentPosition() && getCurrentPosition() != none_position) {
									getChildAt(getCurrentPosition()).requestFocus();
									mAdapter.onFocus(v, false);
								} else {
									mAdapter.onFocus(v, true);
								}
							} else {
								// Focus arriving by any key other than D-pad up selects the item
								// and notifies the listener, unless setGetFocusSelectable(false)
								// has been called.
								if (mGetFocusSelectable)
									selectItem(v.getId(), true);
								mAdapter.onFocus(v, true);
							}
						} else {
							mAdapter.onFocus(v, hasFocus);
						}
					}
				}
			});
		}		

		mIsFirstCreate = false;
	}
	
	private boolean mIsGetFocus = true;
	// 判断第一个Item是否拿到焦点
	public boolean isNoFocus() {
		// True only when the first child holds focus; with no children it returns false.
		int i = 0;
		return i < getChildCount() ? getChildAt(i).hasFocus() : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes touches on the bar itself; taps on the items still reach their
		// own click listeners.
		return true;
	}
	
	// item 点击 接口
	class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = v.getId();
			
			// Selection, and onItemSelected, happen before onItemClick. Clicking the item that is
			// already selected changes nothing but still fires onItemClick.
			selectItem(position, true);
			
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(position);
			}
		}
		
	}
	// 适配器
	public interface TabBarAdapter {
		// item 选中状态
		public View getOnView(int position, View v);
		// item 非选中状态
		public View getOffView(int position, View v);
		// item 数量
		public int getCount();
		// item 焦点变化
		public void onFocus(View v, boolean hasFocus);
	}
	// 选中
	public interface OnItemSelectedListener {		
		public void onItemSelected(int position);
	}
	// 点击
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
	
	// 监听 TV 按键
	public void listenTVEvent(int keyCode, KeyEvent event) {
		// Only the key code is stored for the focus listener; the switch has no cases.
		mKeyCode = keyCode;
		
		switch (keyCode) {
		default:
			break;
		}
	}
}
