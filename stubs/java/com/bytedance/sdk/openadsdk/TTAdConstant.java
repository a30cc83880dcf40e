// Stand-in for the Pangle ad SDK's TTAdConstant (com.bytedance.sdk.openadsdk), written for this project's callers.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public static final int VERTICAL = 1;

    public enum RitScenes {
        CUSTOMIZE_SCENES,
        GAME_GIFT_BONUS
    }
}
