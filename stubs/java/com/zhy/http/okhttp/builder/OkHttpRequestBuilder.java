/* Stand-in for the okhttputils library (not served by any registry): what every request builder takes. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String url;
    protected Map<String, String> params = new LinkedHashMap<>();
    private final Request.Builder mRequest = new Request.Builder();
    private int mId;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (T) this;
    }

    public T addHeader(String name, String value) {
        mRequest.addHeader(name, value);
        return (T) this;
    }

    public T id(int id) {
        mId = id;
        return (T) this;
    }

    /** The request without its method and body, for the builder to finish. */
    protected Request.Builder request() {
        return mRequest;
    }

    protected RequestCall call(Request request) {
        return new RequestCall(request, mId);
    }

    public abstract RequestCall build();
}
