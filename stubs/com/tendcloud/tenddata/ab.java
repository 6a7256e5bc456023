// Stand-in for the TalkingData SDK's internal holder class ab: mContext is the application context, set by every TCAgent call.
package com.tendcloud.tenddata;

import android.content.Context;

public class ab {
    public static Context mContext;
}
