/*
 * Fetches module or resource list JSON over HTTP from a URL template filled with a configured
 * host, parses it into caller-chosen bean classes, hands the list to a callback and then caches
 * the raw text on disk. Each public load method first checks the URL and the network and reports
 * failure through the callback at once. It then issues an asynchronous request through
 * WowHttpDownloader. The request's Callback reads the body through readBody, treats non-2xx
 * responses and empty lists as failure, and calls onResult and writes the cache only when the list
 * is non-empty.
 */
package com.video.master.wowhttp;

import android.text.TextUtils;

import com.video.master.application.WowApplication;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.network.HostConfig;
import com.video.master.utils.network.NetworkUtils;
import com.video.master.wowhttp.bean.WowHttpModuleModuleBean;
import com.video.master.wowhttp.bean.WowHttpModuleResBean;
import com.video.master.wowhttp.bean.WowHttpResourceBean;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * <p>
 * 单例
 */
public class WowListDataLoader {
    /**
     * Volatile so that a thread reading the field sees a fully constructed loader.
     */
    private static volatile WowListDataLoader instance;

    /**
     * The shown load methods call onResult only with isSuccess true and a non-empty list, and call
     * onFailure for reported failures; onFailure can run before the load method returns when the
     * URL or network check fails.
     */
    public interface ModuleListCallback<T extends WowHttpModuleResBean> {
        void onResult(boolean isSuccess, List<T> collection);

        void onFailure();
    }

    public interface ResourceListCallback<T extends WowHttpResourceBean> {
        void onResult(boolean isSuccess, List<T> collection);

        void onFailure();
    }

    private WowListDataLoader() {

    }

    /**
     * Creates the loader on a call that finds the field null; later calls return the stored one.
     */
    public static WowListDataLoader getInstance() {
        if (instance == null) {
            synchronized (WowListDataLoader.class) {
                instance = new WowListDataLoader();
            }
        }

        return instance;
    }

    /**
     * @param tClass        解析moduleList获取到相应的实体类
     * @param downloadUrl   下载url时，host为空，需要指定host，最后一个参数需要为host
     * @param callback      回调
     */
    public <T extends WowHttpModuleResBean, E extends WowHttpResourceBean> void loadModuleList(final Class<T> tClass, final Class<E> eClass,
                                                                                               final String downloadUrl, final String cacheDir, final String cacheFileName,
                                                                                               final ModuleListCallback<T> callback) {

        // TextUtils.isEmpty is true for both null and "", and a failure here is reported on the
        // caller's thread before any request is made.
        if (TextUtils.isEmpty(downloadUrl)) {
            DebugLog.verbose("WowListDataLoader", "url为空！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // Checked up front so that offline calls fail at once instead of waiting for the request
        // to error.
        if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("WowListDataLoader", "网络不可用！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // The URL is a format template whose placeholder takes the host; for example, "%s/list"
        // with host H becomes "H/list".
        String finalUrl = String.format(downloadUrl, HostConfig.getHost());
        DebugLog.verbose("dev_trace", finalUrl);
        WowHttpDownloader.requestAsync(finalUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.verbose("WowListDataLoader", "下载子模块列表" + tClass.getSimpleName() + "失败，" + e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so error responses are logged too.
                // Null means readBody has already passed the read error to onFailure, so returning
                // here avoids a second failure report.
                final String body = readBody(this, call, response);
                if (body == null) {
                    return;
                }
                DebugLog.verbose("WowListDataLoader", "返回子模块" + tClass.getSimpleName() + "列表数据结果: " + body);
                // Any status outside 200 to 299 is reported as a failure without parsing.
                if (response.isSuccessful()) {
                    final WowHttpModuleModuleBean module;
                    try {
                        // Builds the module bean from the JSON using tClass and eClass; the
                        // InstantiationException and IllegalAccessException caught below come from
                        // this call.
                        module = WowHttpModuleModuleBean.parse(body, tClass, eClass);
                        // A null module, null contents or an empty list all count as failure.
                        if (module != null && module.getContents() != null && !module.getContents().isEmpty()) {
                            DebugLog.verbose("WowListDataLoader", "成功解析获取到模块列表数据：" + tClass.getSimpleName());
                            if (callback != null) {
                                // The caller gets the list before the cache write, so a slow disk
                                // write does not delay the result.
                                callback.onResult(true, module.getContents());
                            }

                            // The order of the checks matters: the write is attempted only when
                            // both the directory and the file name are non-empty, and a false
                            // return from the write is logged the same way as bad names.
                            if (!TextUtils.isEmpty(cacheDir) && !TextUtils.isEmpty(cacheFileName) && FileUtils.writeTextToDir(cacheDir, cacheFileName, body)) {
                                DebugLog.verbose("WowListDataLoader", "模块列表数据缓存到sd卡中：" + cacheFileName);
                            } else {
                                DebugLog.verbose("WowListDataLoader", "路径名不合法，不缓存在sd卡");
                            }
                            // Returning here keeps the onFailure call below from running after a
                            // success.
                            return;
                        }

                        if (callback != null) {
                            callback.onFailure();
                        }

                    } catch (InstantiationException e) {
                        // Parse errors are reported to the caller as a failure before they are
                        // logged.
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.verbose("WowListDataLoader", "InstantiationException");
                    } catch (IllegalAccessException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.verbose("WowListDataLoader", "IllegalAccessException");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * 是否需要根据国内国外加载域名
     *
     * @param tClass        解析moduleList获取到相应的实体类
     * @param downloadUrl   下载url时，host为空，需要指定host，最后一个参数需要为host
     * @param callback      回调
     * @param isForeign     是否需要请求国外的url
     */
    public <T extends WowHttpModuleResBean, E extends WowHttpResourceBean> void loadModuleListWithFlag(final Class<T> tClass, final Class<E> eClass,
                                                                                                       final String downloadUrl, final String cacheDir, final String cacheFileName,
                                                                                                       final ModuleListCallback<T> callback, final boolean isForeign) {

        // Uses the same checks and response handling as loadModuleList; only the host used to fill
        // the URL differs.
        if (TextUtils.isEmpty(downloadUrl)) {
            DebugLog.verbose("WowListDataLoader", "url为空！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("WowListDataLoader", "网络不可用！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        String finalUrl;
        // isForeign selects HostConfig's foreign host instead of the default one; for example,
        // "%s/list" becomes "F/list" with foreign host F.
        if (isForeign) {
            finalUrl = String.format(downloadUrl, HostConfig.getForeignHost());
        } else {
            finalUrl = String.format(downloadUrl, HostConfig.getHost());
        }
        DebugLog.verbose("dev_trace", finalUrl);
        WowHttpDownloader.requestAsync(finalUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.verbose("WowListDataLoader", "下载子模块列表" + tClass.getSimpleName() + "失败，" + e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = readBody(this, call, response);
                if (body == null) {
                    return;
                }
                DebugLog.verbose("WowListDataLoader", "返回子模块" + tClass.getSimpleName() + "列表数据结果: " + body);
                if (response.isSuccessful()) {
                    final WowHttpModuleModuleBean module;
                    try {
                        module = WowHttpModuleModuleBean.parse(body, tClass, eClass);
                        if (module != null && module.getContents() != null && !module.getContents().isEmpty()) {
                            DebugLog.verbose("WowListDataLoader", "成功解析获取到模块列表数据：" + tClass.getSimpleName());
                            if (callback != null) {
                                callback.onResult(true, module.getContents());
                            }

                            if (!TextUtils.isEmpty(cacheDir) && !TextUtils.isEmpty(cacheFileName) && FileUtils.writeTextToDir(cacheDir, cacheFileName, body)) {
                                DebugLog.verbose("WowListDataLoader", "模块列表数据缓存到sd卡中：" + cacheFileName);
                            } else {
                                DebugLog.verbose("WowListDataLoader", "路径名不合法，不缓存在sd卡");
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.onFailure();
                        }

                    } catch (InstantiationException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.verbose("WowListDataLoader", "InstantiationException");
                    } catch (IllegalAccessException e) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        e.printStackTrace();
                        DebugLog.verbose("WowListDataLoader", "IllegalAccessException");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * @param tClass      解析resourceList获取到相应的实体类
     * @param downloadUrl 下载url时，host为空，需要指定host，最后一个参数需要为host
     * @param callback    回调
     */
    public <T extends WowHttpResourceBean> void loadResourceList(final Class<T> tClass, final String downloadUrl,
                                                                 final String cacheDir, final String cacheFileName, final ResourceListCallback<T> callback) {

        if (TextUtils.isEmpty(downloadUrl)) {
            DebugLog.verbose("WowListDataLoader", "url为空！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(WowApplication.getApp())) {
            DebugLog.verbose("WowListDataLoader", "网络不可用！");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // Filled with the default host as in loadModuleList, but not written to the dev_trace log.
        final String finalUrl = String.format(downloadUrl, HostConfig.getHost());
        WowHttpDownloader.requestAsync(finalUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.verbose("WowListDataLoader", "下载资源列表：" + tClass.getSimpleName() + "失败，" + e.getMessage());
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = readBody(this, call, response);
                if (body == null) {
                    return;
                }
                DebugLog.verbose("WowListDataLoader", "返回资源" + tClass.getSimpleName() + "列表数据结果: " + body);
                if (response.isSuccessful()) {
                    final WowHttpModuleResBean module;
                    try {
                        // The empty bean is created here and parse fills it in place, so the
                        // resources are read from this object afterwards.
                        module = new WowHttpModuleResBean<>();
                        WowHttpModuleResBean.parse(body, module, tClass);
                        // A null or empty resource list is reported as failure; a non-empty list
                        // goes to the caller first and then to the cache.
                        if (module.getResources() != null && !module.getResources().isEmpty()) {
                            if (callback != null) {
                                callback.onResult(true, module.getResources());
                            }
                            DebugLog.verbose("WowListDataLoader", "成功解析获取到资源列表数据：" + tClass.getSimpleName());

                            if (!TextUtils.isEmpty(cacheDir) && !TextUtils.isEmpty(cacheFileName) && FileUtils.writeTextToDir(cacheDir, cacheFileName, body)) {
                                DebugLog.verbose("WowListDataLoader", "资源列表数据成功缓存到sd卡中：" + cacheFileName);
                            } else {
                                DebugLog.verbose("WowListDataLoader", "路径名不合法，不能缓存在sd卡");
                            }
                            return;
                        }

                        if (callback != null) {
                            callback.onFailure();
                        }

                    } catch (InstantiationException e) {
                        // Reflection errors in this method are only logged; the callback receives
                        // neither onResult nor onFailure for them.
                        e.printStackTrace();
                        DebugLog.verbose("WowListDataLoader", "InstantiationException");
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        DebugLog.verbose("WowListDataLoader", "IllegalAccessException");
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        });
    }

    /**
     * The answer's body, or null once the callback's onFailure has run because the connection
     * dropped while the body was read.
     */
    private static String readBody(Callback callback, Call call, Response response) {
        // string() reads the whole body into memory. Passing in the anonymous Callback itself
        // means a read error runs the same onFailure as a network error, which logs the error and
        // notifies the caller once.
        try {
            return response.body().string();
        } catch (IOException e) {
            callback.onFailure(call, e);
            return null;
        }
    }
}
