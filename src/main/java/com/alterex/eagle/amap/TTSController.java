/*
 * Combines text-to-speech with the navigation callbacks. The speech engine starts lazily from
 * init, playText or startSpeaking, and text asked for before the engine is ready is held and
 * spoken from onInit. When a route is calculated, the route screen passed to getInstance (held
 * weakly) is told. Navigation then starts in emulator mode if the bundle from setBundle has
 * "isemulator" set to true, and in GPS mode otherwise. The start of navigation is announced by
 * voice.
 */
package com.alterex.eagle.amap;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * 导航语音和导航流程：路线页把它注册为 AMapNavi 的监听，路线算好后开始导航，
 * 页面参数是路线页 setBundle 给的 extras。
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

    /**
     * 路线页实现：内置导航的路线规划结果
     */
    public interface OnCalculateRouteListener {
        void onCalculateRouted();

        void onRouteFailed();
    }

    /**
     * One instance per process, built on the application context; later getInstance calls only
     * replace the route listener.
     */
    private static TTSController ttsManager;
    private Context mContext;
    private TextToSpeech mTts;
    private boolean mReady;
    private String mPending;
    private Bundle mBundle;
    private OnCalculateRouteListener mListener;
    private WeakReference<OnCalculateRouteListener> mListenerRef;

    /**
     * 传入的是路线页时，它也成为路线规划结果的监听
     */
    public static TTSController getInstance(Context context) {
        if (ttsManager == null) {
            ttsManager = new TTSController(context.getApplicationContext());
        }
        if (context instanceof OnCalculateRouteListener) {
            // Held weakly so a closed route screen can be collected; routeListener then yields
            // null and the callbacks skip it.
            ttsManager.mListenerRef = new WeakReference<>((OnCalculateRouteListener) context);
        }
        return ttsManager;
    }

    private TTSController(Context context) {
        mContext = context;
    }

    public void init() {
        if (mTts == null) {
            mTts = new TextToSpeech(mContext, this);
        }
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS leaves the engine unready, so later playText calls only
        // overwrite the pending text.
        mReady = status == TextToSpeech.SUCCESS;
        if (mReady) {
            mTts.setLanguage(Locale.CHINESE);
            // Only the last text asked for before readiness is spoken, because playText overwrote
            // the earlier ones.
            if (mPending != null) {
                speak(mPending);
                mPending = null;
            }
        }
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void startSpeaking() {
        init();
    }

    public void stopSpeaking() {
        mPending = null;
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * 播报一段文字；引擎还没准备好时，准备好后播报最后一段
     */
    public void playText(String text) {
        init();
        if (mReady) {
            speak(text);
        } else {
            mPending = text;
        }
    }

    private OnCalculateRouteListener routeListener() {
        return mListenerRef != null ? mListenerRef.get() : null;
    }

    private void speak(String text) {
        // QUEUE_ADD plays phrases one after another instead of cutting each other off. The text's
        // hash serves as the utterance id.
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(text.hashCode()));
    }

    @Override
    public void onCalculateRouteSuccess() {
        OnCalculateRouteListener listener = routeListener();
        if (listener != null) {
            listener.onCalculateRouted();
        }
        // Without a bundle the default is real GPS navigation.
        boolean emulator = mBundle != null && mBundle.getBoolean("isemulator");
        AMapNavi.getInstance(mContext).startNavi(emulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        OnCalculateRouteListener listener = routeListener();
        if (listener != null) {
            listener.onRouteFailed();
        }
    }

    @Override
    public void onStartNavi(int type) {
        playText("开始导航");
    }
}
