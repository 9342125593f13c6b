/*
 * Lists the file names in the DownloadAll folder on external storage as a multiple-choice list and
 * acts on the checked rows. refreshVideos rebuilds the rows and clears the checks. It runs when
 * the view is created, after deleteSelected, and from the listener that getDownloadListener
 * returns. Every other method needs onCreateView to have run first, because listVideos and
 * videosAdapter are set only there.
 */
package com.syrenor.allvideo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrenor.allvideo.R;
import com.syrenor.allvideo.receiver.DownloadCompleteReceiver;

import java.io.File;
import java.util.Arrays;

/**
 * Page of downloaded videos
 */
public class HotMusicFragment extends Fragment {
    private ListView listVideos;
    private ArrayAdapter<String> videosAdapter;
    private File downloadFolder =
            new File(Environment.getExternalStorageDirectory(), "DownloadAll");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_music, container, false);
        listVideos = (ListView) view.findViewById(R.id.list_videos);
        videosAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice);
        listVideos.setAdapter(videosAdapter);
        refreshVideos();
        return view;
    }

    /**
     * Read the download folder again, with no row checked
     */
    public void refreshVideos() {
        // list() gives null when the folder is missing or unreadable, and the adapter then stays
        // empty. Sorting keeps row order stable: b.mp4 and a.mp4 are listed as a.mp4, b.mp4.
        String[] names = downloadFolder.list();
        videosAdapter.clear();
        if (names != null) {
            Arrays.sort(names);
            videosAdapter.addAll(names);
        }
        // Checks are held by row position in the ListView. Clearing them prevents a check from
        // staying on whatever name now sits at that row.
        listVideos.clearChoices();
    }

    public void markAll() {
        setAllChecked(true);
    }

    public void unmarkAll() {
        setAllChecked(false);
    }

    private void setAllChecked(boolean checked) {
        for (int i = 0; i < videosAdapter.getCount(); i++) {
            listVideos.setItemChecked(i, checked);
        }
    }

    public boolean hasSelectedItems() {
        return listVideos.getCheckedItemCount() > 0;
    }

    /**
     * Delete the checked videos from disk, then read the folder again
     */
    public void deleteSelected() {
        // The checked positions match the adapter rows because nothing changes the adapter between
        // checking and deleting. The refresh afterwards rebuilds the list from what is actually
        // left on disk.
        SparseBooleanArray checked = listVideos.getCheckedItemPositions();
        for (int i = 0; i < videosAdapter.getCount(); i++) {
            if (checked.get(i)) {
                new File(downloadFolder, videosAdapter.getItem(i)).delete();
            }
        }
        refreshVideos();
    }

    /**
     * Listener that refreshes the list when a download completes
     */
    public DownloadCompleteReceiver.DownloadListener getDownloadListener(Context context) {
        return new DownloadCompleteReceiver.DownloadListener() {
            @Override
            public void onDownloadComplete() {
                refreshVideos();
            }
        };
    }
}
