/*
 * Receives the surface and player events of the surface view, each delivered through its Handler,
 * with the view itself as the player argument.
 */
package com.telnovel.game.media;

/*
 * 播放器状态输出
 */
interface CYouIMediaPlayerListener {

    //视图已经被创建
    void viewCreated();

    //视图已经改变
    void viewChanged(int width, int height);

    //视图已经被销毁
    void viewDestroyed();

    /* 播放器事件 */

    void onPrepared(CYouIMediaPlayer player);

    //媒体资源播完后的回调通知
    void onCompletion(CYouIMediaPlayer player);

    void onBufferingUpdate(CYouIMediaPlayer player, int percent);

    void onSeekComplete(CYouIMediaPlayer player);

    void onVideoSizeChanged(CYouIMediaPlayer player, int width, int height);

    /**
     * The surface view's handler ignores the returned boolean.
     */
    boolean onError(CYouIMediaPlayer player, int what, int extra);

    boolean onInfo(CYouIMediaPlayer player, int what, int extra);

    void onLoadingPer(CYouIMediaPlayer player, int per);

    void onPlayerReleased(CYouIMediaPlayer player);
}
