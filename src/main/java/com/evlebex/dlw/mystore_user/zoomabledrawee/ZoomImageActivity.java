/*
 * Shows the image addresses from the launching intent as full-screen pages that swipe left and
 * right. Each page is a SimpleDraweeView created on demand and loaded through
 * SimpleDraweeViewUtil, and tapping it closes the activity; the pager opens at the requested
 * index.
 */
package com.evlebex.dlw.mystore_user.zoomabledrawee;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evlebex.dlw.mystore_user.R;
import com.evlebex.dlw.mystore_user.Util.SimpleDraweeViewUtil;
import com.evlebex.dlw.mystore_user.base.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 全屏查看图片：extra "img"是图片地址数组，"index"是先显示的那一张，左右滑动切换
 */
public class ZoomImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);
        // A missing "img" extra leaves images null, and getCount then throws, so callers have to
        // pass the array.
        final String[] images = getIntent().getStringArrayExtra("img");
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // This check holds because instantiateItem returns the page view itself as its key
                // object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(ZoomImageActivity.this);
                SimpleDraweeViewUtil.setNetWorkImage(image, images[position]);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager lets go of are removed from the container, so only the pages it
                // keeps nearby stay attached.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps an index outside the array, so an out-of-range "index" shows the first
        // or last image.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
