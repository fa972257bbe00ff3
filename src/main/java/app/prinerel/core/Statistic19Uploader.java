/*
 * Host-supplied hook that onUserFromChanged calls while the up19 flag is unset.
 */
package app.prinerel.core;

/**
 * 由接入方实现的统计上报接口
 */
public interface Statistic19Uploader {
    void upload();
}
