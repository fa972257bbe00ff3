/*
 * Holds the settings used to start the SDK, and is made only through InitParamBuilder because the
 * constructor is private. The builder creates the instance up front with the two required values,
 * and its setters change that instance's fields in place. build hands the instance over and drops
 * the builder's reference, so each builder yields one instance. Fields that have no builder setter
 * keep their defaults.
 */
package app.prinerel.core;

/**
 * 初始化BuyTrackerSdk的参数
 */
public class InitParam {

    /**
     * 超时时间，默认为200。
     */
    private int timeoutMs = 200;
    /**
     * 主进程名。
     */
    private final String processName;
    /**
     * 用户附加信息。
     */
    private StringPair userInfoExtra = null;
    /**
     * 统计上报器，首次记录用户来源后调用。
     */
    private final Statistic19Uploader uploader;

    /**
     * 是否开启调试模式。
     */
    private boolean debugMode = false;

    /**
     * 是否使用测试服务器。
     */
    private boolean testServer = false;


    public int getTimeoutMs() {
        return timeoutMs;
    }
    public String getProcessName() {
        return processName;
    }
    public StringPair getUserInfoExtra() {
        return userInfoExtra;
    }
    public Statistic19Uploader getUploader() {
        return uploader;
    }
    public boolean isDebugMode() {
        return debugMode;
    }
    public boolean isTestServer() {
        return testServer;
    }


    private InitParam(String processName, Statistic19Uploader uploader) {
        this.processName = processName;
        this.uploader = uploader;
    }

    public static class InitParamBuilder {

        private InitParam builtParam;

        public InitParamBuilder(String processName, Statistic19Uploader uploader) {
            builtParam = new InitParam(processName, uploader);
        }

        /**
         * Guards each setter: once build has run, builtParam is null and Checks.checkState
         * receives false, so an instance that has been handed out is not changed later.
         */
        private void checkNotBuilt() {
            com.cs.bd.prinerel.util.Checks.checkState(builtParam != null,
                    "Can not call other method after calling method build");
        }


        /**
         * Returns the instance and clears builtParam; a second call returns null because it does
         * not run checkNotBuilt.
         */
        public InitParam build() {
            InitParam ret = this.builtParam;
            builtParam = null;
            return ret;
        }

        /**
         * 设置超时时间。
         */
        public InitParamBuilder setTimeoutMs(int timeoutMs) {
            checkNotBuilt();
            builtParam.timeoutMs = timeoutMs;
            return this;
        }


        /**
         * 开启debug模式。详见 {@link InitParam#debugMode}
         */
        public InitParamBuilder setDebugMode(boolean debugMode) {
            checkNotBuilt();
            builtParam.debugMode = debugMode;
            return this;
        }
    }

    public static class StringPair {
        public String first;
        public String second;
    }
}
