// Stand-in for OkGo's POST request (see com.lzy.okgo.OkGo): the params are sent as a form body.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected RequestBody body() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : getParams().entrySet())
            form.add(param.getKey(), param.getValue());
        return form.build();
    }
}
