// Stand-in for the Pangle ad SDK's TTAdLoadType (com.bytedance.sdk.openadsdk), written for this project's callers.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
