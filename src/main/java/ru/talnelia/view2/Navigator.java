/*
 * A lazily created singleton that starts the app's screens and system intents and runs the data
 * import and export flows. Both flows open FileExplorerActivity with request code 209.
 * handleFileExplorerResult takes that activity's result intent, reads the explorer type and path
 * extras, and calls exportFile or importFile. Export first asks for the data types in
 * SelectDataDialog, saves them as a mask in Preferences, and then opens the explorer. Import lists
 * the chosen file's entries, maps them to data types, lets the user pick from those, and imports
 * them. DataCache work runs on the io scheduler with results handled on the main thread, and the
 * outcome appears as a toast or as a message on the current fragment.
 */
package ru.talnelia.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.cache.DataCache;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.mvp.MessageView;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.selectdata.SelectDataDialog;
import ru.talnelia.service.PromoService;
import ru.talnelia.share2.ShareDialogFragment;
import ru.talnelia.transfer.DataType;
import ru.talnelia.transfer.TransferRecord;
import ru.talnelia.ui.activity.BaseDialog;
import ru.talnelia.ui.activity.CurrentFragmentProvider;
import ru.talnelia.ui.cropper.CropImageActivity;
import ru.talnelia.ui.filexlorer.FileExplorerActivity;
import ru.talnelia.ui.filexlorer.FileExplorerType;
import ru.talnelia.ui.fine.search.SearchActivity;
import ru.talnelia.ui.fine.view.FineDetailActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.garage.edit.GarageObjectEditActivity;
import ru.talnelia.ui.garage.view.GarageListActivity;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.pay.PayActivity;
import ru.talnelia.ui.preference.PreferenceActivity;
import ru.talnelia.ui.restriction.auto.AutoRestrictionActivity;
import ru.talnelia.ui.restriction.driver.DriverRestrictionActivity;
import ru.talnelia.ui.web.WebViewActivity;
import ru.talnelia.ui.web.service.ServiceType;

public class Navigator {

    /**
     * volatile is what makes the double-checked locking below correct: a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile Navigator instance;

    private Navigator() {
    }

    public static Navigator getInstance() {
        // Checked once without the lock for the fast path, then again inside it, so two threads
        // racing on the first call create only one instance.
        if (instance == null) {
            synchronized (Navigator.class) {
                if (instance == null) {
                    instance = new Navigator();
                }
            }
        }

        return instance;
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // Private
    //
    // //////////////////////////////////////////////////////////////////////////

    private void showMessageOnCurrentFragment(AppCompatActivity activity, @StringRes int message) {

        // The message is shown only if the activity exposes a current fragment, is not finishing,
        // and that fragment is an added MessageView. In every other case it is dropped without
        // notice.
        if (activity instanceof CurrentFragmentProvider && !activity.isFinishing()) {
            Fragment fragment = ((CurrentFragmentProvider) activity).getCurrentFragment();
            if (fragment instanceof MessageView) {
                if (fragment.isAdded()) {
                    ((MessageView) fragment).showMessage(message);
                }
            }
        }
    }

    /**
     * The string resource is formatted with arg; the import success path passes an empty string.
     */
    private void showToast(AppCompatActivity activity, @StringRes int message, String arg) {

        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, activity.getString(message, arg), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Table names without a handler in DataCache are skipped. Because the result is a set, two
     * names that map to the same data type give one entry.
     */
    private Set<DataType> toDataTypes(List<String> items) {

        final Set<DataType> dataTypes = new HashSet<>();
        for (String tableName : items) {
            TransferRecord transferObject = DataCache.findHandlerByName(tableName);
            if (transferObject != null) {
                dataTypes.add(transferObject.getDataType());
            }
        }

        return dataTypes;
    }

    private void importFile(final AppCompatActivity activity, final File filePath, final String mediaDirPathname) {

        // A null path from the explorer result, a directory or an unreadable file all end here
        // with the bad-file message.
        if (filePath == null || filePath.isDirectory() || !filePath.canRead()) {
            showMessageOnCurrentFragment(activity, R.string.error_import_bad_file);
            return;
        }

        DataCache.listEntries(filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    Set<DataType> dataTypes = toDataTypes(items);
                    // An empty set means the file holds no known data, so the selection dialog is
                    // not shown.
                    if (dataTypes.isEmpty()) {
                        showMessageOnCurrentFragment(activity, R.string.error_import_no_items);
                    } else {
                        importSelectedTypes(activity, dataTypes, filePath, mediaDirPathname);
                    }
                }, e -> showMessageOnCurrentFragment(activity, R.string.error_import));
    }

    private void exportFile(final AppCompatActivity activity, final File filePath, Set<DataType> dataTypes) {

        // java.io.File.canWrite returns false for a file that does not exist, so the export target
        // must already exist when this check runs.
        if (filePath == null || filePath.isDirectory() || !filePath.canWrite()) {
            showMessageOnCurrentFragment(activity, R.string.error_export_bad_path);
            return;
        }

        DataCache.exportToFile(dataTypes, filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> showToast(activity, R.string.success_export, file.getPath()),
                        e -> showMessageOnCurrentFragment(activity, R.string.error_export));
    }

    private void importSelectedTypes(final AppCompatActivity activity, Set<DataType> dataTypes,
                                     final File file, final String mediaDirPathname) {

        // This runs from an asynchronous callback, so the activity may have finished by then, and
        // a dialog must not be shown on it.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Показываем диалог для выбора данных, которые нужно импортировать
        // и возвращаем с результаты сюда
        Bundle args = SelectDataDialog.newArguments((Serializable) dataTypes, true, true);
        // The dialog starts with the types found in the file; its result comes back as the set the
        // user chose.
        showDialog(
                activity.getSupportFragmentManager(),
                activity,
                SelectDataDialog.class,
                args,
                new BaseDialog.OnDialogCallback() {
                    @Override
                    public void onResult(Object arg) {
                        // A null result ends the flow without importing anything.
                        if (arg == null) {
                            return;
                        }

                        // Only the types the user picked are imported, from the same file and with
                        // the same media directory.
                        DataCache.importFromFile((Set<DataType>) arg, file, mediaDirPathname)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(importedDataTypes -> {
                                    // An empty set of imported types is reported as an import
                                    // error, not as success.
                                    if (importedDataTypes.isEmpty()) {
                                        showMessageOnCurrentFragment(activity, R.string.error_import);
                                    } else {
                                        showToast(activity, R.string.success_import, "");
                                    }
                                }, e -> showMessageOnCurrentFragment(activity, R.string.error_import));
                    }
                });
    }

    private void showDialog(
            FragmentManager fragmentManager,
            Context ctx,
            Class<? extends BaseDialog> dialogClass,
            Bundle args,
            BaseDialog.OnDialogCallback callback) {

        // The dialog is created from its class name with the given arguments, and the class name
        // also serves as its fragment tag.
        BaseDialog fragment = (BaseDialog) Fragment.instantiate(ctx, dialogClass.getName(), args);
        if (callback != null) {
            fragment.setCallback(callback);
        }

        fragment.show(fragmentManager, dialogClass.getName());
    }

    private File createImageFile(Context context) throws IOException {

        // The timestamp goes down to the second. createTempFile adds its own unique part between
        // prefix and suffix, so two captures in the same second still get separate files in the
        // external cache directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                new File(context.getExternalCacheDir(), "")
        );
    }

    private Uri startCameraCapture(Activity activity) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing is started and null is returned.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(activity);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Timber.d(ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider", which has to match a
                // FileProvider declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(
                        activity, activity.getPackageName() + ".fileprovider", photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                activity.startActivityForResult(takePictureIntent, 200);

                // The camera app writes the photo to this URI, so the caller can read the image
                // from it once the request with code 200 returns.
                return photoURI;
            }
        }

        return null;
    }

    /**
     * A public entry point that returns the output URI, or null when no capture was started.
     */
    public Uri capturePhoto(Activity activity) {

        return startCameraCapture(activity);
    }

    public void openWebPage(Activity activity, Uri url) {

        activity.startActivity(WebViewActivity.createIntent(activity, url, null));
    }

    public void openCropper(Activity activity, String imagePath) {

        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtras(CropImageActivity.buildArguments(activity, imagePath, true));
        // The result comes back to the activity under request code 203.
        activity.startActivityForResult(intent, 203);
    }

    public void openFinesList(Activity activity, HashMap<String, Object> data) {

        Intent intent = new Intent(activity, FinesListActivity.class);
        // Extras are passed under short string keys, and the target activity has to read them back
        // under the same names.
        intent.putExtra("extra_m", data);
        activity.startActivity(intent);
    }

    public void openFineDetail(Activity activity, FineItem fineItem, GarageObject garageObject) {

        Intent intent = new Intent(activity, FineDetailActivity.class);
        intent.putExtra("extra_fi", fineItem);
        intent.putExtra("extra_go", garageObject);
        activity.startActivity(intent);
    }

    public void openHistory(Activity activity, GarageObject garageObject) {

        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("extra_go", garageObject);
        activity.startActivity(intent);
    }

    public void openPayment(
            Activity activity,
            GarageObject garageObject,
            ArrayList<FineItem> selectedFines) {

        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("extra_go", garageObject);
        intent.putParcelableArrayListExtra("extra_l", selectedFines);
        activity.startActivity(intent);
    }

    public void openGarageObjectEdit(Activity activity, GarageObject garageObject, boolean isNew) {

        Intent intent = new Intent(activity, GarageObjectEditActivity.class);
        intent.putExtra("extra_go", garageObject);
        intent.putExtra("extra_n", isNew);
        // Started for a result with request code 208, unlike the other screens that are only
        // started.
        activity.startActivityForResult(intent, 208);
    }

    public void openAutoTaxService(Context context) {

        context.startActivity(WebViewActivity.createIntent(context, null, ServiceType.AUTO_TAX));
    }

    public void startIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    public void openExportSelection(final AppCompatActivity activity) {

        // The dialog is pre-filled with the types from the mask saved by the last export.
        final Bundle args =
                SelectDataDialog.newArguments(
                        (Serializable) DataType.Companion.fromMask(Preferences.getFilterIe()), false, false);

        showDialog(
                activity.getSupportFragmentManager(),
                activity,
                SelectDataDialog.class,
                args,
                new BaseDialog.OnDialogCallback() {
                    @Override
                    public void onResult(Object arg) {
                        if (arg != null) {
                            // Интересные нам типы данных
                            Set<DataType> dataTypes = (Set<DataType>) arg;

                            // Имя данных, которые нужно экспортировать
                            Preferences.setFilterIe(DataType.Companion.combineMasks(dataTypes));

                            // Начинаем выбирать директорию для сохранения файла
                            activity.startActivityForResult(
                                    FileExplorerActivity.Companion.createExportIntent(activity, (Serializable) dataTypes),
                                    209);
                        }
                    }
                });
    }

    /**
     * A null intent, for example from a cancelled explorer, is ignored. The data types extra is
     * used only for export, and the media directory extra only for import.
     */
    public void handleFileExplorerResult(AppCompatActivity activity, Intent data) {

        if (data == null) {
            return;
        }

        FileExplorerType explorerType =
                (FileExplorerType) data.getSerializableExtra("extra_fe");
        Set<DataType> dataTypes = (Set<DataType>) data.getSerializableExtra("extra_d");
        File filePath = (File) data.getSerializableExtra("extra_fp");
        String mediaDirPathname = data.getStringExtra("extra_mp");

        // Explorer types other than EXPORT and IMPORT do nothing.
        switch (explorerType) {
            case EXPORT:
                exportFile(activity, filePath, dataTypes);
                break;

            case IMPORT:
                importFile(activity, filePath, mediaDirPathname);
                break;
        }
    }

    public void openFileExplorer(AppCompatActivity activity, String mediaDirPathname) {
        // Starts an import with no preselected types, under the same request code 209 as export.
        // The explorer type in the result tells the two apart.
        activity.startActivityForResult(
                FileExplorerActivity.Companion.createImportIntent(activity, null, mediaDirPathname),
                209);
    }

    public void showShareDialog(
            FragmentTransaction transaction, String message) {

        ShareDialogFragment.newInstance(message).show(transaction, ShareDialogFragment.TAG);
    }

    public void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Wrapped in a chooser so the user picks the app; the result arrives under request code
        // 201.
        activity
                .startActivityForResult(
                        Intent.createChooser(
                                intent,
                                activity.getString(R.string.title_select_image_chooser)),
                        201);
    }

    public void openGarageList(Activity activity, String filter) {

        Intent intent = new Intent(activity, GarageListActivity.class);
        intent.putExtra("extra_f", filter);
        // The garage list is opened with the filter and with the boolean extra "extra_q" set to
        // false.
        intent.putExtra("extra_q", false);
        activity.startActivity(intent);
    }

    public void openSearch(Activity activity, GarageObject garageObject) {

        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("extra_go", garageObject);
        activity.startActivity(intent);
    }

    public void openInnService(Context context) {

        context.startActivity(WebViewActivity.createIntent(context, null, ServiceType.GET_INN));
    }

    public void openAutoRestrictions(Activity activity) {
        activity.startActivity(new Intent(activity, AutoRestrictionActivity.class));
    }

    public void openFineSearch(Activity activity, GarageObject garageObject) {

        // Opens the same screen as openSearch but adds one extra boolean set to true.
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("extra_go", garageObject);
        intent.putExtra("fucked_info", true);
        activity.startActivity(intent);
    }

    public void openGroundTaxService(Context context) {

        context.startActivity(WebViewActivity.createIntent(context, null, ServiceType.GROUND_TAX));
    }

    public void openDriverRestrictions(Activity activity) {
        activity.startActivity(new Intent(activity, DriverRestrictionActivity.class));
    }

    public void openHomeTaxService(Context context) {

        context.startActivity(WebViewActivity.createIntent(context, null, ServiceType.HOME_TAX));
    }

    public void startPromoService(Context context) {

        // enqueueWork needs a job id that stays the same for all work enqueued for the same
        // service class.
        JobIntentService.enqueueWork(context, PromoService.class, 2, PromoService.newIntent(context, true, null));
    }

    public boolean openMarketPage(Activity activity) {

        Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // Builds a market: details URI for this app's own package name.
        goToMarket.setData(Uri.parse(String.format("market://details?id=%s",
                activity.getPackageName())));

        // The return value reports whether an app could handle the URI; if none can, nothing is
        // started and false is returned.
        if (activity.getPackageManager().resolveActivity(
                goToMarket,
                PackageManager.MATCH_ALL) != null) {

            activity.startActivity(goToMarket);
            return true;
        }

        return false;
    }

    public void openPreferences(Activity activity) {
        // Opens the preferences screen with no extras.
        activity.startActivity(new Intent(activity, PreferenceActivity.class));
    }
}
