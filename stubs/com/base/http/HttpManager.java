// Stand-in for the maker's in-house HTTP library (com.base.http): small replacement over OkHttp, not the library.
package com.base.http;

import com.base.http.request.HttpRequest;
import com.base.http.response.HttpResponse;
import com.base.http.task.HttpTask;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Runs HttpTasks on OkHttp's dispatcher. */
public class HttpManager {
    private static HttpManager instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getInstance() {
        if (instance == null) instance = new HttpManager();
        return instance;
    }

    public void execute(final HttpTask task) {
        HttpRequest httpRequest = task.getRequest();
        Request.Builder builder = new Request.Builder().url(httpRequest.getUrl());
        String type = "text/plain";
        for (Map.Entry<String, String> header : httpRequest.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
            if ("Content-Type".equalsIgnoreCase(header.getKey())) type = header.getValue();
        }
        if (httpRequest.getMethod() == HttpMethod.POST) {
            builder.post(RequestBody.create(MediaType.parse(type), httpRequest.getBody() == null ? "" : httpRequest.getBody()));
        }
        LogUtils.debug(httpRequest.getMethod() + " " + httpRequest.getUrl());
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                task.getCallback().onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response res = response) {
                    task.getCallback().onResponse(new HttpResponse(res.code(), res.body() == null ? "" : res.body().string()));
                }
            }
        });
    }
}
