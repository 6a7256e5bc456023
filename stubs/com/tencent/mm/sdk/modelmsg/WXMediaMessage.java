// Stand-in for the old WeChat SDK: a shared message with its thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/** WeChat is not installed here, so no request is sent and nothing reads the media or the thumbnail. */
public class WXMediaMessage {
    public String title;
    public String description;

    public WXMediaMessage(IMediaObject mediaObject) {
    }

    public void setThumbImage(Bitmap thumb) {
    }

    public interface IMediaObject {
    }
}
