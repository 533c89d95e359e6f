/*
 * Click handler for MaterialDialog buttons that does nothing, for buttons that need no action.
 */
package ru.talnelia.ui.garage.edit

import com.afollestad.materialdialogs.MaterialDialog

internal object EmptyDialogAction : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {}
}
