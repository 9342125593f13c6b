package com.syrenor.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DownloadedVideosTest {

    private static File video(String name) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "DownloadAll");
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        return file;
    }

    private static MainActivity startOnDownloads() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((android.view.ViewGroup) activity.findViewById(R.id.pagertabstrip)).getChildAt(1)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void select(MainActivity activity, int itemId) {
        activity.onOptionsItemSelected(MainActivityTest.menuOf(activity).findItem(itemId));
    }

    private static void answerDelete(MainActivity activity, int button) {
        select(activity, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int rows(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.list_videos)).getCount();
    }

    /** J4: list, refresh, mark all, delete with No and Yes, unmark all, delete with none marked */
    @Test
    public void managesDownloadedVideos() throws IOException {
        File first = video("a.mp4");
        File second = video("b.mp4");
        MainActivity activity = startOnDownloads();
        assertEquals(2, rows(activity));
        File third = video("c.mp4");
        select(activity, R.id.action_refresh);
        assertEquals(3, rows(activity));

        select(activity, R.id.markall);
        answerDelete(activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && second.exists() && third.exists());
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists() || third.exists());
        assertEquals(0, rows(activity));

        video("d.mp4");
        select(activity, R.id.action_refresh);
        select(activity, R.id.markall);
        select(activity, R.id.unmarkall);
        ListView list = activity.findViewById(R.id.list_videos);
        assertEquals(0, list.getCheckedItemCount());
        Dialog lastDialog = ShadowDialog.getLatestDialog();
        select(activity, R.id.delete);
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        assertSame(lastDialog, ShadowDialog.getLatestDialog());
    }

    /** Deleting removes only the checked files */
    @Test
    public void deletesOnlyCheckedVideos() throws IOException {
        File first = video("a.mp4");
        File second = video("b.mp4");
        File third = video("c.mp4");
        MainActivity activity = startOnDownloads();
        ListView list = activity.findViewById(R.id.list_videos);
        list.performItemClick(null, 1, 1);
        answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(first.exists() && third.exists());
        assertFalse(second.exists());
        assertEquals(2, rows(activity));
    }

    /** J5: a completed download refreshes the list, also after the activity was stopped and resumed */
    @Test
    public void completedDownloadRefreshesTheList() throws IOException {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        video("a.mp4");
        sendDownloadComplete(activity);
        assertEquals(1, rows(activity));

        controller.pause().stop().restart().start().resume();
        video("b.mp4");
        sendDownloadComplete(activity);
        assertEquals(2, rows(activity));
    }

    private static void sendDownloadComplete(MainActivity activity) {
        Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
        activity.getApplicationContext().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
