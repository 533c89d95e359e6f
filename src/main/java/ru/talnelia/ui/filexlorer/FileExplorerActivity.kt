/*
 * Lets the user browse folders and pick or create a data file for import or export, then returns
 * the chosen path to the caller as an activity result. The caller starts it through the companion
 * factories, which store the explorer type, an opaque payload and an optional media path in the
 * intent. onCreate builds the DI component, reads the type and the saved filter flag, and shows a
 * FileExplorerFragment with the matching file filter. Taps come back through openFile, which
 * navigates into folders or finishes with a data file, asking for overwrite confirmation on
 * export. Toolbar actions create files or folders through the current fragment and toggle the
 * filter, whose state drives both getFileFilter and the icon tint.
 */
package ru.talnelia.ui.filexlorer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import java.io.FileFilter
import java.io.Serializable
import ru.gibddrus.R
import ru.talnelia.cache.DataCache
import ru.talnelia.di.Supplier
import ru.talnelia.di2.FileExplorerComponentImpl
import ru.talnelia.di2.FileExplorerInjector
import ru.talnelia.di3.FileManagerModule
import ru.talnelia.prefs.Preferences
import ru.talnelia.ui.activity.BaseNavigationActivity
import ru.talnelia.utils.ViewUtils

class FileExplorerActivity : BaseNavigationActivity(), FileExplorerRouter,
    Supplier<FileExplorerInjector> {
    /**
     * Stays null until onCreate builds it; get() hands it to anything that asks this activity as a
     * Supplier.
     */
    private var component: FileExplorerInjector? = null
    /**
     * Loaded from Preferences in onCreate, flipped by the filter action and saved back; read by
     * getFileFilter and onPrepareOptionsMenu.
     */
    private var filterEnabled: Boolean = false
    /**
     * Read from the launch intent in onCreate and null before that; it picks the title, the menu,
     * the file filter and whether picking an existing file asks to overwrite.
     */
    private var fileExplorerType: FileExplorerType? = null
    /**
     * Passes the typed name to strConsumer only when it is non-empty; a null consumer means the
     * name is dropped after the dialog closes.
     */
    private fun showCreateFolderDialog(
        strConsumer: Consumer<String>?
    ) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.input_name_layout, null)
        val etName = contentView.findViewById<View>(R.id.et_name) as EditText
        // Drops the last typed character if it is not allowed in a file name
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            if (source.isEmpty()) return@InputFilter null
            if ("?:\"*|/\\<>".indexOf(source.last()) > -1) source.subSequence(
                0,
                source.length - 1
            ) else null
        }
        etName.filters = arrayOf(filter)
        val dialog = MaterialDialog(this)
        dialog.cancelable(true)
        // Buttons do not close the dialog on their own, so an empty name can show an error while
        // the dialog stays open; each handler dismisses explicitly.
        dialog.noAutoDismiss()
        dialog.title(R.string.dialog_create_folder_title)
        dialog.customView(null, contentView)
        dialog.positiveButton(
            R.string.dialog_create_positive,
            null,
            {
                val name = etName.text.toString()
                // Only an empty string is rejected here; a name made of spaces is passed on.
                if (TextUtils.isEmpty(name)) {
                    etName.error = resources.getString(R.string.error_empty_folder_name)
                } else {
                    it.dismiss()
                    strConsumer?.accept(name)
                }
            }
        )
        dialog.negativeButton(
            R.string.dialog_create_negative,
            null,
            { it.dismiss() }
        )
        dialog.show()
    }

    /**
     * Same flow as the folder dialog with file-specific title and error text; the Function's Unit
     * result is ignored.
     */
    private fun showCreateFileDialog(strConsumer: Function<String, Unit>?) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.input_name_layout, null)
        val etName = contentView.findViewById<View>(R.id.et_name) as EditText
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            if (source.isEmpty()) return@InputFilter null
            if ("?:\"*|/\\<>".indexOf(source.last()) > -1) source.subSequence(
                0,
                source.length - 1
            ) else null
        }
        etName.filters = arrayOf(filter)
        val dialog = MaterialDialog(this)
        dialog.cancelable(true)
        dialog.noAutoDismiss()
        dialog.title(R.string.dialog_create_file_title)
        dialog.customView(null, contentView)
        dialog.positiveButton(
            R.string.dialog_create_positive,
            null,
            {
                val name = etName.text.toString()
                if (TextUtils.isEmpty(name)) {
                    etName.error = resources.getString(R.string.error_empty_file_name)
                } else {
                    it.dismiss()
                    strConsumer?.apply(name)
                }
            }
        )
        dialog.negativeButton(R.string.dialog_create_negative, null, { it.dismiss() })
        dialog.show()
    }

    /**
     * Auto-dismiss stays on here, so both buttons close the dialog; "no" never calls the consumer,
     * so it only ever receives true.
     */
    private fun showOverwriteDialog(booleanConsumer: Consumer<Boolean>?) {
        val dialog = MaterialDialog(this)

        dialog.cancelable(true)
        dialog.title(R.string.dialog_overwrite_title)
        dialog.message(R.string.dialog_overwrite_message)
        dialog.positiveButton(
            R.string.yes,
            null,
            { booleanConsumer?.accept(true) }
        )
        dialog.negativeButton(
            R.string.no,
            null,
            { it.dismiss() }
        )
        dialog.show()
    }

    /**
     * Echoes the type, the opaque extra_d payload and extra_mp from the launching intent, adding
     * the chosen file as extra_fp, so the caller can match the result to its request.
     */
    private fun finishWithFile(path: File) {
        val intent = Intent()
        intent.putExtra("extra_fe", fileExplorerType)
        intent.putExtra("extra_d", this.intent.getSerializableExtra("extra_d"))
        intent.putExtra("extra_fp", path)
        intent.putExtra("extra_mp", this.intent.getStringExtra("extra_mp"))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Drawer selections are consumed without any action.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return true
    }

    /**
     * Acts only when the current fragment implements FileExplorerActions. Folders are opened in
     * place; files that DataCache.isDataFile rejects are ignored.
     */
    override fun openFile(file: File) {
        val currentFragment = currentFragment
        if (currentFragment != null && currentFragment is FileExplorerActions) {
            if (file.isDirectory) {
                currentFragment.navigateTo(file, false)
                return
            } else if (DataCache.isDataFile(file)) {
                when (fileExplorerType) {
                    FileExplorerType.EXPORT -> showOverwriteDialog { b ->
                        if (b!!) {
                            finishWithFile(file)
                        }
                    }
                    else -> finishWithFile(file)
                }
            }
        }
    }

    /**
     * Intentionally empty; selecting a file has no visible effect here.
     */
    override fun showSelectedFile(file: File) {
    }

    override fun get(): FileExplorerInjector? {
        return this.component
    }

    /**
     * A true return from navigateTo(null, false) consumes the back press; with no such fragment,
     * or on false, the activity's default back handling runs.
     */
    override fun onBackPressed() {
        val currentFragment = currentFragment
        if (currentFragment == null || currentFragment !is FileExplorerActions || !currentFragment.navigateTo(null, false)) {
            super.onBackPressed()
        }
    }

    /**
     * The component must be built before injection and setupDrawer. fileExplorerType and
     * filterEnabled must be set before getFileFilter is called for the fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component must exist before injection and setupDrawer. Until then get() returns
        // null.
        component = FileExplorerComponentImpl.builder().setAppComponent(getAppComponent().get())
            .setFileManagerModule(FileManagerModule()).build()
        component!!.injectFileExplorerActivity(this)
        setupDrawer()

        // The cast fails when extra_fe is missing, so the activity must be started through
        // createExportIntent or createImportIntent.
        fileExplorerType = intent.getSerializableExtra("extra_fe") as FileExplorerType
        filterEnabled = Preferences.isFilterFe()
        setTitle(if (fileExplorerType == FileExplorerType.IMPORT) R.string.action_import else R.string.action_export)
        val fileExplorerFragment = FileExplorerFragment.newInstance(getFileFilter())
        showFragmentSimple(fileExplorerFragment, null, savedInstanceState, null)
    }


    /**
     * Inflates a type-specific menu; with no type, falls back to the default menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when (fileExplorerType) {
            FileExplorerType.IMPORT -> {
                menuInflater.inflate(R.menu.menu_fe_import, menu)
                return true
            }
            FileExplorerType.EXPORT -> {
                menuInflater.inflate(R.menu.menu_fe_export, menu)
                return true
            }
            else -> {
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val currentFragment = currentFragment
        when (item.itemId) {
            // Saves to a new file named with DataCache's extension in the fragment's folder. The
            // result carries type, payload and path, but unlike finishWithFile no extra_mp.
            R.id.action_export -> {
                val fileExplorerActions =
                    if (currentFragment != null && currentFragment is FileExplorerActions) currentFragment else null
                fileExplorerActions?.let {
                    showCreateFileDialog { name ->
                        it.createFile(DataCache.withExtension(name)) { pathname ->
                            val intent = Intent()
                            intent.putExtra("extra_fe", fileExplorerType)
                            intent.putExtra(
                                "extra_d",
                                this@FileExplorerActivity.intent.getSerializableExtra("extra_d")
                            )
                            intent.putExtra("extra_fp", pathname)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
                return true
            }
            // The flag flips before the fragment's onBackPressed runs, so any getFileFilter call
            // made from there sees the new value. invalidateOptionsMenu reruns
            // onPrepareOptionsMenu to retint the icon.
            R.id.action_filter -> {
                filterEnabled = !filterEnabled
                invalidateOptionsMenu()
                if (currentFragment is FileExplorerActions) {
                    currentFragment.onBackPressed()
                }
                Preferences.setFilterFe(filterEnabled)
                return true
            }
            // Creates the folder in the fragment's current folder; the fragment decides how the
            // true flag is used.
            R.id.action_new_folder -> {
                val fileExplorerActions = if (currentFragment != null && currentFragment is FileExplorerActions) currentFragment else null
                fileExplorerActions?.let {
                    showCreateFolderDialog { name ->
                        it.createDirectory(name, true) }
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The filter icon uses the light tint when filtering is on and the dark tint when off; the
     * other two icons always use the light tint. Each lookup is null-checked because only one of
     * the two menus is inflated.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val createFolderMenu = menu.findItem(R.id.action_new_folder)
        if (createFolderMenu != null) {
            var color = ContextCompat.getColor(this, R.color.icon_toolbar_tint)
            ViewUtils.setTintColor(createFolderMenu.icon, color)
        }
        val filterMenu = menu.findItem(R.id.action_filter)
        if (filterMenu != null) {
            var color = ContextCompat.getColor(
                this,
                (if (filterEnabled) R.color.icon_toolbar_tint else R.color.icon_toolbar_dark_tint)
            )
            ViewUtils.setTintColor(filterMenu.icon, color)
        }
        val exportMenu = menu.findItem(R.id.action_export)
        if (exportMenu != null) {
            var color = ContextCompat.getColor(
                this,
                (R.color.icon_toolbar_tint)
            )
            ViewUtils.setTintColor(exportMenu.icon, color)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Only fragments that are FileListView supply a title; otherwise the current title stays.
     */
    override fun updateTitle() {
        val currentFragment = currentFragment
        if (currentFragment is FileListView<*>) {
            setTitle(currentFragment.getTitle())
        }
    }

    /**
     * Null means no filtering. DataCache.fileFilter applies only for IMPORT or EXPORT with the
     * filter on, so before onCreate sets the type this returns null.
     */
    override fun getFileFilter(): FileFilter? {
        return if ((fileExplorerType == FileExplorerType.IMPORT || fileExplorerType == FileExplorerType.EXPORT) && filterEnabled) DataCache.fileFilter
        else null

    }

    companion object {
        /**
         * The extra keys must match those read in onCreate and echoed in finishWithFile.
         */
        private fun createIntent(
            context: Context,
            fileExplorerType: FileExplorerType,
            data: Serializable?,
            mediaDirPathname: String?
        ): Intent {
            val intent = Intent(context, FileExplorerActivity::class.java)
            intent.putExtra("extra_fe", fileExplorerType)
            intent.putExtra("extra_d", data)
            intent.putExtra("extra_mp", mediaDirPathname)
            return intent
        }

        /**
         * Export passes no media path, so extra_mp is null in both the request and the result.
         */
        fun createExportIntent(context: Context, data: Serializable?): Intent {
            return createIntent(context, FileExplorerType.EXPORT, data, null)
        }

        /**
         * Import requires a non-null media path, which finishWithFile returns to the caller as
         * extra_mp.
         */
        fun createImportIntent(
            context: Context,
            data: Serializable?,
            mediaDirPathname: String
        ): Intent {
            return createIntent(context, FileExplorerType.IMPORT, data, mediaDirPathname)
        }
    }
}
