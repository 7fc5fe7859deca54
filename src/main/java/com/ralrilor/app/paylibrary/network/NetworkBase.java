package com.ralrilor.app.paylibrary.network;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

public class NetworkBase {
    /**
     * System property naming a server (for example http://127.0.0.1:8090) that takes every
     * request in place of the host written in its URL; the written host is kept as the Host
     * header. Unset, requests go where they are written.
     */
    public static final String SERVER_PROPERTY = "paylibrary.server";
    private static final String BASE_URL = "https://assets.example/";
    private static Retrofit retrofit;

    public static <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * Encodes each value in place as Base64 (standard alphabet, UTF-8, no line breaks).
     */
    public static void paramEncrypt(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(Base64.encodeToString(entry.getValue().getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP));
            }
        }
    }

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            return chain.proceed(toLocalServer(chain.request()));
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(client).build();
        }
        return retrofit;
    }

    private static Request toLocalServer(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl local = TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
        if (local == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(local.scheme()).host(local.host()).port(local.port()).build();
        return request.newBuilder().url(url).header("Host", request.url().host()).build();
    }
}
