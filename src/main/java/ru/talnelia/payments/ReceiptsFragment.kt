/*
 * Shows the receipt for one payment and lets the user download its PDF, check that download's
 * status or have it emailed. The presenter is injected in onCreate and given payObject in
 * onActivityCreated. It then drives the ReceiptsView callbacks (showLoading, showReceipts,
 * hideLoading). showReceipts adds at most one ReceiptFrame, whose click, long-click and email
 * events come back through ReceiptFrameListener. A download click stores the frame and goes
 * through a permission check before startDownload enqueues the file with DownloadManager. The
 * manager and download id are kept so a later long click can report that download's status.
 */
package ru.talnelia.payments

import android.Manifest
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView

import javax.inject.Inject

import ru.gibddrus.R
import ru.talnelia.api.model.CheckItem
import ru.talnelia.db.table.GarageObject
import ru.talnelia.db.table.PayObject
import ru.talnelia.di2.ScreenComponent
import ru.talnelia.di3.HistoryModule
import ru.talnelia.di3.ReceiptsPresenterModule
import ru.talnelia.fineapi.PaymentApi
import ru.talnelia.mvp.BasePresenter
import ru.talnelia.ui.fragment.BaseGarageFragment
import ru.talnelia.ui.widget.ReceiptFrame

class ReceiptsFragment : BaseGarageFragment(), ReceiptsView, ReceiptFrame.ReceiptFrameListener {
    /**
     * Filled by injectDependencies in onCreate, so it is usable only from onCreate onward.
     */
    @Inject lateinit var mReceiptPresenter: ReceiptsPresenter
    private lateinit var mReceiptsFrame: LinearLayout
    private lateinit var mProgressBar: ProgressBar
    /**
     * The frame whose download was last clicked; kept because startDownload may run later, after
     * the permission result arrives.
     */
    private var receiptFrame: ReceiptFrame? = null
    /**
     * Stays null until the first enqueueDownload, so queryDownloadStatus does nothing before any
     * download has started.
     */
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by the latest enqueue; each new download overwrites it, so only the most recent
     * one can be queried.
     */
    private var downloadId: Long = 0

    /**
     * When true and a general receipt exists, showReceipts shows only that general receipt.
     */
    private var groupOnly: Boolean = false

    /**
     * Set only through newInstance as a plain field, not an arguments bundle; the retained
     * instance below keeps it across configuration changes.
     */
    var payObject: PayObject? = null
        private set

    companion object {
        @get:JvmName("getFragmentTag") val tag: String = ReceiptsFragment::class.java.simpleName

        fun newInstance(payObject: PayObject, groupOnly: Boolean): ReceiptsFragment =
            ReceiptsFragment().apply {
                this.payObject = payObject
                this.groupOnly = groupOnly
            }
    }

    init {
        // Retaining the instance keeps the presenter, payObject and download state when the
        // activity is recreated.
        setRetainInstance(true)
    }

    /**
     * Looks up the row for downloadId; if the cursor has a row, its status is shown as a toast,
     * and the cursor is closed either way.
     */
    private fun queryDownloadStatus() {
        if (downloadManager == null) {
            return
        }
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager!!.query(query)
        if (cursor.moveToFirst()) {
            showDownloadStatus(cursor)
        }
        cursor.close()
    }

    /**
     * Returns silently without write permission, so callers must check or request it first. For
     * example, with id 17 and postNumber 42 on a single fine, the file is "<receipts_of_fine> 17
     * <one_fine> 42.pdf". A general receipt uses the group_of_fines text instead of the fine part.
     */
    private fun startDownload() {
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val frame = receiptFrame
        if (frame == null) {
            Toast.makeText(context, resources.getString(R.string.download_error), Toast.LENGTH_SHORT).show()
        } else {
            val billItem = frame.checksItem
            val url = billItem.pdfUrl
            val title = String.format(
                "%s %s",
                resources.getString(R.string.receipts_of_fine),
                billItem.id
            )
            val description = resources.getString(R.string.download_description)
            val name = if (billItem.isGeneral)
                resources.getString(R.string.group_of_fines)
            else
                String.format("%s %s", resources.getString(R.string.one_fine), billItem.postNumber)
            val fileName = String.format("%s %s.pdf", title, name)
            enqueueDownload(title, description, url, fileName)
            // Joins the two strings with a colon and no space.
            val message = String.format(
                "%s:%s",
                resources.getString(R.string.download_info),
                resources.getString(R.string.download)
            )
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the screen component on top of the app component and injects this fragment, filling
     * mReceiptPresenter.
     */
    private fun injectDependencies() {
        val component = ScreenComponent.builder()
            .appComponent(getAppComponent().get())
            .historyModule(HistoryModule())
            .receiptsPresenterModule(ReceiptsPresenterModule())
            .build()
        component.inject(this)
    }

    /**
     * Maps the status and reason codes to their constant names for a two-line toast. A failed or
     * paused download with a reason not listed below leaves the reason line empty. Pending and
     * running downloads always have an empty second line.
     */
    private fun showDownloadStatus(cursor: Cursor) {
        val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
        val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
        // The title column is read only from HONEYCOMB on; older systems get an empty title.
        val downloadTitle: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE))
        else
            ""
        var statusText = ""
        var reasonText = ""

        when (status) {
            DownloadManager.STATUS_FAILED     -> {
                statusText = "STATUS_FAILED"
                when (reason) {
                    DownloadManager.ERROR_CANNOT_RESUME -> reasonText = "ERROR_CANNOT_RESUME"
                    DownloadManager.ERROR_DEVICE_NOT_FOUND -> reasonText = "ERROR_DEVICE_NOT_FOUND"
                    DownloadManager.ERROR_FILE_ALREADY_EXISTS -> reasonText = "ERROR_FILE_ALREADY_EXISTS"
                    DownloadManager.ERROR_FILE_ERROR -> reasonText = "ERROR_FILE_ERROR"
                    DownloadManager.ERROR_HTTP_DATA_ERROR -> reasonText = "ERROR_HTTP_DATA_ERROR"
                    DownloadManager.ERROR_INSUFFICIENT_SPACE -> reasonText = "ERROR_INSUFFICIENT_SPACE"
                    DownloadManager.ERROR_TOO_MANY_REDIRECTS -> reasonText = "ERROR_TOO_MANY_REDIRECTS"
                    DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> reasonText = "ERROR_UNHANDLED_HTTP_CODE"
                    DownloadManager.ERROR_UNKNOWN -> reasonText = "ERROR_UNKNOWN"
                }
            }
            DownloadManager.STATUS_PAUSED     -> {
                statusText = "STATUS_PAUSED"
                when (reason) {
                    DownloadManager.PAUSED_QUEUED_FOR_WIFI -> reasonText = "PAUSED_QUEUED_FOR_WIFI"
                    DownloadManager.PAUSED_UNKNOWN -> reasonText = "PAUSED_UNKNOWN"
                    DownloadManager.PAUSED_WAITING_FOR_NETWORK -> reasonText = "PAUSED_WAITING_FOR_NETWORK"
                    DownloadManager.PAUSED_WAITING_TO_RETRY -> reasonText = "PAUSED_WAITING_TO_RETRY"
                }
            }
            DownloadManager.STATUS_PENDING    -> statusText = "STATUS_PENDING"
            DownloadManager.STATUS_RUNNING    -> statusText = "STATUS_RUNNING"
            DownloadManager.STATUS_SUCCESSFUL -> {
                statusText = "STATUS_SUCCESSFUL"
                // The title column holds the value passed to setTitle in enqueueDownload.
                reasonText = "Filename:\n" + downloadTitle
            }
        }

        val toastMessage = String.format("%s\n%s", statusText, reasonText)
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * Keeps the DownloadManager in a field for later status queries and stores the enqueued id in
     * downloadId.
     */
    private fun enqueueDownload(title: String, description: String, url: String, fileName: String) {
        val context = context!!
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        // Wi-Fi or mobile data are allowed, but roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle(title)
        request.setDescription(description)
        request.setMimeType("application/pdf")
        // The target folder is the public Documents folder on KITKAT and later, and the public
        // Downloads folder before that; fileName is appended to it as the last path segment.
        val useDocumentsDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        val destination = Uri.withAppendedPath(Uri.fromFile(Environment.getExternalStoragePublicDirectory(if (useDocumentsDir) Environment.DIRECTORY_DOCUMENTS else Environment.DIRECTORY_DOWNLOADS)), fileName)
        request.setDestinationUri(destination)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Lets the media scanner index the finished file.
            request.allowScanningByMediaScanner()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On HONEYCOMB and later the notification stays visible after completion; older
            // systems only show it while the download runs.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        } else {
            request.setShowRunningNotification(true)
        }
        downloadId = downloadManager!!.enqueue(request)
    }

    /**
     * Makes this fragment the frame's listener. A general receipt is inserted at index 0, so it
     * sits above any other frames.
     */
    private fun addReceiptFrame(receiptsItem: CheckItem) {
        val receiptFrame = ReceiptFrame(context)
        receiptFrame.checksItem = receiptsItem
        receiptFrame.setOnReceiptFrameClickListener(this)
        if (receiptsItem.isGeneral) {
            mReceiptsFrame.addView(receiptFrame, 0)
        } else {
            mReceiptsFrame.addView(receiptFrame)
        }
    }

    /**
     * Returns the first general receipt, or null when the list has none.
     */
    private fun findGroupItem(list: List<CheckItem>): CheckItem? {
        return list.firstOrNull{ it.isGeneral }
    }

    override fun getViewPresenter(): BasePresenter<*, *> {
        return mReceiptPresenter
    }

    /**
     * This screen has no garage object, and refreshData does nothing.
     */
    override fun getGarageObject(): GarageObject? {
        return null
    }

    override fun refreshData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.receipt_fragment, container, false)
    }

    override fun showLoading() {
        mReceiptsFrame.visibility = View.GONE
        mProgressBar.visibility = View.VISIBLE
    }

    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(messageRes: Int) {
        Toast.makeText(context, getString(messageRes), Toast.LENGTH_SHORT).show()
    }

    /**
     * Clears earlier frames first, so repeated calls never stack up; a null or empty list leaves
     * the area blank. For example, with groupOnly false, receipts [general, postNumber "A",
     * postNumber "B"] and billId "B", only B is shown. With groupOnly true and no general receipt,
     * it falls back to this billId match, which reads payObject.
     */
    override fun showReceipts(receipts: List<CheckItem>?) {
        mReceiptsFrame.removeAllViews()
        if (receipts == null) return
        if (receipts.isNotEmpty()) {
            // A general receipt may not exist, (receipt on single payment)
            val generalReceipt =  findGroupItem(receipts)
            if (groupOnly && generalReceipt != null) {
                addReceiptFrame(generalReceipt)
                return
            }
            // Look for the receipt with the right postNumber
            for (receipt in receipts) {
                if (!receipt.isGeneral && receipt.postNumber == payObject!!.billId) {
                    addReceiptFrame(receipt)
                    return
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These views must be found here before the presenter calls showLoading, hideLoading or
        // showReceipts.
        mReceiptsFrame = view.findViewById(R.id.receipts_frame)!!
        mProgressBar = view.findViewById(R.id.receipts_loading_progress_bar)!!
    }

    override fun hideLoading() {
        mReceiptsFrame.visibility = View.VISIBLE
        mProgressBar.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hands the payObject given to newInstance to the presenter.
        mReceiptPresenter.payObject = payObject
    }

    /**
     * Stores the frame first, so startDownload can still read it once an async permission result
     * arrives. It downloads at once if both storage permissions are held. If the system advises a
     * rationale, it asks the user in a dialog before requesting; otherwise it requests directly.
     */
    override fun onDownloadClick(receiptFrame: ReceiptFrame) {
        this.receiptFrame = receiptFrame
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) ||
            ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            MaterialDialog(context!!).show {
                cancelable(true)
                message(R.string.permission_storage_request)
                positiveButton(R.string.yes) {
                    requestReadAndWriteStoragePermissions()
                }
                negativeButton(R.string.no) { }
            }
        } else {
            requestReadAndWriteStoragePermissions()
        }
    }

    override fun onDownloadLongClick(receiptFrame: ReceiptFrame) {
        // Reports the most recently enqueued download, whichever frame was long-clicked.
        queryDownloadStatus()
    }

    override fun onSendByEmail(receiptFrame: ReceiptFrame) {
        // The frame's sendmailUrl is the base URL to which the typed address is later appended.
        val sendUrl = receiptFrame.checksItem.sendmailUrl
        showEmailDialog(sendUrl)
    }

    /**
     * Only request code 302 is handled; other codes are ignored. Both of the first two results
     * must equal PackageManager.PERMISSION_GRANTED to start the download.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Storage permission request
        if (requestCode == 302) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                startDownload()
            } else {
                // Any denied or missing result shows the denial toast instead of downloading.
                Toast.makeText(
                    activity,
                    R.string.permission_storage_denied,
                    Toast.LENGTH_LONG
                ).show()
            }
            return
        }
    }

    /**
     * Injection fills mReceiptPresenter, which getViewPresenter and onActivityCreated both read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        injectDependencies()
    }

    private fun sendReceiptEmail(url: String) {
        // The progress dialog is indeterminate and not cancelable; it stays up until the
        // observer's callback dismisses it.
        val progress = ProgressDialog.show(context, null,
            getString(R.string.progress_dialog_message), true, false, null)
        PaymentApi.sendEmail(url, object : PaymentApi.SendEmailObserver {
            override fun onEmailSent(url: String, emailSent: Boolean) {
                progress.dismiss()
                val message = if (emailSent) R.string.success_send_email else R.string.error_send_email
                // A failure message stays on screen longer than a success message.
                Toast.makeText(context, message, if (emailSent) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * noAutoDismiss keeps the dialog open after a positive click, so an invalid address only sets
     * an error on the field; each button dismisses the dialog itself.
     */
    private fun showEmailDialog(sendUrl: String) {
        val layout = LayoutInflater.from(context).inflate(R.layout.input_email_layout, null)
        val emailEditText = layout.findViewById<View>(R.id.et_email) as EditText
        // Captured here because inside the show block `this` refers to the dialog, not the
        // fragment.
        val receiptListener = this
        MaterialDialog(context!!).show {
            cancelable(true)
            noAutoDismiss()
            title(R.string.dialog_send_email_title)
            customView(view = layout)
            positiveButton(R.string.dialog_send_positive) { dialog ->
                val email = emailEditText.text.toString()
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    dialog.dismiss()
                    // The address is appended, URL-encoded, to the end of sendUrl.
                    sendReceiptEmail(sendUrl + Uri.encode(email))
                } else {
                    emailEditText.error = receiptListener.resources.getString(R.string.error_email_validation)
                }
            }
            negativeButton(R.string.dialog_send_negative) { dialog ->
                dialog.dismiss()
            }
        }
    }
}
