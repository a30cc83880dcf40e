// Stand-in for the Pangle ad SDK's TTAdSdk (com.bytedance.sdk.openadsdk), written for this project's callers.
package com.bytedance.sdk.openadsdk;

/**
 * No ad network is reached and no init is needed.
 */
public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
