/*
 * A FrameLayout that overlays a loading or empty-state panel on its host. It inflates one child
 * layout holding an image and two message lines, and a click on it calls the retry listener if one
 * is set. The status field drives visibility: loading, no-network and no-data all show the panel,
 * and STATUS_HIDE removes it with GONE. Any other value leaves visibility unchanged.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_user.R;

public class EmptyLayout extends FrameLayout{

	public final static int STATUS_LOADING 	= 1;
	public final static int STATUS_NO_NET 	= 2;
	public final static int STATUS_NO_DATA 	= 3;

	public final static int STATUS_HIDE = 1001;

	private View mView;
	private ImageView mIvEmpty;
	private int mBgColor;
	/**
	 * Starts as loading, so the panel is visible as soon as it is constructed.
	 */
	private int 		mEmptyStatus	= STATUS_LOADING;
	private Context 	mContext;
	FrameLayout 	  	mEmptyLayout;
	private TextView    mTvEmptyMessage1;
	private TextView    mTvEmptyMessage2;
	
	
	public EmptyLayout(Context context) {
		this(context,null);
	}


	public EmptyLayout(Context context, AttributeSet attrs) {		
		super(context, attrs);
		this.mContext = context;
		// init reads the attributes, inflates the child and applies the initial status, so the
		// views exist before any setter is called.
		init(attrs);
	}	

	private void init(AttributeSet attrs) {

		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.EmptyLayout);
		try {
			// background color attribute, at index 3 of the EmptyLayout styleable
			mBgColor=typedArray.getColor(3, Color.WHITE);
		} finally {
			// Recycling in finally releases the TypedArray even if reading the color throws.
			typedArray.recycle();
		}
		mView= View.inflate(mContext, R.layout.layout_empty_loading, null);
		addView(mView);		
		mTvEmptyMessage1 = (TextView) mView.findViewById(R.id.tv);
		mTvEmptyMessage2=(TextView) mView.findViewById(R.id.tv1);
		mIvEmpty=(ImageView) mView.findViewById(R.id.iv);
		// The listener is on the EmptyLayout itself, so its whole area is the retry target unless
		// a child consumes the click.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != mOnRetryListener) {
					mOnRetryListener.onRetry();
				}
			}
		});
		_switchEmptyView();		
	}


	public  void hide(){
		this.mEmptyStatus = STATUS_HIDE;
		_switchEmptyView();
	}
	
	/**
	 * Accepts any int; a value outside the four constants is stored and returned by getEmptyStatus
	 * but does not change visibility.
	 */
	public void setEmptyStatus(int status){
		
		this.mEmptyStatus = status;
		_switchEmptyView();
	}
	
	public int getEmptyStatus(){
		return this.mEmptyStatus;
	}

	public void setEmptyMessage1(String msg){
		mTvEmptyMessage1.setText(msg);
	}

	public void setEmptyMessage2(String msg){
		mTvEmptyMessage2.setText(msg);
	}

	private void _switchEmptyView() {
		switch (this.mEmptyStatus) {
			case STATUS_LOADING:
				this.setVisibility(VISIBLE);
		
				break;
			case STATUS_NO_NET:
			case STATUS_NO_DATA:
				this.setVisibility(VISIBLE);
				break;
			case STATUS_HIDE:
				this.setVisibility(GONE);
				break;
		}
		
	}
	
	private  OnRetryListener mOnRetryListener;
	
	/**
	 * The click handler reads this field at tap time, so the listener can be set or replaced at
	 * any point, and a null listener makes taps do nothing.
	 */
	public  void setRetryListener(OnRetryListener retryListener){
		mOnRetryListener=retryListener;
	}
	public interface OnRetryListener
	{
		 void onRetry();
	}
}
