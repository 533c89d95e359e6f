/*
 * Runnable that sets the given color filter on the compound drawable at one index of an action
 * menu item view.
 */
package ru.talnelia.utils

import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.appcompat.view.menu.ActionMenuItemView

internal class TintRunnable(private val view: View, private val index: Int, private val filter: PorterDuffColorFilter) : Runnable {

    override fun run() {
        val drawable = (view as ActionMenuItemView).compoundDrawables[index]
        drawable.colorFilter = filter
    }
}
