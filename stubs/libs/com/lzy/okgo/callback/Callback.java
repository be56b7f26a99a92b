// Stand-in for OkGo's callback type (com.lzy.okgo.callback), not served by Maven Central: turns an okhttp answer into T.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Exception;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
