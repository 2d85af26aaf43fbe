/*
 * Declares the playback controls that the surface view implements and passes as the player
 * argument to CYouIMediaPlayerListener callbacks, so listeners can drive playback without knowing
 * the concrete view.
 */
package com.telnovel.game.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

/*
 * 播放控制功能的接口
 */
interface CYouIMediaPlayer {

    /**
     * In the surface view this creates the player and handler, so it must come before the other
     * calls.
     */
    void initPlayer();

    void setDataSource(Context context, Uri uri);

    void setDataSource(Context context, Uri uri, boolean isLive);

    void prepare();

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void setWakeMode(Context context, int mode);

    //播放时保持屏幕常亮
    void setScreenOnWhilePlaying(boolean screenOn);

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();

    /**
     * 获取媒体元数据
     *
     * @return 元数据，播放器不存在时为null
     */
    Map<String, String> getMetadata();

    void reset();

    void release();

    void setAudioStreamType(int streamtype);

    void setLooping(boolean looping);

    boolean isLooping();

    Bitmap getScreenShot();

    void setVolume(float leftVolume, float rightVolume);
}
