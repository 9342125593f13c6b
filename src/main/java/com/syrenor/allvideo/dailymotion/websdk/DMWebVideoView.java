package com.syrenor.allvideo.dailymotion.websdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Video player showing the embed page of a video
 */
public class DMWebVideoView extends WebView {
    public static final String EMBED_URL = "https://www.dailymotion.com/embed/video/";

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    /**
     * Play the video with that id
     */
    public void setVideoId(String videoId) {
        loadUrl(EMBED_URL + videoId);
    }
}
