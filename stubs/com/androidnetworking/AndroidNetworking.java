// Stand-in for Fast Android Networking, which the registries here do not serve: a small working
// replacement over OkHttp with only the calls the app makes.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
