package com.lorrono.tata.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The player of the detail pages. Callers use only the base player's API.
 */
public class SampleVideo extends StandardGSYVideoPlayer {

    public SampleVideo(Context context) {
        super(context);
    }

    public SampleVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
