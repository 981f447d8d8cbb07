package com.evlebex.dlw.mystore_user.zoomabledrawee;

// 缩放 拖拽 事件 接口
public interface OnScaleDragGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * No gesture-start callback exists and onScaleEnd may be skipped, so implementers must not
     * rely on paired start and end calls.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Callback for when the scale gesture has ended.<br></br>
     * A good reason to implement this one would be, for example, reverting to a predefined
     * scale if the current scale is outside some limit.<br></br>
     * <b>NOTE</b> that if you're listening for scale gesture ends always remember that this
     * might <i>never</i> be called, for example if the user residually moves his finger before
     * lifting it up. And yes, this does seems to happen a lot.
     */
    void onScaleEnd();
}
