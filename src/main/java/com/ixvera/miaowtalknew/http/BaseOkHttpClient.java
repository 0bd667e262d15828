/*
 * Builds OkHttp requests through a nested Builder that collects the URL, the method and the
 * parameters. buildRequest adds a TOKEN header when preferences hold a token. For GET it appends
 * the parameters to the query string; for POST it sends them as a JSON body when json() was
 * chosen, otherwise as a multipart form. enqueue passes this client and a callback to the
 * OkHttpManager singleton, which issues the request.
 */
package com.ixvera.miaowtalknew.http;

import android.content.Context;
import android.net.Uri;

import com.ixvera.commoncore.utils.StringUtils;
import com.ixvera.miaowtalknew.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseOkHttpClient {

    /**
     * Read again from preferences each time buildRequest runs, so a token saved later is picked up
     * by the next request.
     */
    String mToken;
    private Builder mBuilder;

    private BaseOkHttpClient(Builder builder) {
        this.mBuilder = builder;
    }

    /**
     * 构建一个请求体,包含了：请求方式，参数，url
     */
    public Request buildRequest() {
        Request.Builder builder = new Request.Builder();

        if (!StringUtils.isEmpty(MyApplication.mPreferenceProvider.getToken())) {
            this.mToken = MyApplication.mPreferenceProvider.getToken();
            if (!StringUtils.isEmpty(mToken)) {
                builder.addHeader("TOKEN", mToken);
            }
        }

        // Comparing references works here because method only ever holds one of the two string
        // constants.
        if (mBuilder.method == Builder.GET) {
            builder.url(buildGetRequestParam());
            builder.get();
        } else if (mBuilder.method == Builder.POST) {
            builder.url(mBuilder.url);
            try {
                builder.post(buildPostRequestParam());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return builder.build();
    }

    private String buildGetRequestParam() {
        // With no parameters the URL is returned as given, with nothing appended.
        if (mBuilder.params.size() <= 0) {
            return mBuilder.url;
        }
        Uri.Builder builder = Uri.parse(mBuilder.url).buildUpon();
        for (RequestParameter parameter : mBuilder.params) {
            // Uri.Builder encodes keys and values, and null values are sent as empty strings. For
            // example key page with value 2 on an/api turns into an/api?page=2.
            builder.appendQueryParameter(parameter.getKey(), parameter.getObj() == null ? "" : parameter.getObj().toString());
        }

        return builder.build().toString();
    }

    private RequestBody buildPostRequestParam() throws JSONException {
        // In JSON mode only each parameter's object is written, so files added with addFile are
        // left out of the body.
        if (mBuilder.isJsonParam) {
            JSONObject jsonObject = new JSONObject();
            for (RequestParameter param : mBuilder.params) {
                // With org.json a repeated key keeps the last value, and a null value removes the
                // key.
                jsonObject.put(param.getKey(), param.getObj());
            }
            String jsonParam = jsonObject.toString();
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam);
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (RequestParameter param : mBuilder.params) {
            File file = param.getFile();
            if (file != null) {
                // The parameter's object, or an empty string, becomes the part's file name, and
                // every file part is sent with the image/png type whatever the file holds.
                builder.addFormDataPart(param.getKey(), param.getObj() != null ? param.getObj().toString() : "",
                        RequestBody.create(MediaType.parse("image/png"), param.getFile()));
            } else {
                // Plain fields with a null value are sent as empty strings.
                builder.addFormDataPart(param.getKey(), param.getObj() != null ? param.getObj().toString() : "");
            }
        }
        return builder.build();
    }

    public void enqueue(Context context, BaseCallBack baseCallBack) {
        OkHttpManager.getInstance().request(context, this, baseCallBack);
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    public static class Builder {
        private static final String GET = "GET";
        private static final String POST = "POST";
        /**
         * Requests are GET unless post() or json() is called.
         */
        private String method = GET;
        private String url;
        private List<RequestParameter> params = new ArrayList<>();
        private boolean isJsonParam;

        /**
         * Private, so builders come only from BaseOkHttpClient.newBuilder.
         */
        private Builder() {

        }

        /**
         * Returns the builder unchanged; a non-JSON POST already sends a multipart form.
         */
        public Builder form() {
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder get() {
            method = GET;
            return this;
        }

        public Builder post() {
            method = POST;
            return this;
        }

        /**
         * JSON also switches the method to POST, so a later get() keeps the JSON flag but drops
         * the body.
         */
        public Builder json() {
            isJsonParam = true;
            return post();
        }

        public Builder addParam(String key, Object value) {
            if (params == null) {
                this.params = new ArrayList<>();
            }
            this.params.add(new RequestParameter(key, value));
            return this;
        }

        /**
         * The file name is stored as the parameter's object and is later used as the multipart
         * file name.
         */
        public Builder addFile(String key, String fileName, File file) {
            if (params == null) {
                this.params = new ArrayList<>();
            }
            this.params.add(new RequestParameter(key, fileName, file));
            return this;
        }

        /**
         * The client keeps this builder itself, so changes made to the builder after build still
         * affect the requests it produces.
         */
        public BaseOkHttpClient build() {
            return new BaseOkHttpClient(this);
        }
    }

}
