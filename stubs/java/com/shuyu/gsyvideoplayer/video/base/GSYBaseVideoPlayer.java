// Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu.gsyvideoplayer.video.base), written for this project's callers.
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Map;

/**
 * A player view (cover, title, back, start and full-screen buttons) that decodes nothing: it keeps
 * the URL, title and options, moves through its play states and calls the callbacks as a player
 * would. Full screen shows a copy of the player over the activity's content.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    /** Nothing decodes the stream, so a prepared video reports this nominal 16:9 size. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final FrameLayout thumbLayout;
    private final TextView titleTextView;
    private final ImageView backButton;
    private final ImageView startButton;
    private final ImageView fullscreenButton;

    private String url = "";
    private String title = "";
    private boolean cacheWithPlay;
    private Map<String, String> mapHeadData;
    private String playTag = "";
    private int playPosition = -1;
    private boolean showPauseCover = true;
    private GSYSampleCallBack videoAllCallBack;
    private LockClickListener lockClickListener;
    private int currentState = CURRENT_STATE_NORMAL;
    private int videoWidth;
    private int videoHeight;
    private boolean ifCurrentIsFullscreen;
    /** On a player: its full-screen copy while one shows. On the copy: the player it came from. */
    private GSYBaseVideoPlayer fullPlayer;
    private GSYBaseVideoPlayer smallPlayer;

    public GSYBaseVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbLayout = new FrameLayout(context);
        addView(thumbLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        top.addView(titleTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_NORMAL) {
                    startPlayLogic();
                } else if (currentState == CURRENT_STATE_PLAYING) {
                    onVideoPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    onVideoResume(true);
                }
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smallPlayer != null) {
                    clearFullscreenLayout();
                }
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smallPlayer != null) {
                    clearFullscreenLayout();
                } else {
                    startWindowFullscreen(getContext(), true, true);
                }
            }
        });
        showUi(currentState);
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.cacheWithPlay = cacheWithPlay;
        this.title = title;
        titleTextView.setText(title);
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        this.mapHeadData = mapHeadData;
    }

    public void setThumbImageView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        thumbLayout.removeAllViews();
        thumbLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
    }

    public void setVideoAllCallBack(GSYSampleCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    /**
     * In this stub the lock listener is only stored and copied to the full-screen player, and
     * nothing ever calls it; the library calls it when the lock button is tapped.
     */
    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public int getCurrentVideoWidth() {
        return videoWidth;
    }

    public int getCurrentVideoHeight() {
        return videoHeight;
    }

    /**
     * In this stub this is fixed at true, whereas the library returns a flag that callers can set.
     */
    public boolean isRotateWithSystem() {
        return true;
    }

    public boolean isIfCurrentIsFullscreen() {
        return ifCurrentIsFullscreen;
    }

    /** The full-screen copy while it shows, else this player. */
    public GSYBaseVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    /** Starts playing: the player that played before is released, and onPrepared follows. */
    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.getCurrentPlayer() != null && manager.getCurrentPlayer() != this) {
            manager.getCurrentPlayer().release();
        }
        manager.setCurrentPlayer(this);
        setState(CURRENT_STATE_PREPAREING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // While full screen the copy plays; both report the video size.
                GSYBaseVideoPlayer player = getCurrentPlayer();
                if (player.currentState != CURRENT_STATE_PREPAREING) {
                    return;
                }
                videoWidth = player.videoWidth = VIDEO_WIDTH;
                videoHeight = player.videoHeight = VIDEO_HEIGHT;
                // With no stream the state stays PLAYING until a pause or release, so
                // onAutoComplete is never called here, unlike the library, which calls it when the
                // video ends.
                player.setState(CURRENT_STATE_PLAYING);
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url, title, player);
                }
            }
        });
    }

    public void onVideoPause() {
        if (currentState == CURRENT_STATE_PLAYING) {
            setState(CURRENT_STATE_PAUSE);
        }
    }

    /**
     * In this stub the seek argument is ignored and the player only switches back to PLAYING,
     * whereas the library seeks back to the saved position when seek is true.
     */
    public void onVideoResume(boolean seek) {
        if (currentState == CURRENT_STATE_PAUSE) {
            setState(CURRENT_STATE_PLAYING);
        }
    }

    public void release() {
        setState(CURRENT_STATE_NORMAL);
        if (GSYVideoManager.instance().getCurrentPlayer() == this) {
            GSYVideoManager.instance().setCurrentPlayer(null);
        }
    }

    /** Shows the idle look (cover and start button) without changing the play state. */
    public void initUIState() {
        showUi(CURRENT_STATE_NORMAL);
    }

    /** Shows a copy of this player over the activity's content and hands playback to it. */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // In this stub the actionBar and statusBar arguments are ignored and both bars stay
        // visible, whereas the library hides them as requested.
        if (fullPlayer != null) {
            return fullPlayer;
        }
        Activity activity = activityOf(context);
        if (activity == null) {
            return null;
        }
        GSYBaseVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            return null;
        }
        full.setUp(url, cacheWithPlay, title);
        full.mapHeadData = mapHeadData;
        full.playTag = playTag;
        full.playPosition = playPosition;
        full.showPauseCover = showPauseCover;
        full.videoAllCallBack = videoAllCallBack;
        full.lockClickListener = lockClickListener;
        full.videoWidth = videoWidth;
        full.videoHeight = videoHeight;
        full.ifCurrentIsFullscreen = true;
        full.smallPlayer = this;
        full.setState(currentState);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullPlayer = full;
        if (GSYVideoManager.instance().getCurrentPlayer() == this) {
            GSYVideoManager.instance().setCurrentPlayer(full);
        }
        if (videoAllCallBack != null) {
            videoAllCallBack.onEnterFullscreen(url, title, full);
        }
        return full;
    }

    /** Enters full screen in landscape and leaves it in portrait. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig,
                                       OrientationUtils orientationUtils, boolean hideActionBar,
                                       boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!ifCurrentIsFullscreen) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (fullPlayer != null) {
            fullPlayer.clearFullscreenLayout();
        }
    }

    /** Removes the full-screen copy shown in the activity of the context; true if there was one. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activityOf(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) child).smallPlayer != null) {
                ((GSYBaseVideoPlayer) child).clearFullscreenLayout();
                return true;
            }
        }
        return false;
    }

    /** On the full-screen copy: removes it and hands playback back to the player it came from. */
    private void clearFullscreenLayout() {
        GSYBaseVideoPlayer small = smallPlayer;
        ((ViewGroup) getParent()).removeView(this);
        smallPlayer = null;
        small.fullPlayer = null;
        small.videoWidth = videoWidth;
        small.videoHeight = videoHeight;
        small.setState(currentState);
        if (GSYVideoManager.instance().getCurrentPlayer() == this) {
            GSYVideoManager.instance().setCurrentPlayer(small);
        }
        if (videoAllCallBack != null) {
            videoAllCallBack.onQuitFullscreen(url, title, small);
        }
    }

    private void setState(int state) {
        currentState = state;
        showUi(state);
    }

    private void showUi(int state) {
        boolean cover = state == CURRENT_STATE_NORMAL || (state == CURRENT_STATE_PAUSE && showPauseCover);
        thumbLayout.setVisibility(cover ? VISIBLE : INVISIBLE);
        startButton.setImageResource(state == CURRENT_STATE_PLAYING || state == CURRENT_STATE_PREPAREING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
