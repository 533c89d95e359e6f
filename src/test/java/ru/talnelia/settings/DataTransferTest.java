/*
 * Drives export and import of garage and payment data from the settings screen through the app's
 * file explorer. Helpers click the menu item, grant the storage permissions asked for, pick from
 * the popup, tick rows in SelectDataDialog, and click rows in the explorer's list. Each activity
 * is built separately, so results from the explorer are handed back to settings by hand with
 * receiveResult. The tests cover an export that is then imported into an emptied app, with the car
 * photo restored, and a second import in append mode. They also check that opening a folder from a
 * long listing shows only its files, and that importing a file that is not an archive shows an
 * error.
 */
package ru.talnelia.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ru.gibddrus.R;
import ru.talnelia.App;
import ru.talnelia.TestProcess;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.selectdata.SelectDataDialog;
import ru.talnelia.transfer.DataType;
import ru.talnelia.ui.filexlorer.FileExplorerActivity;
import ru.talnelia.ui.preference.PreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class DataTransferTest {
    @After
    public void tearDown() {
        TestProcess.reset();
    }

    /** The settings menu's export/import item: storage permission asked, the user accepts, popup item picked. */
    static void impex(PreferenceActivity settings, int position) {
        shadowOf(settings).clickMenuItem(R.id.action_eximp);
        // Reads back whatever permissions the screen actually asked for, so the grant matches
        // them.
        String[] asked = shadowOf(settings).getLastRequestedPermission().requestedPermissions;
        shadowOf(settings.getApplication()).grantPermissions(asked);
        // The result array holds two grants, so this assumes exactly two permissions were asked
        // for.
        settings.onRequestPermissionsResult(302, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The popup opened after the grant; callers pass 0 to import and 1 to export.
        PopupWindow popup = shadowOf(settings.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        // No view is passed, and the id given equals the position.
        list.performItemClick(null, position, position);
    }

    /**
     * Depth-first search that returns the first view, the given one included, that is an instance
     * of cls, or null if none is.
     */
    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** SelectDataDialog: turns on the given rows and presses Next. */
    static void selectData(PreferenceActivity settings, int... rows) {
        // The dialog shows up asynchronously and is looked up by a tag equal to its class name.
        TestProcess.await(() -> settings.getSupportFragmentManager().findFragmentByTag(SelectDataDialog.class.getName()) != null);
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(SelectDataDialog.class.getName());
        // Each given row is clicked once; with no rows given, Next is pressed on the dialog as it
        // opened.
        for (int row : rows) dialog.getView().findViewById(row).performClick();
        dialog.getView().findViewById(R.id.btn_next).performClick();
        // Lets work posted by Next run before the caller continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void clickRow(FileExplorerActivity explorer, String name) {
        // The listing loads asynchronously, so the row is waited for before it is clicked.
        TestProcess.await(() -> row(explorer, name) != null);
        row(explorer, name).performClick();
    }

    static View row(FileExplorerActivity explorer, String name) {
        RecyclerView list = explorer.findViewById(R.id.recycler_view);
        // A RecyclerView under Robolectric holds no child views until it is measured and laid out;
        // a spec of 0 means UNSPECIFIED, and the 1000 by 5000 frame gives room for many rows, but
        // only rows that are laid out can be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            CharSequence info = ((android.widget.TextView) child.findViewById(R.id.info)).getText();
            CharSequence title = ((android.widget.TextView) child.findViewById(R.id.name)).getText();
            // Matches either the title or the info line and returns the clickable root of that
            // row.
            if (name.contentEquals(title) || name.contentEquals(info)) return child.findViewById(R.id.root);
        }
        return null;
    }

    @Test
    public void exportThenImportIntoEmptiedApp() throws Exception {
        PreferenceActivity settings = SettingsTest.openSettings();
        GarageHelper garage = App.getInstance().get().getGarageHelper();
        PayHistoryHelper history = App.getInstance().get().getPayHistoryHelper();
        File photo = new File(settings.getFilesDir(), "car1.jpg");
        // A three-byte photo in the files dir, so the export has an image to carry and the import
        // one to restore.
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[]{1, 2, 3}); }
        GarageObject car = GarageHelper.createWithType("car");
        car.setCarNumber("А123ВС");
        car.setCarRegion("77");
        car.setCarDocument("7701123456");
        car.setImagePath(photo.getPath());
        assertTrue(garage.addGarage(car));
        PayObject pay = new PayObject();
        pay.setId("tx-1");
        pay.setSum("500");
        pay.setBillId("18810177250000000077");
        pay.setFineDate("01.02.2025");
        pay.setPayDate("03.02.2025");
        pay.setFirst("Иван");
        pay.setLast("Петров");
        pay.setMiddle("");
        pay.setKey("k1");
        pay.setResultUrl("");
        history.savePay(pay, false);

        impex(settings, 1); // export
        selectData(settings, R.id.rl_garage, R.id.rl_history);
        Intent exportIntent = shadowOf(settings).getNextStartedActivity();
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, exportIntent).setup().get();
        File storage = android.os.Environment.getExternalStorageDirectory();
        // Export starts one level above external storage, so the storage row must be entered
        // first.
        clickRow(explorer, storage.getName());
        enterName(explorer, R.id.action_new_folder, "backups"); // the new folder opens at once
        TestProcess.await(() -> "backups".contentEquals(explorer.getTitle()));
        enterName(explorer, R.id.action_export, "backup");
        // The explorer finishes once the export name is confirmed, and its result is then handed
        // back to settings by hand.
        TestProcess.await(explorer::isFinishing);
        shadowOf(settings).receiveResult(exportIntent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());
        File backup = new File(storage, "backups/backup.sob");
        TestProcess.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(settings.getString(R.string.success_export, backup.getPath()), ShadowToast.getTextOfLatestToast());
        // The chosen types are remembered as a mask: the garage bit ORed with the payment history
        // bit.
        assertEquals(DataType.GARAGE.getMask() | DataType.PAY_HISTORY.getMask(), Preferences.getFilterIe());

        // the app is emptied
        for (GarageObject g : garage.getAll()) garage.removeGarage(g);
        history.clearAll();
        assertFalse(photo.exists());
        assertTrue(garage.getAll().isEmpty());

        pick(settings, openImport(settings, backup.getParentFile()), "backup.sob");
        // No rows are clicked, and both cars and payments come back.
        selectData(settings);
        TestProcess.await(() -> settings.getString(R.string.success_import, "").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("А123ВС", garage.getAll().get(0).getCarNumber());
        assertEquals(1, history.getPays().size());
        File restored = new File(garage.getAll().get(0).getImagePath());
        assertTrue(restored.exists());
        // The photo is restored into the app's files dir.
        assertEquals(settings.getFilesDir(), restored.getParentFile());

        // a second import with "append" ticked keeps what the app holds
        GarageObject other = GarageHelper.createWithType("car");
        other.setCarNumber("М001ММ");
        other.setCarRegion("50");
        other.setCarDocument("5000111222");
        assertTrue(garage.addGarage(other));
        // Clears the earlier import's toast so the wait below waits for this import's toast.
        ShadowToast.reset();
        pick(settings, openImport(settings, backup.getParentFile()), "backup.sob");
        selectData(settings, R.id.rl_append);
        TestProcess.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Two cars, not three: the backup's car is already present and is not added again, and the
        // other car stays; payments likewise stay at one.
        assertEquals(2, garage.getAll().size());
        assertEquals(1, history.getPays().size());
    }

    static void enterName(FileExplorerActivity explorer, int menuItem, String name) {
        shadowOf(explorer).clickMenuItem(menuItem);
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText(name);
        // The positive button is reached through the material-dialogs extension, because the name
        // dialog is a MaterialDialog.
        DialogActionExtKt.getActionButton((com.afollestad.materialdialogs.MaterialDialog) nameDialog, WhichButton.POSITIVE).performClick();
    }

    static FileExplorerActivity openImport(PreferenceActivity settings, File dir) {
        // The chooser opens one level above external storage: for a folder directly under storage,
        // the storage row is clicked first and then the folder, while storage itself needs only
        // its own row.
        impex(settings, 0);
        FileExplorerActivity chooser = Robolectric.buildActivity(FileExplorerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        if (!dir.equals(android.os.Environment.getExternalStorageDirectory())) {
            clickRow(chooser, dir.getParentFile().getName());
        }
        clickRow(chooser, dir.getName());
        return chooser;
    }

    static void pick(PreferenceActivity settings, FileExplorerActivity chooser, String name) {
        // Saved before the click, because clicking a file finishes the chooser.
        Intent importIntent = chooser.getIntent();
        clickRow(chooser, name);
        assertTrue(chooser.isFinishing());
        shadowOf(settings).receiveResult(importIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void folderOpenedFromALongListShowsOnlyItsFiles() throws Exception {
        PreferenceActivity settings = SettingsTest.openSettings();
        File storage = android.os.Environment.getExternalStorageDirectory();
        // Forty files plus the backups folder make 41 entries, which is the count the wait below
        // expects.
        for (int i = 0; i < 40; i++) new File(storage, "note" + i + ".txt").createNewFile();
        File backups = new File(storage, "backups");
        backups.mkdir();
        new File(backups, "backup.sob").createNewFile();
        FileExplorerActivity chooser = openImport(settings, storage);
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        TestProcess.await(() -> list.getAdapter().getItemCount() == 41);
        // One second lets the list lay out so its top rows exist as child views.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screen shows the top rows
        list.getChildAt(0).findViewById(R.id.root).performClick(); // folders come first
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestProcess.await(() -> row(chooser, "backup.sob") != null);
        // After opening the folder, the adapter holds just the backup file and none of the rows
        // from the long listing.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(row(chooser, "note0.txt"));
    }

    @Test
    public void importOfNonArchiveShowsMessage() throws Exception {
        PreferenceActivity settings = SettingsTest.openSettings();
        File storage = android.os.Environment.getExternalStorageDirectory();
        try (FileOutputStream out = new FileOutputStream(new File(storage, "notes.sob"))) {
            // Text with the .sob extension, so it passes the filter below but is not an archive.
            out.write("not an archive".getBytes());
        }
        new File(storage, "readme.txt").createNewFile();
        FileExplorerActivity chooser = openImport(settings, storage);
        TestProcess.await(() -> row(chooser, "readme.txt") != null);
        shadowOf(chooser).clickMenuItem(R.id.action_filter); // only folders and .sob files now
        TestProcess.await(() -> row(chooser, "readme.txt") == null);
        pick(settings, chooser, "notes.sob");
        TestProcess.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The import stops at the error, and SelectDataDialog is never shown.
        assertEquals(settings.getString(R.string.error_import_no_items), ShadowToast.getTextOfLatestToast());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag(SelectDataDialog.class.getName()));
    }
}
