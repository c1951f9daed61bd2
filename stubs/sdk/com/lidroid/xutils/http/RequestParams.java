// Stand-in for xUtils: the form fields of a request body.
package com.lidroid.xutils.http;

import okhttp3.FormBody;

public class RequestParams {

    private final FormBody.Builder body = new FormBody.Builder();

    public void addBodyParameter(String name, String value) {
        body.add(name, value);
    }

    public FormBody build() {
        return body.build();
    }
}
