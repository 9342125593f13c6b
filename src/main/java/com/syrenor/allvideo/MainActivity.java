/*
 * Runs a two-page screen: a home page at index 0 and a hot music page at index 1, with a tab
 * strip, an action-bar menu that changes with the page, and an interstitial ad. A query submitted
 * in the SearchView goes to the home fragment's searchVideos. A list of video items passed to
 * setDownloadClickListener arms the download button, which leads through a resolution dialog and a
 * confirm dialog to downloadVideo; that method queues a DownloadManager request into a DownloadAll
 * folder on external storage. Completion broadcasts reach a receiver built around the hot music
 * fragment's download listener. Most paths read the shared menu and fragments fields, so onCreate
 * and onCreateOptionsMenu must run before page changes or menu clicks.
 */
package com.syrenor.allvideo;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ui.dialog.DialogFactory;
import com.common.util.KeyboardUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.syrenor.allvideo.adapter.MainPagerAdapter;
import com.syrenor.allvideo.adapter.ResolutionAdapter;
import com.syrenor.allvideo.adapter.VideoItem;
import com.syrenor.allvideo.fragment.HomeFragment;
import com.syrenor.allvideo.fragment.HotMusicFragment;
import com.syrenor.allvideo.helper.ActivityHelper;
import com.syrenor.allvideo.receiver.DownloadCompleteReceiver;
import com.syrenor.allvideo.dailymotion.websdk.DMWebVideoView;
import com.syrenor.allvideo.view.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Main page of application
 */
public class MainActivity extends AppCompatActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    private Menu menu;
    private ViewPager pager;
    /**
     * Public and static so code outside this class can set it; onKeyDown sends the back key into
     * this web view's history while it can go back.
     */
    public static DMWebVideoView sharedWebView;
    HotMusicFragment hotMusicFragment;
    private MainPagerAdapter pagerAdapter;
    /**
     * Filled once by setupTabs in pager order; getHomeFragment and getHotMusicFragment rely on
     * home at index 0 and hot music at index 1.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<String> titles = new ArrayList<String>();
    private PagerSlidingTabStrip tabStrip;
    private ProgressDialog progressDialog;
    private MenuItem searchItem;
    private SearchView searchView;
    private MenuInflater menuInflater;
    private MenuItem downloadItem;
    /**
     * Set by readScreenWidth during onCreate and read by showResolutionDialog to pick a dialog
     * size.
     */
    private int screenWidth;

    /**
     * Destination URI of the most recent download, rebuilt by downloadVideo before each request.
     */
    private String downloadPath;

    public HotMusicFragment getHotMusicFragment() {
        // Returns null before setupTabs has filled the list; otherwise it returns the fragment at
        // index 1 only if it really is a HotMusicFragment.
        if (fragments == null || fragments.size() == 0) return null;

        Fragment fragment = fragments.get(1);
        if (fragment instanceof HotMusicFragment) {
            return (HotMusicFragment) fragment;
        }

        return null;
    }

    public void hideSearchKeyboard() {
        if (searchView != null) {
            searchView.clearFocus();
            // Clearing focus first also fires the focus listener from setupSearchView, which
            // collapses the search item and empties the query.
            KeyboardUtil.hideKeyboard(this, searchView);
        }
    }

    /**
     * Must run after a menu inflated from menu_main is stored in the menu field, because it looks
     * up action_search there; onCreateOptionsMenu and the page-0 branch of onPageSelected both
     * call it after inflating.
     */
    public void setupSearchView() {
        /** Setup search buttons **/
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Show submit button
        searchView.setSubmitButtonEnabled(true);
        // Wraps the hint in a font tag so it shows in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>"
                + getResources().getString(R.string.title_search) +
                "</font>"));

        // Get the searchable information
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration so the system search
        // behaviour applies to it.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        // Handle event when clicking search buttons
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false after our own search leaves the SearchView free to run its
                // default submit handling as well.
                search(query);
                return false;
            }
        });

        /**
         * When Search View loses focus, collapse it and reset the query
         */
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MenuItem searchMenuItem = menu.findItem(R.id.action_search);
                    if (searchMenuItem != null) {
                        searchMenuItem.collapseActionView();
                    }
                    // Passing false clears the text without submitting an empty query.
                    searchView.setQuery("", false);
                }
            }
        });
    }

    public void showProgressDialog() {
        // Each call makes a new dialog and overwrites the field, so hideProgressDialog dismisses
        // only the one shown most recently.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
    }

    public void hideProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Methods dealing with downloaded videos
     */
    private boolean receiverRegistered = false;
    IntentFilter downloadFilter;
    /**
     * Receive download complete notification
     */
    private DownloadCompleteReceiver downloadReceiver;

    /**
     * Register download receiver
     */
    private void registerDownloadReceiver() {
        downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Needs the hot music fragment to exist, so setupTabs must run before this; the receiver
        // passes completions to that fragment's download listener.
        downloadReceiver = new DownloadCompleteReceiver(MainActivity.this,
                getHotMusicFragment().getDownloadListener(MainActivity.this));
        registerReceiver(downloadReceiver, downloadFilter);
        // Set right away so that the first onResume after onCreate does not register the same
        // receiver a second time.
        receiverRegistered = true;
    }

    private HomeFragment getHomeFragment() {
        if (fragments == null || fragments.size() == 0) return null;

        // Mirrors getHotMusicFragment for the home page at index 0.
        Fragment fragment = fragments.get(0);
        if (fragment instanceof HomeFragment) {
            return (HomeFragment) fragment;
        }

        return null;
    }


    /**
     * Setup tabs
     */
    private void setupTabs() {
        // onCreate hides the strip until this point, so the tabs only appear once they have pages.
        tabStrip.setVisibility(View.VISIBLE);

        // Setup home and hot music tabs
        fragments.add(Fragment.instantiate(this, HomeFragment.class.getName(), null));
        titles.add(getString(R.string.title_home).toUpperCase(Locale.US));

        fragments.add(Fragment.instantiate(this, HotMusicFragment.class.getName(), null));
        titles.add(getString(R.string.title_hot_music).toUpperCase(Locale.US));

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, titles);

        // Setup pager
        pager.setAdapter(pagerAdapter);

        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(pager);

        // Each page owns its own menu: page 0 reloads menu_main and rebinds search, while page 1
        // loads menu_manager. Both branches clear the shared menu first, so they need
        // onCreateOptionsMenu to have stored it.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_main, menu);
                    // Passing null rebinds the download button after the reinflate, which also
                    // forgets any earlier selection, so tapping it shows the "choose Video first"
                    // toast.
                    setDownloadClickListener(null);
                    setupSearchView();

                } else {
                    menu.clear();
                    menuInflater.inflate(R.menu.menu_manager, menu);
                    // Switching to the hot music page is one of the points where a loaded
                    // interstitial is shown.
                    showInterstitialIfLoaded();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Set current item to the first page
        pager.setCurrentItem(0, true);

        // Set the number of pages that should be retained to either side of the current page
        pager.setOffscreenPageLimit(2);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: setupTabs fills fragments, registerDownloadReceiver reads the
        // hot music fragment from that list, and the ad must be created before it is loaded.
        setContentView(R.layout.activity_main);

        // Disable show home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // ActivityHelper records this activity as the main one and as started.
        ActivityHelper.setMainActivity(this, true);

        ActivityHelper.setActivityStarted(this, true);

        pager = (ViewPager) findViewById(R.id.pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagertabstrip);
        tabStrip.setVisibility(View.GONE);

        tabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator_color));
        tabStrip.setBackgroundColor(getResources().getColor(android.R.color.white));
        tabStrip.setTextColor(getResources().getColor(R.color.colorPrimary));

        setupTabs();

        readScreenWidth();

        // Register download receiver
        registerDownloadReceiver();

        // Get Hot music fragment
        hotMusicFragment = getHotMusicFragment();

        // Setup Google Mobile Ads
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admobappid));

        // Create the interstitial
        setupInterstitialAd();

        // Load Interstitial Ad
        loadInterstitialAd();

    }

    private InterstitialAd interstitialAd;

    /**
     * Setup Interstitial Ad
     */
    private void setupInterstitialAd() {
        // Create the interstitial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Load the next Interstitial Ad
                loadInterstitialAd();
            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()

                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Does nothing if the ad is not set up yet or not loaded, so callers can call it at any time.
     */
    public void showInterstitialIfLoaded() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Perform search
     */
    public void search(String query) {
        // If the home fragment is missing, the query is dropped without notice.
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            // Moves to page 0 so the user sees the results.
            pager.setCurrentItem(0, true);
            homeFragment.searchVideos(query);
            // A new search empties the download selection, so results from an earlier query cannot
            // be downloaded by mistake.
            setDownloadClickListener(null);
        }
    }

    /**
     * Method to download videos
     *
     * @param videoURL     url of video to be downloaded
     * @param videoTitle   title of video to be downloaded, used as file name
     * @return whether a download was queued
     */
    public boolean downloadVideo(String videoURL, String videoTitle) {

        try {
            // External sdcard location
            String pathFolder = Environment.getExternalStorageDirectory() + File.separator + "DownloadAll" + File.separator;

            // Create folder to store downloaded video
            File videoFolder = new File(pathFolder);
            if (!videoFolder.exists()) {
                // Creates only the last folder level.
                videoFolder.mkdir();
            }

            // Append proper file extension to video titles
            String extension = "";
            // The first match wins, so a URL containing both ".mp4" and ".3gp" gets ".mp4". With
            // no match, the file is named by the title alone.
            if (videoURL.contains(".mp4")) {
                extension = ".mp4";
            } else if (videoURL.contains(".3gp")) {
                extension = ".3gp";
            } else if (videoURL.contains(".avi")) {
                extension = ".avi";
            }

            if (extension != null) {
                // Keep the downloaded file inside the download folder
                File videoFile = new File(videoFolder, videoTitle + extension);
                // The trailing separator keeps a sibling such as "DownloadAllOther" from passing
                // the prefix test.
                String folderPath = videoFolder.getCanonicalPath() + File.separator;
                if (!videoFile.getCanonicalPath().startsWith(folderPath)) {
                    return false;
                }
                // Uri.encode escapes characters that are not safe in a URI. For example, the title
                // "My clip" with ".mp4" becomes "My%20clip.mp4" in the destination URI.
                downloadPath = "file://" + pathFolder + "/" + Uri.encode(videoTitle + extension);
            }

            // Start download video
            DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(videoURL));
            downloadRequest.setDestinationUri(Uri.parse(downloadPath));
            // The system notification stays visible during the download and after it completes.
            downloadRequest.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue only queues the request; completion arrives later as
            // ACTION_DOWNLOAD_COMPLETE, which downloadReceiver handles.
            dm.enqueue(downloadRequest);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Create download button click listener
     *
     * @param videoItems videos that can be downloaded, or null if none is chosen
     */
    public void setDownloadClickListener(final ArrayList<VideoItem> videoItems) {

        // Requires the current menu to contain action_down; each call replaces the listener, and
        // the list passed in is captured for later clicks.
        downloadItem = menu.findItem(R.id.action_down);
        // Handle event clicking on download button
        downloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (videoItems == null) {
                    Toast.makeText(getApplicationContext(),
                            "Please choose Video first.", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Show resolution dialog
                showResolutionDialog(videoItems);
                // Show Interstitial Ad
                showInterstitialIfLoaded();
                return false;
            }
        });

    }

    /**
     * Confirm downloading video
     *
     * @param videoItems videos to choose from
     * @param position   position of the chosen video
     */
    public void confirmDownload(final ArrayList<VideoItem> videoItems,
                                final int position) {
        // The chosen item's URL and title are passed to downloadVideo only when the user taps Yes;
        // tapping No or cancelling does nothing.
        Dialog exitDialog = DialogFactory.createConfirmDialog(
                this,
                R.mipmap.ic_launcher, R.string.title_down,
                R.string.yes_down, R.string.no_down, R.string.descript_down,
                new DialogFactory.ConfirmListener() {

                    @Override
                    public void onYes() {
                        // position is the tapped row in the resolution list, used as an index into
                        // the same list that was given to ResolutionAdapter.
                        if (!downloadVideo(videoItems.get(position).getUrl(),
                                videoItems.get(position).getTitle())) {
                            return;
                        }
                        // This toast shows only when downloadVideo queued a request.
                        Toast.makeText(getApplicationContext(),
                                "Downloading video! Please wait for a moment!",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNo() {

                    }
                });
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning false leaves key events to the dialog's default handling, so back
                // still cancels it.
                return false;
            }
        });
        exitDialog.setCancelable(true);
        exitDialog.show();

    }

    /**
     * Display dialog to select video resolution
     *
     * @param videoItems videos to choose from
     */
    public void showResolutionDialog(final ArrayList<VideoItem> videoItems) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new android.support.v7.view.ContextThemeWrapper(this, R.style.AppTheme));
        View convertView = getLayoutInflater().inflate(
                R.layout.layout_video_resolution, null);
        final ListView listViewResolution = (ListView) convertView
                .findViewById(R.id.list_resolution);
        // The dialog is created before its view is set, so the click handlers below can capture it
        // and dismiss it.
        final AlertDialog dialog = builder.create();
        TextView cancelDownload = (TextView) convertView.findViewById(R.id.cancel_download);
        cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ResolutionAdapter listViewResolutionAdapter = new ResolutionAdapter(this, videoItems);
        listViewResolution.setAdapter(listViewResolutionAdapter);
        listViewResolution.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                confirmDownload(videoItems, position);
                // The resolution dialog closes once the confirm dialog has been opened.
                dialog.dismiss();

            }
        });
        listViewResolutionAdapter.notifyDataSetChanged();
        dialog.setView(convertView);
        // Touching outside does not close it; the cancel text or the back key must be used.
        dialog.setCanceledOnTouchOutside(false);

        // Picks a fixed size by screen width. For example, 1440 px gives 1080×1200, 800 px gives
        // 720×800, and 600 px gives 480×533.
        if (screenWidth >= 1080) {
            dialog.getWindow().setLayout(1080, 1200);
        } else if (screenWidth < 1080
                && screenWidth >= 720) {
            dialog.getWindow().setLayout(720, 800);
        } else if (screenWidth < 720) {
            dialog.getWindow().setLayout(480, 533);
        }
        dialog.show();
    }


    /**
     * Read screen width
     */
    public int readScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize reports the usable display size in pixels, which can be less than the physical
        // panel.
        display.getSize(size);
        screenWidth = size.x;
        return screenWidth;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Saves the inflater so that onPageSelected can reinflate the page menus later.
        menuInflater = getMenuInflater();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Stored before setupSearchView and setDownloadClickListener, because both look up items
        // in this field.
        this.menu = menu;
        setupSearchView();

        // Create Download button click listener
        setDownloadClickListener(null);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Going back in the web view consumes the key. This assumes sharedWebView has been set
        // before any key reaches the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && sharedWebView.canGoBack()) {
            sharedWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // These cases act on the hot music page, whose menu_manager menu holds these item ids.
            case R.id.action_refresh:
                hotMusicFragment.refreshVideos();
                break;
            case R.id.markall:
                hotMusicFragment.markAll();
                break;
            case R.id.unmarkall:
                hotMusicFragment.unmarkAll();
                break;
            case R.id.delete:
                boolean isDelete = hotMusicFragment.hasSelectedItems();
                // With no selection the user gets a toast, and the confirm dialog only appears
                // when something is selected.
                if (!isDelete) {
                    Toast.makeText(getApplicationContext(), "No item selected", Toast.LENGTH_SHORT).show();
                } else {
                    // Show dialog confirm delete video
                    showDeleteDialog();
                }
                break;
        }

        // Every case falls through to the superclass after handling, so the method returns
        // whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show dialog delete video
     */
    private void showDeleteDialog() {
        Dialog exitDialog = DialogFactory.createConfirmDialog(
                this,
                R.mipmap.ic_launcher, R.string.title_del,
                R.string.yes_del, R.string.no_del, R.string.descript_del,
                new DialogFactory.ConfirmListener() {

                    @Override
                    public void onYes() {
                        // Delete selected videos
                        hotMusicFragment.deleteSelected();
                    }

                    @Override
                    public void onNo() {

                    }
                });
        exitDialog.setCanceledOnTouchOutside(true);
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return false;
            }
        });
        exitDialog.setCancelable(true);
        exitDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // This branch re-registers after onStop has unregistered. On the first resume after
        // onCreate the flag is already true, so nothing happens.
        if (!receiverRegistered) {
            registerReceiver(downloadReceiver, downloadFilter);
            receiverRegistered = true;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Unregistering only when the flag is set avoids unregistering a receiver that is not
        // registered, which Android rejects with an exception.
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
        super.onStop();
    }

}
