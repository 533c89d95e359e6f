/*
 * Edits a garage item read from fragment arguments, acting as the view for GarageEditPresenter.
 * newInstance injects the presenter, onAttach registers this fragment with it, and the save,
 * cancel, back and image-menu actions call into it. The inherited dirty flag tracks unsaved edits
 * and is passed to the presenter, which answers through view methods such as showDone,
 * showCloseDialog or discardChanges. The save button also serves as the progress indicator: it is
 * disabled while saving or while the form is invalid, and enabled otherwise. Every path that hands
 * garageObject out first calls applyType(type).
 */
package ru.talnelia.ui.garage.edit

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import timber.log.Timber
import ru.gibddrus.R
import ru.talnelia.db.table.GarageObject
import ru.talnelia.mvp.BasePresenter
import ru.talnelia.prefs.Preferences
import ru.talnelia.ui.fragment.BackPressHandler
import ru.talnelia.ui.fragment.GarageItemFragment

class GarageEditFragment : GarageItemFragment(),
    GarageEditView,
    BackPressHandler {

    /**
     * Both buttons are looked up in onViewCreated and stay null if the arguments carry no garage
     * object.
     */
    private var saveButton: Button? = null
    private var cancelButton: Button? = null

    /**
     * Set only by newInstance; the !! uses below assume the fragment was created through it.
     */
    private var presenter: GarageEditPresenter? = null

    init {
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_garage_edit_dark, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Re-registers this fragment on each attach; if no presenter was injected, this step is
        // skipped.
        presenter?.setView(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Without an "extra_go" argument, the method returns before any view or button is bound.
        garageObject = arguments!!.getParcelable("extra_go")
        if (garageObject == null) {
            if (GarageEditFragment.DEBUG) {
                Timber.e("NO EXTRA DATA")
            }
            return
        }

        type = garageObject.type
        mode = 2
        bindViews(view)

        // The tabs stay visible only when "extra_n" is true; a missing key reads as false and
        // hides them.
        if (!arguments!!.getBoolean("extra_n")) {
            tabLayout.visibility = View.GONE
        }

        saveButton = view.findViewById<View>(R.id.btn_save) as Button
        cancelButton = view.findViewById<View>(R.id.btn_cancel) as Button

        // suppressDirty is true only while setupFields and populate fill the form, and is cleared
        // at the end of the method.
        suppressDirty = true
        setupFields()
        // Save starts disabled; refreshValidation turns it on once isValid holds.
        saveButton!!.isEnabled = false
        saveButton!!.setOnClickListener { saveGarageObject() }
        // Passes the current dirty flag so the presenter can choose between closing at once and
        // asking first.
        cancelButton!!.setOnClickListener { presenter!!.handleCancel(dirty) }
        populate()
        suppressDirty = false
    }

    override fun refreshData() {}

    /**
     * Progress is shown only by disabling save; hideProgress re-enables it.
     */
    override fun showProgress() {
        disableSaveButton()
    }

    /**
     * Делает кнопку сохранения неактивной
     */
    fun disableSaveButton() {
        saveButton!!.isEnabled = false
    }

    override fun showDone() {
        // Clears the unsaved state before re-enabling save, so a later back or cancel sees dirty
        // as false.
        finishSaving(R.string.saved_success_message)
        hideProgress()
    }

    override fun showMessage(message: String) {
        // Shows the generic save-error text on one line and the given detail on the next.
        Toast.makeText(context, String.format("%s\n%s", getString(R.string.saved_error_message), message), Toast.LENGTH_SHORT)
            .show()
    }

    override fun showUpdatedMessage() {
        finishSaving(R.string.updated_success_message)
        hideProgress()
    }

    override fun hideProgress() {
        enableSaveButton()
    }

    override fun getViewPresenter(): BasePresenter<*, *> {
        return presenter!!
    }

    override fun refreshValidation() {
        if (isValid) {
            enableSaveButton()
        } else {
            disableSaveButton()
        }
    }

    override fun getGarageObject(): GarageObject? {
        // The current type is applied before the object is returned, so the presenter reads it
        // with the type already set.
        applyType(type)
        return garageObject
    }

    override fun onBackPressed(): Boolean {
        return presenter!!.handleBack(dirty)
    }

    /**
     * Делает кнопку сохранения активной
     */
    fun enableSaveButton() {
        saveButton!!.isEnabled = true
    }

    /**
     * Сбрасывает признак несохранённых изменений и показывает сообщение.
     */
    private fun finishSaving(messageRes: Int) {
        // Clears both the stored unsaved-changes flag and the in-memory dirty flag.
        Preferences.setUnsavedChanges(false)
        dirty = false
        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show()
    }

    override fun showCloseDialog() {
        val materialDialog = MaterialDialog(context!!)
        materialDialog.cancelable(true)
        materialDialog.title(res = R.string.close_label)
        materialDialog.message(res = R.string.close_without_saving_content)
        // Yes closes the editor through the presenter; No or tapping outside only dismisses the
        // dialog.
        materialDialog.positiveButton(res = R.string.yes, click = { presenter!!.closeEditor() })
        materialDialog.negativeButton(res = R.string.no, click = EmptyDialogAction)
        materialDialog.show()
    }

    override fun discardChanges() {
        // Unlike finishSaving, this leaves the stored unsaved-changes flag in Preferences
        // untouched.
        disableSaveButton()
        dirty = false
    }

    override fun showMessage(messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }


    /**
     * Показывает меню удаления или замены изображения на экране.
     *
     * @param v - ссылка на нажатое изображение
     */
    override fun onImageClicked(v: View) {
        val menu = MenuBuilder(activity!!)
        MenuInflater(activity).inflate(R.menu.popup_menu_edit, menu)

        // The popup is anchored to the tapped image, aligned to its end and bottom, with item
        // icons forced visible.
        val menuHelper = MenuPopupHelper(activity!!, menu, v)
        menuHelper.setGravity(Gravity.END or Gravity.BOTTOM)
        menuHelper.setForceShowIcon(true)

        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuModeChange(menu: MenuBuilder) {

            }

            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // Each handled item applies the current type before the presenter acts; any other
                // id returns false, so the selection counts as unhandled.
                when (item.itemId) {
                    R.id.menu_item_take_image_label -> {
                        applyType(type)
                        presenter!!.openCamera()

                        return true
                    }
                    R.id.menu_item_take_foto_label -> {
                        applyType(type)
                        presenter!!.openGallery()
                        return true
                    }
                    R.id.menu_item_delete_label -> {
                        applyType(type)
                        presenter!!.clearImage()
                        return true
                    }
                    else -> return false
                }
            }
        })

        menuHelper.show()

    }

    /**
     * Points the object at the new file, redraws, marks the form dirty and revalidates, then
     * returns the previous path; for example, old "a.jpg" and new "b.jpg" returns "a.jpg".
     */
    override fun replaceImagePath(pathTo: String?): String? {
        val oldPath = garageObject.imagePath
        garageObject.image = null
        garageObject.imagePath = pathTo
        mode = 2
        populate()
        dirty = true
        refreshValidation()
        return oldPath
    }

    /**
     * Передаёт объект презентеру для сохранения.
     */
    protected fun saveGarageObject() {
        // Applies the type before saving, in the same way getGarageObject does.
        applyType(type)
        presenter!!.save(garageObject)
    }

    companion object {
        /**
         * When true, onViewCreated logs a missing garage object.
         */
        private const val DEBUG = false

        val TAG : String = GarageEditFragment::class.java.simpleName

        /**
         * Only stores the presenter; the caller must still set the "extra_go" and "extra_n"
         * arguments that onViewCreated reads.
         */
        fun newInstance(p: GarageEditPresenter): Fragment {
            val fragment = GarageEditFragment()
            fragment.presenter = p
            return fragment
        }


    }
}
