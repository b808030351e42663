/*
 * Drives the home screen through Robolectric against a local content server. The tests cover
 * startup loading of the remote config and house ads, offline recovery, update prompts, every home
 * and more-sheet entry, shop picks, back handling, the permission flow and material removal.
 * Static state in AppData and Navigator is reset before each test, and a fresh PNG is written to
 * the cache so the photo chooser can be answered with it. Tests start cold with start(), or with
 * startReady(), which presets the config so no network wait is needed. pick() answers the chooser
 * and returns the next screen started, which assertStarts checks.
 */
package com.garreza.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.Touch.await;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import app.Touch;
import app.common.DialogUtils;
import app.data.AppData;
import app.ui.editor.BlurFragment;
import app.ui.editor.helper.AppConfig;
import beautyroom.beauty.body.photoeditor.R;
import contentserver.ContentServer;
import lib.editor.core.model.StickerItem;
import lib.editor.core.navigation.Navigator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last;
     * tests that need other content start their own server beside it.
     */
    private static HttpServer server;
    private Context context;
    private ActivityController<MainActivity> controller;
    /**
     * A 40x30 PNG written anew before each test; its width of 40 is what the crop and splash tests
     * read back from CutActivity.TEMP_FILE.
     */
    private File photo;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 picks a free port; setUp reads the real port from the server's address to build
        // the URL.
        server = ContentServer.start(0, new File("stubs/contentserver/www"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // These static fields outlive an activity and are cleared so no test sees another's
        // config. launchState starts at -1 so the startup test can see it replaced by 0 once the
        // config is read.
        AppData.materialData = null;
        AppData.config = null;
        AppData.launchState = -1;
        Navigator.pending = null;
        // Registered for every test, since Picasso loads the home list's images from its
        // provider-held context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Called before the test as well as after it, so roots cached by any earlier test class
        // are also gone.
        forgetFileProviderRoots();
        // The photo lives in the cache folder, which is one of the roots FileProvider rebuilds for
        // this test.
        photo = new File(context.getCacheDir(), "photo.png");
        writePng(photo);
    }

    /** FileProvider keeps its roots for the process; under Robolectric each test has other folders. */
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Stores the base URL under AppConfig.KEY_SERVER_URL. commit is synchronous, so the value is
     * in place before the activity is built.
     */
    private void setServer(String url) {
        context.getSharedPreferences(AppConfig.PREFS, Context.MODE_PRIVATE).edit().putString(AppConfig.KEY_SERVER_URL, url).commit();
    }

    private static void writePng(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any valid image would do; only the 40 pixel width is checked later, after cropping
            // and after the splash.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** As Android starts the app: the launcher intent. */
    private MainActivity start() {
        // setClass pins the component, so this start does not go through the manifest's launcher
        // lookup as HomeLauncher does.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class);
        // The controller is kept in a field so a later newIntent call can reach the same running
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return controller.get();
    }

    /** The remote config has already been read (launch state, one downloaded frame pack), the photo permission granted. */
    private MainActivity startReady(int launchState) {
        // A single frame pack, gold_frame, not yet downloaded. With it the home list counts two
        // items, and removing it leaves one.
        StickerItem item = new StickerItem();
        item.name = "Gold frame";
        item.packageName = "gold_frame";
        item.typeName = "frame";
        AppData.materialData = new AppData.MaterialData(Collections.singletonList(item));
        AppData.launchState = launchState;
        // With Navigator's permissions granted up front, a button goes straight to the photo
        // chooser instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Navigator.permissions());
        return start();
    }

    private static void click(Activity activity, int id) {
        // performClick returns true only when a click listener ran, so this also asserts that the
        // view is wired. Idling runs whatever the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the photo chooser with the photo and returns what the home screen starts next. */
    private IntentForResult pick(MainActivity activity) {
        // The chooser must be started for result with code 409 and must wrap a GET_CONTENT intent
        // as its EXTRA_INTENT.
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(409, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // Hands back the test photo's file URI as the chooser's result. The next started screen is
        // returned, or null when the result opens a fragment instead, as in the splash and motion
        // tests.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Compares the started screen by class name and request code; the extras are left to the
     * caller.
     */
    private static void assertStarts(Class<?> screen, int requestCode, IntentForResult started) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    private static void layOut(View view) {
        // Gives the view a fixed 480x800 size so a RecyclerView creates and binds its children,
        // which getChildAt needs outside a real window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void startLoadsTheRemoteConfigThenShowsFeaturedMaterialAndHouseAd() {
        MainActivity activity = start();
        // The loading animation shows until the remote config has come back from the server.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewLoadingGif).getVisibility());
        await(() -> activity.homeAdapter != null);
        // The stub config delivers launch state 0, so no update dialog shows.
        assertEquals(0, AppData.launchState);
        RecyclerView list = activity.findViewById(R.id.rcv_shop_free_list_home);
        layOut(list);
        // Row 0 holds the first featured material from the stub content.
        assertEquals("Cute cats", ((TextView) list.getChildAt(0).findViewById(R.id.txt_material_name)).getText().toString());
        await(() -> activity.adShown);
        // Of the two house ads, the one for this app itself is skipped.
        assertEquals("Puzzle Game", ((TextView) list.getChildAt(1).findViewById(R.id.ad_headline)).getText().toString());
        // With the ad in place, the list's loading overlay is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_home_loading_list).getVisibility());
    }

    /** The content server with two house ads, the first ("Web game") with no package name. */
    static HttpServer serverWithAnAdWithoutPackageName(Context context) throws IOException {
        // A separate folder reuses the stub config and materials but replaces ads.json.
        File www = new File(context.getCacheDir(), "www");
        www.mkdirs();
        for (String name : new String[]{"config.json", "materials.json"}) {
            Files.copy(new File("stubs/contentserver/www", name).toPath(), new File(www, name).toPath());
        }
        // The first ad has only a title and the second has only a package name, so the test shows
        // that an ad is kept when the package field is absent.
        Files.write(new File(www, "ads.json").toPath(), "{\"ads\": [{\"title\": \"Web game\"}, {\"package_name\": \"org.example.b\"}]}".getBytes());
        return ContentServer.start(0, www);
    }

    @Test
    public void aHouseAdWithoutPackageNameIsShown() throws IOException {
        HttpServer other = serverWithAnAdWithoutPackageName(context);
        // This server only serves this test; it is stopped in finally, while the shared class
        // server stays up.
        setServer("http://127.0.0.1:" + other.getAddress().getPort() + "/");
        try {
            MainActivity activity = start();
            await(() -> activity.adShown);
            RecyclerView list = activity.findViewById(R.id.rcv_shop_free_list_home);
            layOut(list);
            // The title-only ad is the one placed in the ad row.
            assertEquals("Web game", ((TextView) list.getChildAt(1).findViewById(R.id.ad_headline)).getText().toString());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void offlineStartShowsNoNetworkAndReloadsWhenTheNetworkIsBack() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // With no active network and an unreachable port 1, the start cannot load anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        setServer("http://127.0.0.1:1/");
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewNoneNetwork).getVisibility());
        // The loading animation is swapped for the no-network view instead of waiting.
        assertEquals(View.GONE, activity.findViewById(R.id.viewLoadingGif).getVisibility());

        // The real URL is restored before the network comes back, so the reload that the broadcast
        // triggers can succeed.
        setServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // CONNECTIVITY_ACTION with a connected Wi-Fi network in place must reload both the list
        // and the native ad.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> activity.homeAdapter != null && activity.nativeAd != null);
        // After the reload the receiver is dropped, so it does not keep reloading on later network
        // changes.
        assertNull(activity.networkReceiver);
    }

    @Test
    public void forcedUpdateLeavesOnlyTheStore() {
        // Launch state 2 shows an update dialog whose negative button is gone, so the store is the
        // only way out.
        MainActivity activity = startReady(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the app's own store page and finishes the activity;
        // launchState stays 2.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(2, AppData.launchState);
    }

    @Test
    public void offeredUpdateShowsOnce() {
        // Launch state 1 shows the same dialog but dismissible.
        startReady(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The state is set to 0, so the offer does not show on the next start.
        assertEquals(0, AppData.launchState);
    }

    @Test
    public void photoAndHairColourOpenSlimBody() {
        MainActivity activity = startReady(0);
        click(activity, R.id.btn_home_photo);
        IntentForResult body = pick(activity);
        // The plain photo entry starts SlimBodyActivity with the picked path and orientation 0.
        // The missing HairColor extra is what tells it apart from the hair entry.
        assertStarts(SlimBodyActivity.class, 404, body);
        assertEquals(photo.getPath(), body.intent.getStringExtra("path"));
        assertEquals(0, body.intent.getIntExtra("orientationImage", -1));
        assertFalse(body.intent.hasExtra("HairColor"));

        // The hair entry sits in the more sheet, which must be opened first.
        click(activity, R.id.btn_home_more);
        click(activity, R.id.btn_more_hair);
        IntentForResult hair = pick(activity);
        assertStarts(SlimBodyActivity.class, 404, hair);
        assertTrue(hair.intent.getBooleanExtra("HairColor", false));
        // The sheet is hidden again once the hair entry has started its screen.
        assertEquals(View.GONE, activity.moreLayout.getVisibility());
    }

    @Test
    public void editAndCameraOpenTheFrameEditor() throws IOException {
        MainActivity activity = startReady(0);
        click(activity, R.id.btn_home_edit);
        IntentForResult edit = pick(activity);
        assertStarts(FrameEditorActivity.class, 404, edit);
        // The frame editor gets the picked path, sticker mode, frame type -2 and shop false.
        assertEquals(photo.getPath(), edit.intent.getStringExtra("selectedImagePath"));
        assertEquals("sticker", edit.intent.getStringExtra("selectedSticker"));
        assertEquals(-2, edit.intent.getIntExtra("selectedFrameType", 0));
        assertFalse(edit.intent.getBooleanExtra("shop", true));
        // Only the sign of MAX_SIZE is checked, not its value.
        assertTrue(edit.intent.getIntExtra("MAX_SIZE", 0) > 0);

        click(activity, R.id.btn_home_camera);
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Camera capture is started with code 509 and a content URI as output. That URI comes from
        // FileProvider, which is why its cached roots are cleared around each test.
        assertEquals(509, camera.requestCode);
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The camera result below carries no data, so the activity must find the picture in this
        // cache file; it is written before the result is delivered.
        File shot = new File(activity.getCacheDir(), "tmppic141218.jpg");
        writePng(shot);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult fromCamera = shadowOf(activity).getNextStartedActivityForResult();
        assertStarts(FrameEditorActivity.class, 404, fromCamera);
        assertEquals(shot.getPath(), fromCamera.intent.getStringExtra("selectedImagePath"));
    }

    @Test
    public void homeListItemsOpenTheFrameEditorWithTheShopItemOrThePreview() {
        MainActivity activity = startReady(0);
        RecyclerView list = activity.findViewById(R.id.rcv_shop_free_list_home);
        layOut(list);
        // With the item not downloaded, a tap goes through the photo chooser to the frame editor
        // with shop set and the item's type and package.
        assertTrue(list.getChildAt(0).performClick());
        IntentForResult edit = pick(activity);
        assertStarts(FrameEditorActivity.class, 404, edit);
        assertTrue(edit.intent.getBooleanExtra("shop", false));
        assertEquals("frame", edit.intent.getStringExtra("typeItem"));
        assertEquals("gold_frame", edit.intent.getStringExtra("package"));

        // After setDownloadState(1), the same row opens the preview fragment instead of the
        // chooser.
        activity.homeAdapter.items.get(0).setDownloadState(1);
        assertTrue(list.getChildAt(0).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DialogUtils.findPreviewFragment(activity));
    }

    @Test
    public void collageShowsTheGallery() {
        MainActivity activity = startReady(0);
        click(activity, R.id.btn_home_collage);
        assertTrue(DialogUtils.findGalleryFragment(activity).isVisible());
        // The gallery fragment goes on the back stack, so back removes it before any other back
        // handling.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void cutCropsThePhotoThenOpensTheCutScreen() {
        MainActivity activity = startReady(0);
        click(activity, R.id.btn_home_more);
        click(activity, R.id.btn_more_cut);
        IntentForResult crop = pick(activity);
        // The cut entry first sends the picked photo to the crop screen with code 69. The crop
        // screen is then built from that same intent.
        assertStarts(UCropActivity.class, 69, crop);
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        // The second child of the crop layout's root is clicked, and that click must leave
        // RESULT_OK with the crop result intent, which is fed back to the home screen.
        assertTrue(root.getChildAt(1).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertStarts(CutActivity.class, 404, cut);
        // The cut screen is started with from -5, and the cropped picture is written to
        // CutActivity.TEMP_FILE. The picture keeps the photo's 40 px width.
        assertEquals(-5, cut.intent.getIntExtra("from", 0));
        Bitmap cropped = BitmapFactory.decodeFile(activity.getFileStreamPath(CutActivity.TEMP_FILE).getPath());
        assertEquals(40, cropped.getWidth());
    }

    @Test
    public void backgroundAndCutToShareOpenTheCutScreenWithTheirExtras() {
        MainActivity activity = startReady(0);
        // The background entry gives from -3 and shop false; cut-to-share, below, sends no from
        // extra at all.
        click(activity, R.id.btn_more_background);
        IntentForResult background = pick(activity);
        assertStarts(CutActivity.class, 404, background);
        assertEquals(-3, background.intent.getIntExtra("from", 0));
        assertEquals(photo.getPath(), background.intent.getStringExtra("path"));
        assertFalse(background.intent.getBooleanExtra("shop", true));

        click(activity, R.id.btn_more_cut_to_share);
        IntentForResult share = pick(activity);
        assertStarts(CutActivity.class, 404, share);
        assertEquals(photo.getPath(), share.intent.getStringExtra("path"));
        assertFalse(share.intent.hasExtra("from"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-mdpi")
    public void colourSplashClosesAtOnceUnbrushedAsksWhenBrushedAndItsResultGoesOnToTheCutScreen() {
        MainActivity activity = startReady(0);
        click(activity, R.id.btn_more_splash);
        // The splash opens a fragment rather than a screen, so no screen follows the pick.
        assertNull(pick(activity));
        // Closing with nothing brushed removes the fragment at once, with no dialog.
        Touch.tap(DialogUtils.findBlurFragment(activity).requireView().findViewById(R.id.btn_blur_close));
        assertNull(DialogUtils.findBlurFragment(activity));
        click(activity, R.id.btn_more_splash);
        assertNull(pick(activity));
        BlurFragment splash = DialogUtils.findBlurFragment(activity);
        assertTrue(splash.isVisible());
        assertEquals("colorSplash", splash.getMode());
        View brush = splash.requireView().findViewById(R.id.blur_canvas_container);
        // A 20 pixel horizontal stroke from the middle of the canvas marks the picture as brushed,
        // so back now asks before discarding.
        Touch.stroke(brush, brush.getWidth() / 2f, brush.getHeight() / 2f, brush.getWidth() / 2f + 20, brush.getHeight() / 2f);
        activity.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(discard.isShowing());
        // Dismissing the dialog keeps the fragment, so Done below still works on the brushed
        // picture.
        discard.dismiss();
        // Done starts CutActivity with code 204, removes the fragment and writes the result to
        // TEMP_FILE at the photo's width.
        splash.getView().findViewById(R.id.btn_blur_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertStarts(CutActivity.class, 204, shadowOf(activity).getNextStartedActivityForResult());
        assertNull(DialogUtils.findBlurFragment(activity));
        assertEquals(40, BitmapFactory.decodeFile(activity.getFileStreamPath(CutActivity.TEMP_FILE).getPath()).getWidth());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-mdpi")
    public void motionOpensOnThePhotoCancelClosesAndBackAsksBeforeDiscarding() {
        MainActivity activity = startReady(0);
        click(activity, R.id.btn_more_motion);
        // The motion panel is a fragment, so the pick starts no screen.
        assertNull(pick(activity));
        assertTrue(DialogUtils.findMotionFragment(activity).isVisible());
        // A tap on the panel stays on it: the home button under it opens no photo picker.
        assertFalse(Touch.reaches(activity.findViewById(R.id.btn_home_photo)));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Cancel, with nothing drawn, closes at once.
        DialogUtils.findMotionFragment(activity).requireView().findViewById(R.id.button_cancel_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reopened below so the back path can be checked on a fresh panel.
        assertNull(DialogUtils.findMotionFragment(activity));

        click(activity, R.id.btn_more_motion);
        assertNull(pick(activity));
        // Back asks with a dialog, and its positive button discards and removes the panel.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findMotionFragment(activity));
    }

    @Test
    public void collectionCartMoreAndShop() {
        // The remote config has not come yet (no server): the list is still loading and btnMore shows.
        setServer("http://127.0.0.1:1/");
        // A preset material list gives the shop an item to show while the config never arrives.
        AppData.materialData = new AppData.MaterialData(Collections.singletonList(new StickerItem()));
        MainActivity activity = start();
        click(activity, R.id.btnMore);
        // btnMore opens the shop fragment.
        assertTrue(DialogUtils.findShopFragment(activity).isVisible());

        click(activity, R.id.btn_home_cart);
        // The cart opens the app's own store page.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // Permissions are granted only here, because the collection needs them while the cart and
        // shop do not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Navigator.permissions());
        click(activity, R.id.btn_home_collection);
        // The collection starts GalleryActivity with no extras, the start that GalleryActivityTest
        // reproduces.
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.btn_home_more);
        assertEquals(View.VISIBLE, activity.moreLayout.getVisibility());
        // The more entry both shows the sheet and expands it.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
    }

    @Test
    public void shopPickOfABackgroundOpensTheCutScreenWithTheShopItem() {
        setServer("http://127.0.0.1:1/");
        StickerItem item = new StickerItem();
        item.packageName = "beach";
        item.typeName = "background";
        AppData.materialData = new AppData.MaterialData(Collections.singletonList(item));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Navigator.permissions());
        MainActivity activity = start();
        // The shop opens while the config never arrives, so its list comes only from the preset
        // material.
        click(activity, R.id.btnMore);
        RecyclerView shop = DialogUtils.findShopFragment(activity).requireView().findViewById(R.id.rcvShopMaterial);
        layOut(shop);
        // The beach item is bound at adapter position 1 of the shop list.
        assertTrue(shop.findViewHolderForAdapterPosition(1).itemView.performClick());
        IntentForResult cut = pick(activity);
        assertStarts(CutActivity.class, 404, cut);
        assertEquals(-3, cut.intent.getIntExtra("from", 0));
        // A background pick goes to the cut screen, not the frame editor, with from -3, shop true
        // and the item's type and package.
        assertTrue(cut.intent.getBooleanExtra("shop", false));
        assertEquals("background", cut.intent.getStringExtra("typeItem"));
        assertEquals("beach", cut.intent.getStringExtra("package"));
    }

    @Test
    public void backClosesTheShopThenTheSheetThenExitsOnASecondPressWithinTwoSeconds() {
        setServer("http://127.0.0.1:1/");
        AppData.materialData = new AppData.MaterialData(Collections.singletonList(new StickerItem()));
        MainActivity activity = start();
        click(activity, R.id.btnMore);
        click(activity, R.id.btn_home_more);
        // The first back closes the shop while the sheet stays expanded.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogUtils.findShopFragment(activity));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.bottomSheetBehavior.getState());
        activity.onBackPressed();
        // The second back collapses the sheet; a second of looper time lets the sheet settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.bottomSheetBehavior.getState());

        activity.onBackPressed();
        // With nothing left open, back shows the exit toast instead of finishing.
        assertEquals(context.getString(R.string.please_click_back_to_exit), ShadowToast.getTextOfLatestToast());
        // 2.1 s passes the two-second window, so the next press only starts a new window and the
        // press right after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editMoreReopensTheFrameEditorOnTheSavedPicture() {
        startReady(0);
        // newIntent delivers editMore to the running activity, which starts the frame editor on
        // imagePath with frame type -2 and no chooser.
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("editMore", true).putExtra("imagePath", photo.getPath()));
        IntentForResult edit = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertStarts(FrameEditorActivity.class, 404, edit);
        assertEquals(photo.getPath(), edit.intent.getStringExtra("selectedImagePath"));
        assertEquals(-2, edit.intent.getIntExtra("selectedFrameType", 0));
    }

    @Test
    public void deniedPermissionShowsTheEducationDialogWhichAsksAgain() {
        // No permissions are granted here, so the photo button must ask for them first.
        AppData.materialData = new AppData.MaterialData(Collections.singletonList(new StickerItem()));
        AppData.launchState = 0;
        MainActivity activity = start();
        click(activity, R.id.btn_home_photo);
        assertEquals(Navigator.REQUEST_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denied result shows the education dialog with the permission_education_message text.
        activity.onRequestPermissionsResult(Navigator.REQUEST_PERMISSION, Navigator.permissions(), new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.permission_education_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button issues a new permission request, seen as a different request object.
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionRunsTheWaitingAction() {
        AppData.materialData = new AppData.MaterialData(Collections.singletonList(new StickerItem()));
        AppData.launchState = 0;
        MainActivity activity = start();
        click(activity, R.id.btn_home_photo);
        // The permission request is seen here as a start for result with code
        // Navigator.REQUEST_PERMISSION.
        assertEquals(Navigator.REQUEST_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Navigator.permissions());
        activity.onRequestPermissionsResult(Navigator.REQUEST_PERMISSION, Navigator.permissions(), new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the waiting action runs and the photo chooser starts with code 409.
        assertEquals(409, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void removedMaterialLeavesTheHomeList() {
        MainActivity activity = startReady(0);
        assertEquals(2, activity.homeAdapter.getItemCount());
        // A local broadcast naming gold_frame must drop that item, taking the home list from two
        // items to one.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("remove-material-broadcastintent").putExtra("packageNameSticker", "gold_frame"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.homeAdapter.getItemCount());
    }
}
