package com.ralrilor.app.paylibrary.network.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface SDKService {

    /**
     * The material list of an app; the raw body is handed on, the caller parses it.
     */
    @GET
    Call<ResponseBody> getSDKConfig(@Url String url, @QueryMap Map<String, String> params);
}
