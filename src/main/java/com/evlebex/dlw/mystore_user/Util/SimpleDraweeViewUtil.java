/*
 * Shows an http or file image URL in a SimpleDraweeView; displayImage makes the same call with its
 * arguments in the other order.
 */
package com.evlebex.dlw.mystore_user.Util;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 网络（http）或本地（file）图片显示到SimpleDraweeView
 */
public class SimpleDraweeViewUtil {

    public static void setNetWorkImage(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    public static void displayImage(String url, SimpleDraweeView view) {
        setNetWorkImage(view, url);
    }
}
