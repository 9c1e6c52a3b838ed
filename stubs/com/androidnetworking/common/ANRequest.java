// Stand-in for Fast Android Networking's ANRequest: posts its form fields with OkHttp and calls the
// listener on the main thread, with the response and its body, or with the error.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    ANRequest(Request request) {
        this.request = request;
    }

    public void getAsOkHttpResponseAndString(final OkHttpResponseAndStringRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response, body);
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e));
                    }
                });
            }
        });
    }

    public static class PostRequestBuilder {

        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            form.add(key, value);
            return this;
        }

        /**
         * Ignores the priority: the request goes straight to OkHttp's dispatcher, whereas Fast
         * Android Networking uses it to order its queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).post(form.build()).build());
        }
    }
}
