/*
 * A display-ready share option: the resolved activity plus its loaded label and icon.
 */
package ru.talnelia.share;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ShareTarget {
    public ResolveInfo resolveInfo;
    public String label;
    public Drawable icon;
}
