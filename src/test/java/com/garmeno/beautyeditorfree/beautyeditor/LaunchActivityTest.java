/*
 * Robolectric tests of the launch screen: the cross-promotion grid loaded from the app-list
 * server, the header filling the screen when that list can't be shown, the rate dialog on back,
 * the entry buttons, a notification extra and native ad loading. Most tests call serverStopped
 * first, so the app-list request fails at once instead of reaching a real host. The grid test
 * instead starts AppListServer on a free port and points ApiClient.baseUrl at it.
 * ApiClient.baseUrl and AdLoader's serveNextLoad and failNextLoads are static and outlive a test,
 * so each test sets them before launching.
 */
package com.garmeno.beautyeditorfree.beautyeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.selficam.Preview;
import com.garmeno.beautyeditorfree.selficam.SelfiCamera;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import app.ads.NativeAdManager;
import app.ads.ViewIds;
import app.beauty.editor.api.ApiClient;
import app.rate.Ids;
import applistserver.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Prefix of the store page address; a tap on a grid entry or the notification extra is
     * expected to open it with the package name appended.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** Points the app at a loopback port where nothing listens: the server is stopped. */
    private static void serverStopped() throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
        // that port with no listener, so the app's request is refused promptly.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiClient.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static LaunchActivity launch(Intent intent) {
        // setup() takes the activity through creation and resume, so the app-list request and the
        // ad load have already started when this returns.
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the app-list request has answered (success or failure). */
    private static void awaitAnswer(LaunchActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        // The request answers asynchronously. The loop stops once an adapter is set (success) or
        // the grid is GONE (failure). Its 250 rounds of 20 ms cap the wait at about 5 s, after
        // which the caller's asserts report whatever state was reached.
        for (int i = 0; i < 250 && grid.getAdapter() == null && grid.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            // Idling runs the callbacks the response posted to the main looper, which set the
            // adapter or hide the grid.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void assertHeaderFillsScreen(LaunchActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view_crosspromtion).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarView).getVisibility());
        // With no grid and no toolbar, the collapsing header's layout height must equal the
        // display height in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels,
                activity.findViewById(R.id.collapsingLayout).getLayoutParams().height);
    }

    @Test
    public void gridShowsOtherAppsCachesTheListAndATapOpensTheStorePage() throws Exception {
        // Port 0 again picks a free port, read back through getPort; the server answers from the
        // files under the stubs directory.
        AppListServer server = new AppListServer(0, new File("stubs/applistserver/data"));
        server.start();
        try {
            ApiClient.baseUrl = "http://127.0.0.1:" + server.getPort() + "/";
            LaunchActivity activity = launch(new Intent());
            awaitAnswer(activity);
            RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
            assertEquals(View.VISIBLE, grid.getVisibility());
            // Three entries are shown, none of them this app itself. The cached JSON still
            // contains this app's package, so the activity drops its own entry from the list it
            // shows.
            assertEquals(3, grid.getAdapter().getItemCount());
            for (int i = 0; i < 3; i++) {
                assertFalse(activity.getPackageName().equals(activity.lanviTecController.apps.get(i).getPackageName()));
            }
            // The raw list is cached under "json_string" in the "user" preferences. The "" default
            // makes a missing cache fail the contains checks.
            String cached = activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("json_string", "");
            assertTrue(cached.contains("\"packageName\":\"com.example.stickermaker\""));
            assertTrue(cached.contains(activity.getPackageName()));

            // One more idle pass lets the RecyclerView lay out its children, so getChildAt(0) is
            // not null.
            shadowOf(Looper.getMainLooper()).idle();
            View first = grid.getChildAt(0);
            assertEquals("Photo Collage", ((TextView) first.findViewById(ViewIds.tvLanviTecFirst)).getText().toString());
            // The tap goes to the centre of the first cell, in the grid's own coordinates.
            float x = first.getLeft() + first.getWidth() / 2f;
            float y = first.getTop() + first.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // The clock moves 150 ms between down and up, matching the up event's time, so the
            // gesture is handled as a short tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(STORE + "com.example.photocollage", store.getDataString());
            // A second started activity would mean the tap was handled twice.
            assertNull("one tap opens one page", shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverStoppedFillsTheScreenWithTheHeader() throws Exception {
        serverStopped();
        LaunchActivity activity = launch(new Intent());
        // The network still counts as available, so the full-screen header comes from the failed
        // request rather than from the offline check.
        assertTrue(activity.isNetworkAvailable());
        awaitAnswer(activity);
        assertHeaderFillsScreen(activity);
    }

    @Test
    public void offlineFillsTheScreenWithTheHeader() throws Exception {
        serverStopped();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks left the activity sees itself offline. The header is asserted straight
        // after launch, without awaitAnswer, so this path lays out the header during startup.
        shadowOf(connectivity).clearAllNetworks();
        LaunchActivity activity = launch(new Intent());
        assertHeaderFillsScreen(activity);
    }

    @Test
    public void backShowsTheRateDialogWhoseRateButtonOptsOutThenBackCloses() throws Exception {
        serverStopped();
        LaunchActivity activity = launch(new Intent());
        // The first back press shows the rate dialog instead of finishing.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The rate button opens the market page for this app and stores the opt-out flag checked
        // below.
        dialog.findViewById(Ids.rateus).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).getBoolean("rta_opt_out", false));

        // After opting out, a second back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        serverStopped();
        LaunchActivity activity = launch(new Intent());
        activity.findViewById(R.id.cameraEntry).performClick();
        // getNextStartedActivity takes started intents in order, so each assert checks the intent
        // from the click just before it.
        assertEquals(SelfiCamera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.editorEntry).performClick();
        assertEquals(Preview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Accessories: the picker's chooser, then the picked photo goes to AccessoriesActivity.
        activity.findViewById(R.id.accessoriesEntry).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(activity.getFilesDir(), "photo.jpg");
        // The result is delivered as the answer to the chooser request. The photo file is never
        // written; only its path must reach AccessoriesActivity as the "imagePath" extra.
        shadowOf(activity).receiveResult(chooser, LaunchActivity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent accessories = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccessoriesActivity.class.getName(), accessories.getComponent().getClassName());
        assertEquals(photo.getPath(), accessories.getStringExtra("imagePath"));
    }

    @Test
    public void notificationExtraOpensThatAppsStorePage() throws Exception {
        serverStopped();
        // The extra alone makes launch open that app's store page, with no tap.
        LaunchActivity activity = launch(new Intent().putExtra(LaunchActivity.packageNameExtraKey, "com.example.promoted"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.promoted", store.getDataString());
    }

    @Test
    public void nativeAdLoadsIntoTheLaunchScreen() throws Exception {
        serverStopped();
        // The next native ad load delivers this ad; its headline is checked below.
        AdLoader.serveNextLoad = new UnifiedNativeAd("Try this", "An ad body", "Install", null);
        LaunchActivity activity = launch(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout container = activity.findViewById(R.id.nativeAdContainer);
        // Exactly one child: the loaded ad view is added once.
        assertEquals(1, container.getChildCount());
        UnifiedNativeAdView adView = (UnifiedNativeAdView) container.getChildAt(0);
        assertEquals("Try this", ((TextView) adView.getHeadlineView()).getText().toString());
    }

    @Test
    public void failedAdLoadsAreRetriedAFewTimesThenLeft() throws Exception {
        serverStopped();
        // Ten queued failures. The first attempt and each of the MAX_RETRIES retries use up one,
        // so 10 - 1 - MAX_RETRIES remain; with 3 retries, 6 would be left.
        AdLoader.failNextLoads = 10;
        launch(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        int left = AdLoader.failNextLoads;
        // The static count is reset before the assert, so a failure here can't leak queued
        // failures into later tests.
        AdLoader.failNextLoads = 0;
        assertEquals(10 - 1 - NativeAdManager.MAX_RETRIES, left);
    }
}
