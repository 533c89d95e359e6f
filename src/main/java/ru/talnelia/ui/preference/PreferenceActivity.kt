/*
 * Hosts the settings screen: it sets up the navigation drawer, shows SettingsFragment and adds a
 * toolbar menu whose import/export action requires read and write storage permission. When both
 * permissions are already granted, the popup opens at once. Otherwise the permissions are
 * requested, directly or after a rationale dialog, and a granted result in
 * onRequestPermissionsResult opens the popup. The popup's import item opens a file explorer, and
 * its result comes back through onActivityResult to the navigator.
 */
package ru.talnelia.ui.preference

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog

import ru.gibddrus.R
import ru.talnelia.ui.activity.BaseNavigationActivity

class PreferenceActivity : BaseNavigationActivity() {

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupDrawer()
        setTitle(R.string.preference_activity_title)
        showFragmentSimple(SettingsFragment.newInstance(), null, savedInstanceState, null)
    }

    /**
     * Consumes every drawer selection without acting on it.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result for request 209 goes to the navigator; a cancelled result or
        // any other code falls through to the superclass.
        if (requestCode == 209 && resultCode == Activity.RESULT_OK) {
            navigator.handleFileExplorerResult(this, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pref, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The import/export item is gated on storage permission; any other item is left to the
        // superclass.
        if (item.itemId == R.id.action_eximp) {
            requestStoragePermission(Runnable { showImportExportPopup() })
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Runs the action once storage access is granted, otherwise asks for it (with a rationale dialog if needed)
    protected fun requestStoragePermission(r: Runnable) {
        // Both permissions must be granted. runOnUiThread runs the action immediately because this
        // is called from the UI thread.
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
        ) {
            runOnUiThread(r)
            return
        }
        // If neither permission needs a rationale, the request goes out directly; if either does,
        // the dialog asks first, and "no" only dismisses it.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")
        ) {
            requestReadAndWriteStoragePermissions()
            return
        }
        val dialog = MaterialDialog(this)
        dialog.cancelable(true)
        dialog.message(R.string.permission_storage_request)
        dialog.positiveButton(R.string.yes, null) { requestReadAndWriteStoragePermissions() }
        dialog.negativeButton(R.string.no, null) { }
        dialog.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request 302 is handled. Index 0 and index 1 must both be granted, and on success
        // the popup is shown directly instead of rerunning the Runnable passed earlier.
        if (requestCode == 302) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showImportExportPopup()
            } else {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showImportExportPopup() {
        // The popup is built from a bare MenuBuilder anchored to the toolbar, aligned to the end
        // edge, with icons forced visible.
        val menu = MenuBuilder(this)
        MenuInflater(this).inflate(R.menu.popup_menu_impex, menu)
        val attachView = findViewById<View>(R.id.toolbar)
        val impExPopup = MenuPopupHelper(this, menu, attachView!!)
        impExPopup.setGravity(Gravity.END)
        impExPopup.setForceShowIcon(true)
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuModeChange(menu: MenuBuilder) {}
            override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
                // Import and export consume the selection; any other id returns false so the
                // default handling runs.
                when (menuItem.getItemId()) {
                    R.id.menu_item_import -> {
                        // The file explorer starts at the absolute path of the app's internal
                        // files directory.
                        navigator.openFileExplorer(this@PreferenceActivity, this@PreferenceActivity.getFilesDir().getAbsolutePath())
                        return true
                    }
                    R.id.menu_item_export -> {
                        navigator.openExportSelection(this@PreferenceActivity)
                        return true
                    }
                    else -> return false
                }
            }
        })
        impExPopup.show()
    }
}
