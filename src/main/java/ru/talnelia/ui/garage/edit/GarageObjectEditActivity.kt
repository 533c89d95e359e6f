/*
 * Hosts the editor for one garage object taken from the intent, showing an edit fragment that
 * shares a presenter with this activity, which acts as that presenter's router. When the presenter
 * asks for a camera or gallery image, the activity checks runtime permissions, requests them if
 * needed, and then starts the picker through navigator. Results come back through
 * onActivityResult. A captured or picked image goes to the cropper, and the cropped result goes to
 * presenter.onImagePicked. The camera output uri is saved in the instance state next to the
 * presenter's own state, so it survives recreation.
 */
package ru.talnelia.ui.garage.edit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import timber.log.Timber
import ru.gibddrus.R
import ru.talnelia.data.GarageHelper
import ru.talnelia.db.table.GarageObject
import ru.talnelia.filepath.FilePathResolver
import ru.talnelia.garage.GarageInteractor
import ru.talnelia.ui.activity.BaseNavigationActivity
import ru.talnelia.ui.fragment.BackPressHandler

class GarageObjectEditActivity : BaseNavigationActivity(), GarageEditRouter {

    /**
     * Created in onCreate and used by both the router callbacks and the edit fragment, so both act
     * on the same editing state.
     */
    private lateinit var presenter: GarageEditPresenter

    private var cameraUri: Uri? = null // output uri of the camera, set when the camera is started and cleared once its result arrives

    /**
     * A SecurityException is reported with the security message format. Any other failure is
     * reported only as "no camera".
     */
    private fun startCamera() {
        try {
            cameraUri = navigator.capturePhoto(this)
        } catch (e: SecurityException) {
            this.presenter.view!!.showMessage(String.format(getString(R.string.error_security), e.localizedMessage))
        } catch (e: Exception) {
            if (DEBUG) {
                Timber.d(e)
            }

            this.presenter.view!!.showMessage(R.string.error_no_camera)
        }

    }

    /**
     * Unlike startCamera, a failure that is not a SecurityException shows the exception's own
     * localized message.
     */
    private fun openGallery() {
        try {
            navigator.pickImage(this)
        } catch (e: SecurityException) {
            this.presenter.view!!.showMessage(
                String.format(getString(R.string.error_security), e.localizedMessage)
            )
        } catch (e: Exception) {
            this.presenter.view!!.showMessage(e.localizedMessage)
        }

    }

    /**
     * The title is the car title when GarageHelper.isCarType accepts the object's type, and the
     * driver title otherwise. The presenter must be non-null here because the fragment is built
     * around it.
     */
    fun initEditor(savedInstanceState: Bundle?, editableObject: GarageObject, presenter: GarageEditPresenter?) {
        if (GarageHelper.isCarType(editableObject.type))
            supportActionBar?.setTitle(R.string.garage_car_edit_activity_title)
        else
            supportActionBar?.setTitle(R.string.garage_driver_edit_activity_title)

        // attach the edit fragment
        this.showFragmentSimple(
            GarageEditFragment.newInstance(presenter!!), null, savedInstanceState, GarageEditFragment.TAG
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the "extra_go" object there is nothing to edit, so the activity finishes before
        // building the drawer or presenter.
        val editableObject = intent.getParcelableExtra<GarageObject?>("extra_go")
        if (editableObject == null) {
            finish()
            return
        }

        setupDrawer()

        presenter = GarageEditPresenter(GarageInteractor.getInstance())
        // The router is set before restoreState and before the fragment is created, so callbacks
        // from the presenter already reach this activity.
        presenter.router = this

        // Restoring the uri lets a camera result that arrives after the activity was recreated
        // still find the captured file.
        if (savedInstanceState != null) {
            cameraUri = savedInstanceState.getParcelable(cameraUriKey)
        }

        presenter.restoreState(savedInstanceState, editableObject)

        initEditor(savedInstanceState, editableObject, presenter)
    }

    /**
     * The camera needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing and a
     * rationale is due for either, a cancelable dialog asks first. "Yes" requests both permissions
     * and "no" does nothing. Otherwise both are requested directly.
     */
    override fun showCameraPicker() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.CAMERA
                ) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                val dialog = MaterialDialog(this)
                dialog.cancelable(true)
                    .message(R.string.permission_camera_request)
                    .positiveButton(R.string.yes) { requestCameraAndStoragePermissions() }
                    .negativeButton(R.string.no) {}
                    .show()
            } else
                requestCameraAndStoragePermissions()
        }
    }

    /**
     * Same flow as showCameraPicker, but it depends only on READ_EXTERNAL_STORAGE.
     */
    override fun showGalleryPicker() {
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openGallery()
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                val dialog = MaterialDialog(this)
                dialog.cancelable(true)
                    .message(R.string.permission_gallery_request)
                    .positiveButton(R.string.yes) { requestReadStoragePermission() }
                    .negativeButton(R.string.no) {}
                    .show()
            } else {
                requestReadStoragePermission()
            }
        }
    }

    /**
     * Code 300 needs two results, camera first and then write storage, and both must be granted.
     * For example, [GRANTED, DENIED] shows the camera-denied toast. An empty array from a
     * cancelled request counts as denied. Codes other than 300 and 301 are ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var messageRes: Int = 0
        when (requestCode) {
            300 -> { // camera and write storage
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    startCamera()
                } else {
                    messageRes = R.string.permission_camera_denied
                }
                // messageRes is still 0 only when the camera was started, so the toast appears
                // only on denial.
                if (messageRes != 0) {
                    Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
                }
            }
            301 -> { // read storage
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                } else {
                    messageRes = R.string.permission_gallery_denied
                }
                if (messageRes != 0) {
                    Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show()
                }
            }
        }
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (DEBUG)
            Timber.i("onActivityResult: $requestCode $resultCode $intent")


        if (requestCode == 200) { // camera
            if (resultCode == Activity.RESULT_OK) {
                // The intent's data uri wins. The stored cameraUri is used when the intent or its
                // data is null.
                val uri = if (intent != null && intent.data != null)
                    intent.data
                else
                    cameraUri

                if (DEBUG) {
                    Timber.d("data.getData(): " + (intent?.data))
                    Timber.d("mUriCameraResult: $cameraUri")
                }
                // Cleared so that a later camera result cannot reuse a stale uri.
                cameraUri = null

                // FilePathResolver is tried first, with the uri's string form as a fallback. Only
                // when both are null does the code fall through to the error.
                val absolutePath = FilePathResolver.instance.getPath(this, uri) ?: uri?.toString()
                if (absolutePath != null) {
                    navigator.openCropper(this, absolutePath)
                    return
                }
            }

            // A cancelled capture ends silently. Any other result code, or OK with no usable path,
            // shows the camera-image error.
            if (resultCode == Activity.RESULT_CANCELED)
                return

            this.presenter.view!!.showMessage(R.string.error_get_camera_image)
        } else if (requestCode == 201) { // gallery
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The data uri's string form takes precedence. The resolver is consulted only when
                // the data is null.
                val absolutePath =
                    intent.data?.toString() ?: FilePathResolver.instance.getPathOrFallback(this, intent.data)
                if (DEBUG) {
                    Timber.d("data.getData(): " + intent.data)
                    Timber.d("absolutePath: $absolutePath")
                }

                if (absolutePath != null) {
                    navigator.openCropper(this, absolutePath)
                    return
                }
            }

            if (resultCode == Activity.RESULT_CANCELED)
                return

            this.presenter.view!!.showMessage(R.string.error_get_gallery_image)
        } else if (requestCode == 203) { // crop
            // OK with an intent passes its dataString to the presenter. OK without an intent shows
            // the thumbnail error. Cancel and any other code end without a message.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    if (DEBUG) Timber.v("cropped:" + intent.dataString)
                    presenter.onImagePicked(intent.dataString)
                    return
                } else {
                    this.presenter.view!!.showMessage(R.string.error_generate_tumbnail)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                return
            }
        } else {
            // Unrecognised request codes are left to the base activity.
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored even when null, so a restored activity sees no pending capture.
        outState.putParcelable(cameraUriKey, cameraUri)
        presenter.saveState(outState)
    }

    override fun finishEditing() {
        finish()
    }

    /**
     * Every drawer selection is reported as handled without navigating anywhere.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        return true
    }

    override fun onBackPressed() {
        val fragment = getFragmentByTag(GarageEditFragment.TAG)
        // A fragment implementing BackPressHandler can consume the press by returning false. A
        // true result, or no such fragment, continues to the default back behaviour.
        if (fragment != null && fragment is BackPressHandler) {
            if (!fragment.onBackPressed()) {
                return
            }
        }
        super.onBackPressed()
    }

    companion object {

        /**
         * While false, every Timber logging call in this activity is skipped.
         */
        private val DEBUG = false

        private var cameraUriKey = "key_camera_uri"
    }

}
