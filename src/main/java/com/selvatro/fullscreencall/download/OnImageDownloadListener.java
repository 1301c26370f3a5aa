package com.selvatro.fullscreencall.download;

import com.selvatro.fullscreencall.entity.PicMarket;

/**
 * 从网络下载图片接口
 */
public interface OnImageDownloadListener extends IDownloading {

    /**
     * 开始下载之前的回调
     */
    void onStartDownload(PicMarket image);

    /**
     * 下载完成的回调
     */
    void onDownloadCompleted(PicMarket image, boolean success);
}
