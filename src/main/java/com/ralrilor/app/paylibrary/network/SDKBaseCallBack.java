package com.ralrilor.app.paylibrary.network;

import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands the body of a successful response to onSuccess as a string (T is the entity it holds),
 * an HTTP error to onFail(code, error body or reason) and a failed call to onFail(-1, reason).
 */
public abstract class SDKBaseCallBack<T> implements Callback<ResponseBody> {
    private static final String TAG = "[SDKBaseCallBack]";

    public abstract void onSuccess(String body);

    public void onFail(int code, String message) {
        SDKLog.log(TAG, "onFail code:" + code + ",message:" + message);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                onSuccess(body != null ? body.string() : null);
            } else {
                ResponseBody errorBody = response.errorBody();
                String message = errorBody != null ? errorBody.string() : "";
                onFail(response.code(), message.isEmpty() ? response.message() : message);
            }
        } catch (IOException e) {
            onFail(-1, e.toString());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        onFail(-1, t.toString());
    }
}
