/*
 * Robolectric tests of the garage. They use a list of cars or drivers opened from the launcher's
 * drawer, and an editor for one entry. The editor's photo comes from the camera or a gallery pick
 * and is framed in a cropper. They also cover sending the garage to the test server, keyed by the
 * device id. Each test keeps the server that TestProcess.server() returns and reads back through
 * garageOf and tokenOf what the app sent. Entries are added either through the editor or directly
 * through GarageHelper. The list, editor and cropper are each built from the intent the screen
 * before started.
 */
package ru.talnelia.garage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.edmodo.cropper.CropImageView;
import com.google.android.material.navigation.NavigationView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.stub.StubServer;
import ru.talnelia.ui.cropper.CropImageActivity;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.search.SearchFragment;
import ru.talnelia.ui.garage.edit.GarageObjectEditActivity;
import ru.talnelia.ui.garage.view.GarageListActivity;
import ru.talnelia.ui.garage.view.GarageListFragment;

/** J10 list/select/delete, J11 add and edit with a photo, J12 sync with the stand-in's act.php. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest {
    /**
     * The Robolectric application, used for its package manager, permissions, latest popup,
     * strings and folders.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and read by tests to see the token and garage the app sent for this device.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestProcess.server();
    }

    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /** The launcher's drawer item opens the garage list. */
    private ActivityController<GarageListActivity> openFromDrawer() {
        // Builds a new launcher on each call. Its drawer item starts the garage list, and the
        // list's controller is returned so tests can pause, resume or send it new intents.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        NavigationView drawer = search.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_autos, 0));
        return Robolectric.buildActivity(GarageListActivity.class, shadowOf(search).getNextStartedActivity()).setup();
    }

    private static GarageObjectEditActivity openEditor(Activity from) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // The list must have started the editor for a result with request code 208, or the
        // assertion fails.
        assertEquals(208, started.requestCode);
        return Robolectric.buildActivity(GarageObjectEditActivity.class, started.intent).setup().get();
    }

    /**
     * Does the same per-key typing as FineScreens.type, which is package-private in the fines
     * package and so cannot be reached from here.
     */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /**
     * Fills the plate's three parts, the region and the STS; an empty string leaves its field
     * untouched.
     */
    private static void fillCar(Activity edit, String letter, String digits, String letters, String region, String sts) {
        type(edit, R.id.et_car_number1, letter);
        type(edit, R.id.et_car_number2, digits);
        type(edit, R.id.et_car_number3, letters);
        type(edit, R.id.et_car_number_region, region);
        type(edit, R.id.et_document, sts);
    }

    private static GarageHelper helper() {
        // Casts the application to App to reach the GarageHelper that reads and writes the stored
        // garage.
        return ((App) RuntimeEnvironment.getApplication()).get().getGarageHelper();
    }

    /**
     * Builds an entry that is not yet saved, for tests to pass to addGarage and fill the garage
     * without the editor.
     */
    private static GarageObject car(String number, String region, String sts) {
        GarageObject car = GarageHelper.createWithType("car");
        car.setCarNumber(number);
        car.setCarRegion(region);
        car.setCarDocument(sts);
        return car;
    }

    private JSONArray serverGarage() {
        // The server's garage for this device's id, as a JSON array with one object per entry.
        return server.garageOf(Preferences.getDeviceId());
    }

    @Test
    public void addCarWithCameraPhotoShowsInListAndReachesServer() throws Exception {
        // The push token is set before any change, so that the new entry can be sent to the
        // server.
        Preferences.setFcmToken("token-add");
        ActivityController<GarageListActivity> listController = openFromDrawer();
        GarageListActivity list = listController.get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_add));
        GarageObjectEditActivity edit = openEditor(list);
        EditorInfo keyboard = new EditorInfo();
        // Asking the plate field for an input connection fills EditorInfo, and its class bits tell
        // which keyboard is requested.
        edit.findViewById(R.id.et_car_number1).onCreateInputConnection(keyboard);
        assertEquals("the keyboard is asked for text", InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        fillCar(edit, "А", "123", "ВС", "77", "7701123456");

        // the camera app is the host's part: it resolves, is allowed, and writes where EXTRA_OUTPUT points
        ResolveInfo camera = new ResolveInfo();
        // A camera activity that resolves for ACTION_IMAGE_CAPTURE, together with the two granted
        // permissions, is set up before the image click, so the capture intent can be started.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.iv_image).performClick();
        // The image click opens a popup, and its list is found by walking the content views; item
        // 0 takes a photo, and the other tests use item 1 to pick one.
        ListView popup = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        assertEquals(app.getString(R.string.label_take_photo), popup.getAdapter().getItem(0).toString());
        popup.performItemClick(null, 0, 0);
        IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // EXTRA_OUTPUT is a FileProvider URI. The test writes a 64x48 PNG under its last path
        // segment in the external cache folder, as the camera would, before it delivers the OK
        // result.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ru.gibddrus.fileprovider", output.getAuthority());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png",
                new File(app.getExternalCacheDir(), output.getLastPathSegment()));
        // A null data intent is enough, since the photo sits in the output file.
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // Next the editor starts the cropper for a result.
        IntentForResult cropStart = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        View loading = crop.findViewById(R.id.loading_progress_bar_layout);
        // The loading layout must go, and the absence of any toast shows that the photo was read.
        TestProcess.await(() -> loading.getVisibility() == View.GONE);
        assertNull("the photo loads", ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the user looks at the photo, frames are drawn
        crop.findViewById(R.id.button_crop).performClick();
        // The crop click finishes the cropper with RESULT_OK, and its result intent goes back to
        // the editor as the crop result.
        TestProcess.await(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(edit).receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        View save = edit.findViewById(R.id.btn_save);
        // With the form filled and the photo cropped, Save is enabled.
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving finishes the editor and shows saved_success_message.
        TestProcess.await(edit::isFinishing);
        assertEquals(app.getString(R.string.saved_success_message), ShadowToast.getTextOfLatestToast());

        List<GarageObject> cars = helper().getAll();
        assertEquals(1, cars.size());
        File image = new File(cars.get(0).getImagePath());
        // The cropped image is kept in getFilesDir, not in the external cache folder the camera
        // wrote to.
        assertTrue("the cropped photo is kept in the files folder", image.isFile());
        assertEquals(app.getFilesDir(), image.getParentFile());

        // The list is paused and resumed before it is checked. It then has one page, titled with
        // the plate in Latin letters (typed as А123ВС) and the region.
        listController.pause().resume();
        ViewPager pager = list.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("A123BC 77", pager.getAdapter().getPageTitle(0).toString());

        // the garage repository's change is sent to act.php
        TestProcess.await(() -> "token-add".equals(server.tokenOf(Preferences.getDeviceId())));
        // The server holds one entry, whose docNumber is the STS that was typed.
        assertEquals(1, serverGarage().length());
        assertEquals("7701123456", serverGarage().optJSONObject(0).optString("docNumber"));
    }

    @Test
    public void turnedPhonePhotoIsFittedAndFramedInTheCropperAlsoAfterTurningTheScreen() throws Exception {
        // A 2000x1500 JPEG tagged ORIENTATION_ROTATE_90 is 1500x2000 when upright. Fitted into
        // 1280 px on its long side it becomes 1500 * 1280 / 2000 = 960 by 1280.
        File photo = new File(app.getFilesDir(), "shot.jpg");
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        GarageListActivity list = openFromDrawer().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_add));
        GarageObjectEditActivity edit = openEditor(list);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.iv_image).performClick();
        // Item 1 of the image popup picks an existing picture, and the photo's file URI comes back
        // as the result.
        findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent cropStart = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The card's ratio comes from the cropper intent's ratio_x and ratio_y extras; if both are
        // missing the division gives NaN and the ratio check fails.
        float ratio = cropStart.getIntExtra("ratio_x", 0) / (float) cropStart.getIntExtra("ratio_y", 0);

        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, cropStart).setup();
        // The same checks run twice. The second time follows recreate(), which rebuilds the
        // cropper as a screen turn does, so crop.get() and every view are looked up again.
        for (int turn = 0; turn < 2; turn++) {
            if (turn == 1) {
                crop.recreate();
            }
            View loading = crop.get().findViewById(R.id.loading_progress_bar_layout);
            TestProcess.await(() -> loading.getVisibility() == View.GONE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CropImageView frame = crop.get().findViewById(R.id.CropImageView);
            Bitmap shown = ((BitmapDrawable) ((ImageView) frame.getChildAt(0)).getDrawable()).getBitmap();
            assertEquals("upright and fitted into 1280 px", "960x1280", shown.getWidth() + "x" + shown.getHeight());
            RectF cut = frame.getActualCropRect();
            // The crop frame's width-to-height ratio must be within 0.05 of the card's ratio.
            assertEquals("the frame keeps the card's ratio", ratio, cut.width() / cut.height(), 0.05);
        }
        crop.get().findViewById(R.id.button_crop).performClick();
        TestProcess.await(crop.get()::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
    }

    @Test
    public void listEditSelectAndDelete() throws Exception {
        File photo = new File(app.getFilesDir(), "car1.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        GarageObject first = car("A123BC", "77", "7701123456");
        first.setImagePath(photo.getPath());
        // A stored answer with count 3 feeds the first tab's badge.
        first.setLastRequest("{\"count\":3}");
        // Two cars are added, the first with a photo file in the files folder that the delete must
        // remove later.
        assertTrue(helper().addGarage(first));
        assertTrue(helper().addGarage(car("E777KX", "199", "9900654321")));

        ActivityController<GarageListActivity> listController = openFromDrawer();
        GarageListActivity list = listController.get();
        ViewPager pager = list.findViewById(R.id.viewpager);
        SmartTabLayout tabs = list.findViewById(R.id.viewpager_tab);
        assertEquals(2, pager.getAdapter().getCount());
        TextView badge = tabs.getTabAt(0).findViewById(R.id.count_text);
        assertEquals("3", badge.getText().toString());
        // The second car has no stored answer, so its badge is gone.
        assertEquals(View.GONE, tabs.getTabAt(1).findViewById(R.id.count_text).getVisibility());

        // edit: the name is changed and saved in place
        list.findViewById(R.id.ic_edit).performClick();
        // ic_edit opens the editor for the shown entry, with the same request code as adding.
        GarageObjectEditActivity edit = openEditor(list);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        edit.findViewById(R.id.iv_image).performClick();
        findList(shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The gallery pick is wrapped in another intent, whose EXTRA_INTENT asks for
        // ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked file's URI is passed to the cropper in its from extra.
        assertEquals("the gallery's picture goes to the cropper", Uri.fromFile(photo).toString(),
                shadowOf(edit).getNextStartedActivityForResult().intent.getStringExtra("from"));
        type(edit, R.id.et_name, "Семейная");
        edit.findViewById(R.id.btn_save).performClick();
        TestProcess.await(edit::isFinishing);
        assertEquals(app.getString(R.string.updated_success_message), ShadowToast.getTextOfLatestToast());
        assertEquals(2, helper().getAll().size());
        // The entry count is unchanged and the new name sits under the same sub_id, so the edit
        // updated the entry in place.
        assertEquals("Семейная", helper().findById(first.getSub_id()).getCarName());

        // select: the search opens with the entry
        listController.pause().resume();
        // The list is paused and resumed after the edit, then the select icon of the first entry
        // opens the search screen.
        list.findViewById(R.id.ic_select).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        SearchActivity form = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        SearchFragment searchFragment = (SearchFragment) form.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        // The search opened by select shows the selected entry's STS on its current page.
        assertEquals("7701123456", searchFragment.getCurrentPage().getGarageObject().getCarDocument());

        // delete: confirmed, the row and its photo go
        list.findViewById(R.id.ic_delete).performClick();
        // findViewById returns the first ic_delete in the tree, so the first car is the one
        // deleted after the confirm.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
        List<GarageObject> left = helper().getAll();
        assertEquals(1, left.size());
        assertEquals("9900654321", left.get(0).getCarDocument());
        // The deleted entry's photo file is gone, and the pager has one page left.
        assertFalse(photo.exists());
        assertEquals(1, pager.getAdapter().getCount());

        // the drawer's drivers item switches the list to the drivers
        GarageObject driver = GarageHelper.createWithType("driver");
        // A driver entry is added with only a licence number and no name.
        driver.setDriverDocument("7712345678");
        assertTrue(helper().addGarage(driver));
        NavigationView drawer = list.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_drivers, 0));
        // The drawer's intent goes to the same list activity through newIntent, and idling applies
        // the fragment switch.
        listController.newIntent(shadowOf(list).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager drivers = list.getSupportFragmentManager().findFragmentByTag(GarageListFragment.Companion.getTAG()).getView().findViewById(R.id.viewpager);
        assertEquals(1, drivers.getAdapter().getCount());
        // The driver without a name is titled no_name_title, and only the drivers' fragment
        // remains.
        assertEquals(app.getString(R.string.no_name_title), drivers.getAdapter().getPageTitle(0).toString());
        assertEquals("one list shows after the switch", 1, list.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void syncFromMenuAfterChangesAndOnConnection() {
        assertTrue(helper().addGarage(car("A123BC", "77", "7701123456")));   // no push token yet: nothing is sent
        assertTrue(helper().addGarage(car("E777KX", "199", "9900654321")));
        // The token is set after both adds, so the list opens with a garage that was never sent:
        // the server has no token yet and the sync item is visible.
        Preferences.setFcmToken("token-sync");
        GarageListActivity list = openFromDrawer().get();
        assertNotEquals("token-sync", server.tokenOf(Preferences.getDeviceId()));
        assertTrue(syncItem(list).isVisible());

        assertTrue(shadowOf(list).clickMenuItem(R.id.action_sync));
        // Sync from the menu sets isGarageSentToServer, and the server then holds the token and
        // both entries.
        TestProcess.await(Preferences::isGarageSentToServer);
        assertEquals("token-sync", server.tokenOf(Preferences.getDeviceId()));
        assertEquals(2, serverGarage().length());
        assertFalse("the list hides sync once the server holds the garage",
                syncItem(list).isVisible());

        // a deleted entry is sent on its own
        list.findViewById(R.id.ic_delete).performClick();
        // Confirming the delete of the first car leaves the server one entry, the second car.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        TestProcess.await(() -> serverGarage().length() == 1);
        assertEquals("9900654321", serverGarage().optJSONObject(0).optString("docNumber"));

        // a garage not yet sent goes when the connection comes back
        TestProcess.await(Preferences::isGarageSentToServer);
        // Clearing the flag and sending CONNECTIVITY_ACTION must lead the app to send the garage
        // again and set the flag.
        Preferences.setGarageSentToServer(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestProcess.await(Preferences::isGarageSentToServer);
    }

    @Test
    public void malformedNumberIsRefusedAndDuplicateIsNotSaved() {
        assertTrue(helper().addGarage(car("A123BC", "77", "7701123456")));
        GarageListActivity list = openFromDrawer().get();
        assertTrue(shadowOf(list).clickMenuItem(R.id.action_add));
        GarageObjectEditActivity edit = openEditor(list);

        // a letter that no plate uses is refused, and the form cannot be saved
        type(edit, R.id.et_car_number1, "Ж");
        // Ж is refused by the first letter field, which stays empty.
        assertEquals("", ((EditText) edit.findViewById(R.id.et_car_number1)).getText().toString());
        // two letters pasted after the first of the pair do not fit, and none of them is taken
        type(edit, R.id.et_car_number3, "В");
        ((EditText) edit.findViewById(R.id.et_car_number3)).getText().append("СХ");
        // The field holds the Latin B, so the Cyrillic В typed into it is kept in its Latin form.
        assertEquals("B", ((EditText) edit.findViewById(R.id.et_car_number3)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_car_number3)).setText("");
        // The third field was cleared so fillCar can type ВС into it, and the first letter is left
        // empty, so Save stays disabled.
        fillCar(edit, "", "123", "ВС", "77", "7701123456");
        assertFalse(edit.findViewById(R.id.btn_save).isEnabled());

        // the same car as one already kept: not saved, with its message
        type(edit, R.id.et_car_number1, "А");
        // The plate and STS now match the car already kept. The save fails with a
        // saved_error_message toast, the editor stays open, and the garage keeps one entry.
        edit.findViewById(R.id.btn_save).performClick();
        TestProcess.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.saved_error_message)));
        assertFalse(edit.isFinishing());
        assertEquals(1, helper().getAll().size());

        // leaving the changed form asks first
        edit.onBackPressed();
        MaterialDialog close = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(close.isShowing());
        assertFalse(edit.isFinishing());
        DialogActionExtKt.getActionButton(close, WhichButton.POSITIVE).performClick();
        // The close dialog's positive button finishes the editor.
        assertTrue(edit.isFinishing());
    }

    /**
     * The sync item is read from the toolbar's menu, whose visibility the list sets from the
     * server state.
     */
    private static android.view.MenuItem syncItem(Activity list) {
        return ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sync);
    }

    /**
     * A depth-first search that returns the first ListView in the tree, the given view included,
     * or null when none exists; it is used on popup content views, where the list may be nested.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
