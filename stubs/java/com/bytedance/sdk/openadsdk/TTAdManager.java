// Stand-in for the Pangle ad SDK's TTAdManager (com.bytedance.sdk.openadsdk), written for this project's callers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
