/*
 * Runs the shop screen against a local HTTP server serving files from stubs/contentserver/www,
 * with the server URL stored in the app's preferences before each activity starts. Each test
 * clears the catalogue and config cached in AppData so the shop fetches afresh, then drives the
 * shop fragment's lists, the preview pager and the my-materials fragment. Most tests end by
 * checking the activity's result: is_use_sticker names the chosen pack and is_download_completed
 * tells whether this visit downloaded it. Looper idling and await calls sit wherever the UI
 * changes only after posted work or background loading.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.Touch.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garreza.photo.custom.NestedScrollViewClickFixed;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import app.common.DialogUtils;
import app.data.AppData;
import app.ui.editor.MaterialDownloadedFragment;
import app.ui.editor.PreviewThumbnailFragment;
import app.ui.editor.helper.AppConfig;
import beautyroom.beauty.body.photoeditor.R;
import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {
    /**
     * Shared by every test in the class; port 0 lets the system pick a free port, which
     * pointAppAtServer reads back.
     */
    private static HttpServer server;
    private Context context;
    private ShopActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        server = ContentServer.start(0, new File("stubs/contentserver/www"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void pointAppAtServer() {
        context = RuntimeEnvironment.getApplication();
        setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Clearing these statics makes each test load the catalogue and config from the server
        // again instead of reusing a previous test's copy.
        AppData.materialData = null;
        AppData.config = null;
        // As the system does at start: the manifest's provider gives Picasso.get() its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private void setServer(String url) {
        // commit writes synchronously, so the URL is stored before the activity that reads it is
        // built.
        context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit().putString(AppConfig.KEY_SERVER_URL, url).commit();
    }

    /** Marks a pack as downloaded before the shop reads the catalogue. */
    private void downloaded(String dir) throws IOException {
        File folder = new File(context.getFilesDir(), dir);
        folder.mkdirs();
        // createNewFile returns false if the file already exists, so calling this twice for the
        // same pack fails here.
        assertTrue(new File(folder, "1.png").createNewFile());
    }

    private RecyclerView startShop(int request) {
        Intent intent = new Intent(context, ShopActivity.class).putExtra("request", request);
        activity = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        // The shop fragment and its view may appear only after setup returns, so this polls until
        // both exist before the list is looked up.
        await(() -> activity.shopFragment != null && activity.shopFragment.getView() != null);
        return activity.shopFragment.requireView().findViewById(R.id.rcvShopMaterial);
    }

    private static void click(RecyclerView list, int position) {
        // Idling first lets pending layout bind the rows so the view holder exists; idling after
        // runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickTopic(String topic) {
        RecyclerView topics = activity.shopFragment.requireView().findViewById(R.id.rcvTopicMaterial);
        // positionOf maps a topic name to its row in the topic list, so the tests do not depend on
        // the order of topics.
        click(topics, activity.shopFragment.topicAdapter.positionOf(topic));
    }

    @Test
    public void shopListsCatalogueFiltersByTopicsAndSearchAndPages() {
        RecyclerView list = startShop(0);
        // The house ad row, then the first page of six materials.
        assertEquals(7, list.getAdapter().getItemCount());
        clickTopic("frame");
        // The counts show that each tap toggles a topic: frame alone leaves 3 rows, adding sticker
        // gives 6, and clearing both restores the unfiltered 7.
        assertEquals(3, list.getAdapter().getItemCount());
        clickTopic("sticker");
        assertEquals(6, list.getAdapter().getItemCount());
        clickTopic("frame");
        clickTopic("sticker");
        assertEquals(7, list.getAdapter().getItemCount());

        EditText search = activity.shopFragment.requireView().findViewById(R.id.edt_sticker_shop_search);
        search.setText("sky");
        // Search filtering does not finish within setText, so the test waits for the count: "sky"
        // leaves 2 rows and an empty query brings back all 7.
        await(() -> list.getAdapter().getItemCount() == 2);
        search.setText("");
        await(() -> list.getAdapter().getItemCount() == 7);

        NestedScrollViewClickFixed scroll = activity.shopFragment.requireView().findViewById(R.id.nestedScrollView);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling the single child until its bottom meets the viewport's bottom reaches the end
        // of the list; the one-second idle lets the delayed page load run, adding 2 rows to reach
        // 9.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void editorRequestHighlightsItsKindAndDownloadedItemIsReturned() throws IOException {
        // The beach pack is installed before the shop opens, so tapping its row picks it directly
        // instead of offering a download.
        downloaded("bg/beach");
        RecyclerView list = startShop(2313);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView topics = activity.shopFragment.requireView().findViewById(R.id.rcvTopicMaterial);
        // For this request the topic at position 2 is disabled and the one at position 0 shows its
        // overlay, so the request number decides which kind is highlighted.
        assertFalse(topics.findViewHolderForAdapterPosition(2).itemView.isClickable());
        assertEquals(View.VISIBLE, topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_topic_overlay).getVisibility());

        click(list, 6);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("beach", shadowOf(activity).getResultIntent().getStringExtra("is_use_sticker"));
        // With a default of true this passes only if the extra is present and false, since this
        // pack was on disk before the shop opened.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("is_download_completed", true));
    }

    @Test
    public void freeItemDownloadsFromServerAfterFourFailedAdsThenUseReturnsIt() {
        RecyclerView list = startShop(2311);
        // Position 0 is the ad row, so row 1 is material 0, the one checked as installed below.
        click(list, 1);
        PreviewThumbnailFragment preview = DialogUtils.findPreviewFragment(activity);
        assertNotNull(preview);
        View right = preview.requireView().findViewById(R.id.imv_preview_arrow_right);
        right.performClick();
        // Each arrow steps the preview pager by one page.
        assertEquals(1, preview.viewPager.getCurrentItem());
        preview.requireView().findViewById(R.id.imv_preview_arrow_left).performClick();
        assertEquals(0, preview.viewPager.getCurrentItem());

        TextView button = preview.viewPager.findViewWithTag("preview0").findViewById(R.id.txt_preview_download);
        File folder = new File(context.getFilesDir(), "s/cute_cats");
        // The first four taps leave nothing on disk; only the fifth starts the download from the
        // server.
        for (int i = 0; i < 4; i++) button.performClick();
        assertFalse(folder.exists());
        button.performClick();
        await(() -> activity.downloadCompleted);
        assertTrue(new File(folder, "1.png").isFile());
        assertTrue(new File(folder, "2.png").isFile());
        // A download leaves the pack's images in its folder plus a sibling .dat file named after
        // the folder.
        assertTrue(new File(folder.getPath() + ".dat").isFile());
        assertTrue(AppData.materialData.getMaterials().get(0).isInstalled());
        // Once installed the same button reads USE, and tapping it again returns the pack with
        // is_download_completed true.
        assertEquals("USE", button.getText().toString());

        button.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("cute_cats", shadowOf(activity).getResultIntent().getStringExtra("is_use_sticker"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_download_completed", false));
    }

    @Test
    public void proItemOpensPremiumDialogAndBackClosesDialogPreviewThenShop() {
        RecyclerView list = startShop(0);
        // Row 3 is material 2, which matches the preview2 page tag; because it is paid, its button
        // offers the premium upgrade rather than a download.
        click(list, 3);
        PreviewThumbnailFragment preview = DialogUtils.findPreviewFragment(activity);
        TextView button = preview.viewPager.findViewWithTag("preview2").findViewById(R.id.txt_preview_download);
        assertEquals(context.getString(R.string.upgrade_premium), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DialogUtils.findPremiumDialog(activity));

        // Each back press removes one layer, first the premium dialog and then the preview, and
        // only the third finishes the shop with RESULT_CANCELED, while the paid pack is never
        // written to disk.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findPremiumDialog(activity));
        assertFalse(new File(context.getFilesDir(), "s/hearts").exists());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findPreviewFragment(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void myMaterialsListsDownloadedItemsWithHouseAdAndTapReturnsOne() throws IOException {
        downloaded("bg/beach");
        downloaded("f/gold_frame");
        startShop(0);
        // buttonDownload opens the my-materials fragment, whose list holds just the two installed
        // packs with no ad row.
        activity.shopFragment.requireView().findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDownloadedFragment materials = DialogUtils.findMaterialFragment(activity);
        RecyclerView list = materials.requireView().findViewById(R.id.rcvMaterialDownloaded);
        assertEquals(2, list.getAdapter().getItemCount());
        EditText search = materials.requireView().findViewById(R.id.edt_sticker_shop_search);
        search.setText("beach");
        await(() -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        RecyclerView topics = materials.requireView().findViewById(R.id.rcvTopicMaterial);
        // Topic row 1 narrows the list to the gold_frame pack alone, which the final tap returns.
        click(topics, 1);
        assertEquals(1, list.getAdapter().getItemCount());

        View ads = materials.requireView().findViewById(R.id.llMyAds);
        // The ad sits in its own llMyAds view and becomes visible only after it loads, so the test
        // waits before reading the headline the local server supplied.
        await(() -> ads.getVisibility() == View.VISIBLE);
        assertEquals("Puzzle Game", ((TextView) ads.findViewById(R.id.ad_headline)).getText().toString());

        click(list, 0);
        assertEquals("gold_frame", shadowOf(activity).getResultIntent().getStringExtra("is_use_sticker"));
    }

    @Test
    public void downloadedRowHandsItsItemOverAndBackClosesMyMaterialsOnly() throws IOException {
        downloaded("f/gold_frame");
        startShop(0);
        activity.shopFragment.requireView().findViewById(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With my materials open, back closes just that fragment and leaves the shop running.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findMaterialFragment(activity));
        assertFalse(activity.isFinishing());
        // The shop's own downloadedList shows the one installed pack, and a tap returns it just as
        // the my-materials list does.
        assertEquals(1, activity.shopFragment.downloadedList.getAdapter().getItemCount());
        click(activity.shopFragment.downloadedList, 0);
        assertEquals("gold_frame", shadowOf(activity).getResultIntent().getStringExtra("is_use_sticker"));
    }

    @Test
    public void houseAdRowShowsOtherAppsAdAndOpensItsStorePage() {
        RecyclerView list = startShop(0);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row exists before the ad loads; adShown signals that its headline and call-to-action
        // have been filled in.
        await(() -> activity.shopFragment.adShown);
        assertEquals("Puzzle Game", ((TextView) row.findViewById(R.id.ad_headline)).getText().toString());
        row.findViewById(R.id.ad_call_to_action).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=org.example.puzzlegame", store.getDataString());
    }

    @Test
    public void unreachableServerShowsNoConnection() throws IOException {
        // Starting a server and stopping it at once yields a port that refuses connections, so the
        // shop's load fails.
        HttpServer closed = ContentServer.start(0, new File("stubs/contentserver/www"));
        int port = closed.getAddress().getPort();
        closed.stop(0);
        setServer("http://127.0.0.1:" + port + "/");
        RecyclerView list = startShop(0);
        assertEquals(View.VISIBLE, activity.shopFragment.requireView().findViewById(R.id.viewNoConnected).getVisibility());
        // On failure the no-connection view shows and the list stays empty, without even the ad
        // row.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void myMaterialsClosedBeforeItsAdArrives() {
        startShop(0);
        activity.shopFragment.requireView().findViewById(R.id.buttonDownload).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        MaterialDownloadedFragment materials = DialogUtils.findMaterialFragment(activity);
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Back removes the fragment before its ad arrives; waiting for nativeAd and then idling a
        // second lets the late load finish, and the fragment must stay gone.
        await(() -> materials.nativeAd != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(DialogUtils.findMaterialFragment(activity));
    }

    @Test
    public void adWithoutPackageNameIsShown() throws IOException {
        // A different server from MainActivityTest serves an ad with no package name; both the
        // shop row and the my-materials view must still show it.
        HttpServer other = MainActivityTest.serverWithAnAdWithoutPackageName(context);
        setServer("http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            startShop(0);
            await(() -> activity.shopFragment.adShown);
            activity.shopFragment.requireView().findViewById(R.id.buttonDownload).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View ads = DialogUtils.findMaterialFragment(activity).requireView().findViewById(R.id.llMyAds);
            await(() -> ads.getVisibility() == View.VISIBLE);
            assertEquals("Web game", ((TextView) ads.findViewById(R.id.ad_headline)).getText().toString());
        } finally {
            // Stopped in finally so the extra server's port is released even when an assertion
            // fails.
            other.stop(0);
        }
    }
}
