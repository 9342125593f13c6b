package com.syrenor.allvideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when DownloadManager finishes a download
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private DownloadListener listener;

    /**
     * Called when a download completes
     */
    public interface DownloadListener {
        void onDownloadComplete();
    }

    public DownloadCompleteReceiver(Context context, DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onDownloadComplete();
    }
}
