/*
 * Robolectric tests that drive MainActivity through its tabs, menu, dialogs and broadcasts and
 * check what results. Before each test a local HTTP server from VideoApiServer starts on a free
 * port with a catalogue file, and after the test it stops. search points the api_url preference at
 * that port. Queued UI work is run by draining the main looper, and a search waits on its progress
 * dialog. Ad calls are checked through log lines written under MobileAds.TAG.
 */
package com.syrenor.allvideo;

import static com.syrenor.allvideo.dailymotion.websdk.DMWebVideoView.EMBED_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import videoapi.VideoApiServer;

/**
 * The app's jobs, run from MainActivity against the ad and video API stand-ins
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startVideoApi() throws IOException {
        // Port 0 lets the system choose a free port, which is read back later through
        // getAddress().
        server = VideoApiServer.start(0, "stubs/api/videoapi/catalogue.txt");
    }

    @After
    public void stopVideoApi() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so the activity is fully on
        // screen before any test step.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as runOnUiThread callbacks and
        // click-triggered work, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Menu menu() {
        // The appcompat toolbar with the action_bar id holds the options menu, so items are looked
        // up there.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar))
                .getMenu();
    }

    private void selectPage(int position) {
        ((ViewGroup) activity.findViewById(R.id.pagertabstrip)).getChildAt(position)
                .performClick();
        idle();
    }

    private void select(int itemId) {
        // Calls the handler directly, as a menu tap on that item would.
        activity.onOptionsItemSelected(menu().findItem(itemId));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static String adLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobileAds.TAG)) {
            // Only the first word of each message is kept, so "loaded someId" becomes "loaded" and
            // the joined log reads like "initialised loaded".
            log.append(item.msg.split(" ")[0]).append(" ");
        }
        return log.toString().trim();
    }

    private static File videos(String... names) throws IOException {
        // This is the folder the downloads page reads. createNewFile makes empty files and leaves
        // an existing name as it is.
        File folder = new File(Environment.getExternalStorageDirectory(), "DownloadAll");
        folder.mkdirs();
        for (String name : names) {
            new File(folder, name).createNewFile();
        }
        return folder;
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private ListView search(String query) throws InterruptedException {
        // commit() writes synchronously, so the server address is stored before the query is
        // submitted.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("api_url", "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();
        MenuItem searchItem = menu().findItem(R.id.action_search);
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery(query, true);
        // Read right after submitting, so this is the progress dialog the search opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits at most 500 × 10 ms = 5 s of real time, because the request runs on a real thread.
        // idle() lets the UI callback that hides the dialog run.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        return list(R.id.list_results);
    }

    /** Tabs, the home page, no home button, receiver registered, ad loaded */
    @Test
    public void startsOnHome() {
        start();
        // Both bits must be clear, meaning neither an up arrow nor a home icon is shown.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions()
                & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME));
        ViewGroup tabStrip = activity.findViewById(R.id.pagertabstrip);
        assertEquals("HOME", ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertEquals("HOT MUSIC", ((TextView) tabStrip.getChildAt(1)).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        // initialize followed by one load, with nothing shown yet.
        assertEquals("initialised loaded", adLog());
    }

    /** The second page swaps in the manager menu and shows the ad; the first swaps back */
    @Test
    public void pagesSwapMenus() {
        start();
        selectPage(1);
        assertTrue(menu().findItem(R.id.delete).isVisible());
        assertNull(menu().findItem(R.id.action_search));
        // Opening page 1 adds one show and then one more load to the log.
        assertEquals("initialised loaded shown loaded", adLog());
        selectPage(0);
        assertTrue(menu().findItem(R.id.action_down).isVisible());
        assertNull(menu().findItem(R.id.delete));
    }

    /** List, refresh, unmark all, delete with none marked, mark all, delete with No and Yes */
    @Test
    public void managesDownloadedVideos() throws IOException {
        // The two existing files are listed when the page is created; c.mp4 appears only after
        // refresh.
        File folder = videos("a.mp4", "b.mp4");
        start();
        selectPage(1);
        assertEquals(2, list(R.id.list_videos).getCount());
        videos("c.mp4");
        select(R.id.action_refresh);
        assertEquals(3, list(R.id.list_videos).getCount());

        select(R.id.markall);
        select(R.id.unmarkall);
        assertEquals(0, list(R.id.list_videos).getCheckedItemCount());
        select(R.id.delete);
        assertEquals("No item selected", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        select(R.id.markall);
        select(R.id.delete);
        // No leaves the checks in place, so the next delete still has all three files marked.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, folder.list().length);
        select(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, folder.list().length);
        assertEquals(0, list(R.id.list_videos).getCount());
    }

    /** Deleting removes only the checked files */
    @Test
    public void deletesOnlyCheckedVideos() throws IOException {
        File folder = videos("a.mp4", "b.mp4");
        start();
        selectPage(1);
        // Checks only row 1. Rows are sorted, so that row is b.mp4.
        list(R.id.list_videos).performItemClick(null, 1, 1);
        select(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[a.mp4]", Arrays.toString(folder.list()));
        assertEquals(1, list(R.id.list_videos).getCount());
    }

    /** A completed download refreshes the list, also after a stop and a resume */
    @Test
    public void completedDownloadRefreshesTheList() throws IOException {
        start();
        // The package limits the broadcast to this app. The id extra is the one DownloadManager
        // attaches to this action.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
        videos("a.mp4");
        activity.sendBroadcast(complete);
        idle();
        // The downloads tab was never selected. The ViewPager keeps the neighbouring page created,
        // so its list exists.
        assertEquals(1, list(R.id.list_videos).getCount());

        // Checks that the receiver still fires after a full stop and restart cycle.
        controller.pause().stop().restart().start().resume();
        videos("b.mp4");
        activity.sendBroadcast(complete);
        idle();
        assertEquals(2, list(R.id.list_videos).getCount());
    }

    /** A submitted query lists the matching titles, hides the keyboard and resets the box */
    @Test
    public void searchListsMatchingTitles() throws Exception {
        start();
        InputMethodManager keyboard = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that the search can be seen to hide it.
        keyboard.showSoftInput(activity.findViewById(R.id.pager), 0);
        ListView results = search("OCEAN");
        // The server matches titles without regard to case, so the upper-case OCEAN still finds
        // lower-case titles.
        assertEquals(2, results.getCount());
        assertEquals("Surfing the Big Ocean Swell", results.getItemAtPosition(1));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        MenuItem searchItem = menu().findItem(R.id.action_search);
        assertFalse(searchItem.isActionViewExpanded());
        assertEquals("", ((SearchView) searchItem.getActionView()).getQuery().toString());
        // A query with no match empties the list and replaces the earlier results.
        assertEquals(0, search("zebra").getCount());
    }

    /** Choose a video, then a resolution, then Yes: DownloadManager gets that stream */
    @Test
    public void downloadsTheChosenResolution() throws Exception {
        start();
        // performIdentifierAction goes through the menu as a tap would.
        menu().performIdentifierAction(R.id.action_down, 0);
        assertEquals("Please choose Video first.", ShadowToast.getTextOfLatestToast());

        search("cats").performItemClick(null, 0, 0);
        assertEquals(EMBED_URL + "x4cats", shadowOf(MainActivity.sharedWebView).getLastLoadedUrl());
        menu().performIdentifierAction(R.id.action_down, 0);
        Dialog resolutions = ShadowDialog.getLatestDialog();
        // The server answers all four stream fields, so every resolution is offered.
        assertEquals(4, ((ListView) resolutions.findViewById(R.id.list_resolution)).getCount());
        resolutions.findViewById(R.id.cancel_download).performClick();
        assertFalse(resolutions.isShowing());

        menu().performIdentifierAction(R.id.action_down, 0);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_resolution);
        // Row 3 is stream_h264_hd_url, labelled 720p, which the server serves as
        // /video/<id>-hd.mp4.
        assertEquals("720p", ((TextView) list.getAdapter().getView(3, null, list)).getText());
        list.performItemClick(null, 3, 3);
        answer(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager)
                activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/video/x4cats-hd.mp4"));
        // The destination is the title with its spaces URL-encoded, inside DownloadAll; the +
        // allows doubled slashes.
        assertTrue(shadowOf(request).getDestination().toString()
                .matches("file://.*/DownloadAll/+Funny%20Cats%20Compilation\\.mp4"));
        assertEquals("Downloading video! Please wait for a moment!",
                ShadowToast.getTextOfLatestToast());

        // A name that would leave the folder adds no request.
        activity.downloadVideo(shadowOf(request).getUri().toString(), "../outside");
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // A URL without .mp4 and the name Cats give a file named exactly Cats, with no extension
        // added.
        activity.downloadVideo(shadowOf(request).getUri().toString().replace(".mp4", ""), "Cats");
        assertTrue(shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getPath()
                .endsWith("/Cats"));
    }

    /** Back returns the player to the first video and the activity stays */
    @Test
    public void backReturnsToTheFirstVideo() throws Exception {
        start();
        ShadowWebView player = shadowOf(MainActivity.sharedWebView);
        ListView results = search("ocean");
        for (int i = 0; i < 2; i++) {
            results.performItemClick(null, i, i);
            // Each click loads a video, and its URL is pushed onto the history so that back has an
            // earlier entry to return to.
            player.pushEntryToHistory(player.getLastLoadedUrl());
        }
        // Key down followed by key up makes one complete back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(EMBED_URL + "x1ocean", MainActivity.sharedWebView.getUrl());
        assertFalse(activity.isFinishing());
    }
}
