/* Stand-in for the okhttputils library (not served by any registry): request builders on OkHttp 3. */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    /** GET with the params as the query. */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** POST with the params as a form. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** POST with a text body of a given media type. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
