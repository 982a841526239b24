/*
 * A single-method callback, so callers may pass it as a lambda.
 */
package com.melrevex.base;

//广告关闭回调，isVideoFinished：激励视频是否看完
public interface PJYAdListener {
    void onClose(boolean isVideoFinished);
}
