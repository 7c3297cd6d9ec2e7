// Stand-in for the maker's HTTP library (com.appbox.retrofithttp): a small working replacement.
package com.appbox.retrofithttp;

import com.appbox.retrofithttp.request.PostRequest;

public class RetrofitHttpManager {

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
