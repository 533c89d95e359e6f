/*
 * Stateless Android view helpers: reading theme and resource colors, choosing drawable, HTML and
 * clipboard APIs by platform version, showing the keyboard, tinting toolbar icons and enabling or
 * disabling a view tree. Most methods stand alone. setBackgroundDrawableRes loads its drawable
 * through getDrawableCompat, and setViewTreeEnabled uses resolveThemeColor for text colors.
 * tintToolbarIcons tints image buttons at once, but hands each menu item icon to a TintRunnable
 * posted on that item's view.
 */
package ru.talnelia.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.Collections

object ViewUtils {

    fun resolveThemeColor(context: Context, @AttrRes attr: Int): Int =
        context.theme.obtainStyledAttributes(intArrayOf(attr)).run {
            // Index 0 is the single requested attribute; 0 is returned when it cannot be resolved
            // as a color, and the typed array is recycled after the read.
            getColor(0, 0).also { recycle() }
        }

    fun getResourceColor(resources: Resources, @ColorRes id: Int): Int =
        ResourcesCompat.getColor(resources, id, null)

    /**
     * Returns -1 for a null view or for a layout manager that is neither linear nor staggered
     * grid.
     */
    fun getFirstVisiblePosition(recycleView: RecyclerView?): Int {

        if (recycleView != null) {

            when (val layout = recycleView.layoutManager) {
                is LinearLayoutManager -> return layout.findFirstVisibleItemPosition()
                is StaggeredGridLayoutManager -> {

                    // One position per span; the smallest one is returned
                    val positions = layout.findFirstVisibleItemPositions(null)

                    fun IntArray.toList(): List<Int> {
                        val list = arrayListOf<Int>()
                        forEach { list += it }
                        return list
                    }

                    // For spans reporting first positions [3, 1, 2], the result is 1.
                    return Collections.min(positions.toList())
                }
            }
        }

        return -1
    }

    @Suppress("DEPRECATION")
    fun getDrawableCompat(context: Context, resources: Resources, @DrawableRes id: Int): Drawable {
        // From Lollipop on, the context theme is passed so that theme attributes inside the
        // drawable resource resolve.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resources.getDrawable(id, context.theme)
        } else {
            resources.getDrawable(id)
        }
    }

    @Suppress("DEPRECATION")
    fun fromHtmlCompat(content: String): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(content)
    }

    /**
     * Below Honeycomb the label is not used, since the older text clipboard stores only the text.
     */
    @Suppress("DEPRECATION")
    fun copyToClipboard(context: Context, label: CharSequence, text: CharSequence) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = android.content.ClipData.newPlainText(label, text)
            clipboard.setPrimaryClip(clip)
        } else {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.text.ClipboardManager
            clipboard.text = text
        }
    }

    fun setTintColor(drawable: Drawable?, @ColorInt color: Int) {
        // SRC_IN keeps the drawable's alpha shape and replaces its colors with the given color; a
        // null drawable is skipped.
        drawable?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    @Suppress("DEPRECATION")
    fun setBackgroundDrawableRes(view: View, context: Context, resources: Resources, @DrawableRes id: Int) {
        val drawable = getDrawableCompat(context, resources, id)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.background = drawable
        } else {
            view.setBackgroundDrawable(drawable)
        }
    }

    fun showKeyboard(edittext: EditText) {
        (edittext.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(edittext, InputMethodManager.SHOW_FORCED)
    }

    // Intentionally does nothing.
    fun noOpEditTextSetup(text: EditText, mPlaceholderHintSize: Int) {
    }

    /**
     * Returns at once for a null toolbar. Only direct toolbar children and the item views inside a
     * direct ActionMenuView are visited, and skipMenuItems leaves the menu item icons untouched.
     */
    fun tintToolbarIcons(toolbar: Toolbar?, @ColorInt color: Int, activity: Activity, skipMenuItems: Boolean) {

        if (toolbar == null) {
            return
        }

        // MULTIPLY blends the color with the icon's own pixels, unlike the SRC_IN filter used by
        // setTintColor.
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)

        for (i in 0..toolbar.childCount - 1) {

            val child = toolbar.getChildAt(i)

            /* Step 1 : Changing the color of image buttons (such as the back button). */
            if (child is ImageButton) {
                val icon = child.drawable
                icon.colorFilter = filter
            }

            /* Step 2: Changing the color of the icons in any ActionMenuViews. */
            if (child is ActionMenuView && !skipMenuItems) {
                val innerCount = child.childCount
                for (j in 0..innerCount - 1) {
                    val innerChild = child.getChildAt(j)
                    if (innerChild is ActionMenuItemView) {
                        val drawablesCount = innerChild.compoundDrawables.size
                        for (k in 0..drawablesCount - 1) {
                            // Empty slots among the left, top, right and bottom compound drawables
                            // are skipped.
                            if (innerChild.compoundDrawables[k] != null) {
                                // The color filter is applied later through the view's message queue.
                                innerChild.post(TintRunnable(innerChild, k, filter))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless v is a ViewGroup. filterOutView is skipped together with its whole
     * subtree.
     */
    fun setViewTreeEnabled(enabled: Boolean, v: View, filterOutView: View?, @AttrRes colorEnabled: Int, @AttrRes colorDisabled: Int) {

        if (v is ViewGroup) {

            val ctx = v.context
            val childCount = v.childCount

            for (i in 0..childCount - 1) {
                val child = v.getChildAt(i)

                if (filterOutView != null && child == filterOutView) {
                    continue
                }

                // Child groups only have focusability switched and are recursed into; enabled
                // state is set on leaf views.
                if (child is ViewGroup) {
                    child.isFocusable = enabled
                    setViewTreeEnabled(enabled, child, filterOutView, colorEnabled, colorDisabled)

                } else {
                    child.isEnabled = enabled

                    if (child is TextView) {
                        // The attribute is resolved against the parent's context on each call, so
                        // the color follows the current theme.
                        child.setTextColor(resolveThemeColor(ctx, if (enabled) colorEnabled else colorDisabled))
                    }
                }
            }
        }
    }
}
