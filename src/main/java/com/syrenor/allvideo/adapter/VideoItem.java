/*
 * Holds a video title, one stream URL and that stream's resolution label. All three are set by the
 * constructor and are only read afterwards.
 */
package com.syrenor.allvideo.adapter;

/**
 * One downloadable stream of a video
 */
public class VideoItem {
    private String title;
    private String url;
    private String resolution;

    public VideoItem(String title, String url, String resolution) {
        this.title = title;
        this.url = url;
        this.resolution = resolution;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getResolution() {
        return resolution;
    }
}
