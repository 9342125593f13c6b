/*
 * Runs the search and playback page. searchVideos builds a request URL from the api_url preference
 * and fetches and parses it on a background thread. Back on the UI thread it stores the returned
 * array in videos and lists the titles. Tapping a row plays the video at that index and passes its
 * available streams to MainActivity as VideoItems. Rows and videos stay index-aligned because both
 * are replaced in the same UI-thread callback.
 */
package com.syrenor.allvideo.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.syrenor.allvideo.MainActivity;
import com.syrenor.allvideo.R;
import com.syrenor.allvideo.adapter.VideoItem;
import com.syrenor.allvideo.dailymotion.websdk.DMWebVideoView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Home page: search videos, play one and offer its streams for download
 */
public class HomeFragment extends Fragment {
    /**
     * STREAM_FIELDS and RESOLUTIONS are parallel arrays, so field i gets label i; for example,
     * stream_h264_hq_url is shown as 480p. They must stay the same length.
     */
    private static final String[] STREAM_FIELDS = {"stream_h264_ld_url", "stream_h264_url",
            "stream_h264_hq_url", "stream_h264_hd_url"};
    private static final String[] RESOLUTIONS = {"240p", "380p", "480p", "720p"};
    private DMWebVideoView videoPlayer;
    private ArrayAdapter<String> resultsAdapter;
    private JSONArray videos = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        videoPlayer = (DMWebVideoView) view.findViewById(R.id.video_player);
        // Publishes the player through a static field that code outside this fragment reads, such
        // as the tests. Each new view replaces it.
        MainActivity.sharedWebView = videoPlayer;

        ListView listResults = (ListView) view.findViewById(R.id.list_results);
        resultsAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1);
        listResults.setAdapter(resultsAdapter);
        listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videos directly, which relies on the rows having been added
                // in the array's order.
                playVideo(videos.optJSONObject(position));
            }
        });
        return view;
    }

    /**
     * Play the video and offer each of its streams for download
     */
    private void playVideo(JSONObject video) {
        videoPlayer.setVideoId(video.optString("id"));
        ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
        for (int i = 0; i < STREAM_FIELDS.length; i++) {
            // isNull is true both for a missing key and for a JSON null, so only streams present
            // in the response become download choices. If there are none, an empty list is still
            // passed on.
            if (!video.isNull(STREAM_FIELDS[i])) {
                videoItems.add(new VideoItem(video.optString("title"),
                        video.optString(STREAM_FIELDS[i]), RESOLUTIONS[i]));
            }
        }
        ((MainActivity) getActivity()).setDownloadClickListener(videoItems);
    }

    /**
     * Search videos in the background and list their titles
     */
    public void searchVideos(String query) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.hideSearchKeyboard();
        activity.showProgressDialog();
        final String requestUrl = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("api_url", getString(R.string.api_url))
                + "/videos?search=" + Uri.encode(query)
                + "&fields=id,title," + TextUtils.join(",", STREAM_FIELDS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray found = null;
                try (Scanner scanner = new Scanner(new URL(requestUrl).openStream(), "UTF-8")) {
                    // The \A delimiter makes next() return the whole body as one token. Any
                    // failure, from the network to JSON parsing, is caught and leaves found null.
                    found = new JSONObject(scanner.useDelimiter("\\A").next())
                            .getJSONArray("list");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // found is reassigned, so the UI-thread Runnable needs this effectively final copy
                // in order to capture it.
                final JSONArray result = found;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgressDialog();
                        if (result == null) {
                            Toast.makeText(activity, "Search failed, please try again.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        videos = result;
                        resultsAdapter.clear();
                        for (int i = 0; i < result.length(); i++) {
                            resultsAdapter.add(result.optJSONObject(i).optString("title"));
                        }
                    }
                });
            }
        }).start();
    }
}
