/*
 * Declares the generic Retrofit endpoints that RetrofitRequest dispatches to: GET, POST, PUT and
 * DELETE. Each one is addressed by a complete URL passed through @Url and takes per-call headers.
 * POST, PUT and DELETE each have two overloads: one form-encodes a string map, the other sends a
 * prebuilt RequestBody unchanged. Java picks the overload from the static type of the third
 * argument. Every method returns the raw ResponseBody and leaves parsing to the caller.
 */
package com.cs.bd.commerce.util.retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 通用服务接口
 */
public interface CommonService {

    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headerMap, @FieldMap Map<String, String> fieldMap);

    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headerMap, @Body RequestBody body);

    /**
     * Query entries are appended to the URL, so an empty map leaves the URL as given.
     */
    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headerMap, @QueryMap Map<String, String> queryMap);

    @HTTP(method = "DELETE", hasBody = true)
    @FormUrlEncoded
    Call<ResponseBody> delete(@Url String url, @HeaderMap Map<String, String> headerMap, @FieldMap Map<String, String> fieldMap);

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> delete(@Url String url, @HeaderMap Map<String, String> headerMap, @Body RequestBody body);

    @FormUrlEncoded
    @PUT
    Call<ResponseBody> put(@Url String url, @HeaderMap Map<String, String> headerMap, @FieldMap Map<String, String> fieldMap);

    @PUT
    Call<ResponseBody> put(@Url String url, @HeaderMap Map<String, String> headerMap, @Body RequestBody body);


}
