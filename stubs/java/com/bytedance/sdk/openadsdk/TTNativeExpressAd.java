// Stand-in for the Pangle ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk), written for this project's callers.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Never handed out: every express ad load reports no fill.
 */
public interface TTNativeExpressAd {

    void render();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
