// Stand-in for the Pangle ad SDK's TTRewardVideoAd (com.bytedance.sdk.openadsdk), written for this project's callers.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows nothing: showing reports shown, reward verified (the slot's reward), completed and closed.
 */
public class TTRewardVideoAd {

    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private RewardAdInteractionListener playAgainListener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
        this.playAgainListener = listener;
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onAdShow();
                // Always verifies the reward with the slot's amount and name, unlike the real SDK,
                // which verifies only after enough of the video is watched.
                listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName, 0, "");
                listener.onVideoComplete();
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                            String errorMsg);

        void onSkippedVideo();
    }
}
