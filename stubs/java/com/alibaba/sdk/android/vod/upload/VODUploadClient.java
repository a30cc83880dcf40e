// Stand-in for Aliyun VOD upload's VODUploadClient (com.alibaba.sdk.android.vod.upload), written for this project's callers.
package com.alibaba.sdk.android.vod.upload;

/** Only a field type in the project: it is never created or called. */
public class VODUploadClient {
}
