/*
 * A HorizontalScrollView subclass that adds nothing beyond the two-argument constructor used when
 * it is inflated from layout XML.
 */
package com.evlebex.dlw.mystore_user.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
