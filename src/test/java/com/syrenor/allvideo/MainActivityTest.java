package com.syrenor.allvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.syrenor.allvideo.view.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static List<String> adLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsStandIn")) {
            messages.add(item.msg.split(" ")[0]);
        }
        return messages;
    }

    static Menu menuOf(MainActivity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar))
                .getMenu();
    }

    /** J1: the start shows the tabs, the home page and search, registers the receiver, loads an ad */
    @Test
    public void startsOnHomeWithTabsReceiverAndLoadedAd() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        int options = activity.getSupportActionBar().getDisplayOptions();
        assertEquals(0, options & (android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP
                | android.support.v7.app.ActionBar.DISPLAY_SHOW_HOME));
        PagerSlidingTabStrip tabStrip = activity.findViewById(R.id.pagertabstrip);
        assertEquals(View.VISIBLE, tabStrip.getVisibility());
        assertEquals(2, tabStrip.getChildCount());
        assertEquals("HOME", ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertEquals("HOT MUSIC", ((TextView) tabStrip.getChildAt(1)).getText().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(menuOf(activity).findItem(R.id.action_search));
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
        assertEquals(java.util.Arrays.asList("initialised", "loaded"), adLog());
    }

    /** J6: the second page swaps in the manager menu and shows the ad; the first page swaps back */
    @Test
    public void selectingPagesSwapsMenusAndShowsTheAd() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        PagerSlidingTabStrip tabStrip = activity.findViewById(R.id.pagertabstrip);
        Menu menu = menuOf(activity);

        tabStrip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull(menu.findItem(R.id.delete));
        assertNull(menu.findItem(R.id.action_search));
        assertEquals(java.util.Arrays.asList("initialised", "loaded", "shown", "loaded"), adLog());

        tabStrip.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_down));
        assertNull(menu.findItem(R.id.delete));
    }
}
