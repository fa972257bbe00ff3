package com.video.master.wowhttp;

/**
 * States a download task moves through; STATE_CONTINUE marks resuming after STATE_PAUSE.
 */
public enum DownloadState {
    STATE_INITIAL,              //初始状态
    STATE_WAITING,              //等待中
    STATE_DOWNLOADING,          //下载中
    STATE_PAUSE,                //暂停
    STATE_CONTINUE,             //恢复
    STATE_CANCEL,               //取消
    STATE_SUCCESS,              //下载成功
    STATE_FAIL                  //下载失败
}
