// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK), written for this project's callers.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
