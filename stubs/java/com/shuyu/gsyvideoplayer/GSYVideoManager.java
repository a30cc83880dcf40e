// Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer), written for this project's callers.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Tracks the one player that plays (set by its startPlayLogic), with its tag and position, and
 * pauses, resumes and releases it.
 */
public class GSYVideoManager {

    private static GSYVideoManager instance;

    private GSYBaseVideoPlayer player;
    private String playTag = "";
    private int playPosition = -1;
    private boolean needMute;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    /** Leaves window full screen; true if a full-screen player was showing. */
    public static boolean backFromWindowFull(Context context) {
        return GSYBaseVideoPlayer.backFromWindowFull(context);
    }

    public static void onPause() {
        GSYBaseVideoPlayer current = instance().player;
        if (current != null) {
            current.onVideoPause();
        }
    }

    public static void onResume() {
        onResume(true);
    }

    public static void onResume(boolean seek) {
        GSYBaseVideoPlayer current = instance().player;
        if (current != null) {
            current.onVideoResume(seek);
        }
    }

    public static void releaseAllVideos() {
        GSYBaseVideoPlayer current = instance().player;
        if (current != null) {
            current.release();
        }
    }

    /** The playing player, or null; set by the player itself. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return player;
    }

    public void setCurrentPlayer(GSYBaseVideoPlayer player) {
        this.player = player;
        playTag = player == null ? "" : player.getPlayTag();
        playPosition = player == null ? -1 : player.getPlayPosition();
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
    }
}
