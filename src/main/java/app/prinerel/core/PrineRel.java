/*
 * Public entry point of the SDK. INSTANCE is the PrineRelImpl singleton, and init must run first
 * because the other three methods call requireContext.
 */
package app.prinerel.core;

import android.content.Context;

public interface PrineRel {

    PrineRel INSTANCE = PrineRelImpl.getInstance();

    /**
     * 注册一个用户信息的监听，当用户信息生成后会被触发。
     * @param callback 监听器
     */
    void registerCallback(UserInfoCallback callback);

    /**
     * 初始化SDK。
     */
    void init(Context context, InitParam param);

    /**
     * @return 获得用户信息
     */
    com.cs.bd.prinerel.data.http.model.vrf.UserInfo getUserInfo();

    /**
     * 告诉BuyTrackerSdk当前日期，是用户安装的第2天。
     *
     * <p>该接口必须在调用了初始化后调用</p>
     */
    void reportDay2Retention();
}
