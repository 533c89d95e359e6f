/*
 * Loads font assets by name into a process-wide cache and uses them to draw the ruble sign in its
 * own typeface inside formatted prices. formatPrice parses a string to a double, formats it with
 * the default locale's grouping and appends the sign. withRubleSymbol then places a TypefaceSpan
 * over each sign, using the typeface named by the tft_typeface_rouble string. All font lookups go
 * through loadTypeface, whose cache is guarded by a lock on the map.
 */
package ru.talnelia.typography;

import androidx.collection.SimpleArrayMap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import java.text.NumberFormat;
import java.util.Locale;

import ru.gibddrus.R;
import ru.talnelia.text.TextFormat;

@Deprecated
public class RubleFormatter {

    private static final SimpleArrayMap<String, Typeface> TYPEFACE_CACHE = new SimpleArrayMap<>();

    /**
     * Any failure while reading the attribute or loading the font returns null. The TypedArray is
     * recycled on every path that obtained one.
     */
    public static Typeface loadTypefaceFromAttrs(Context context, AttributeSet attrs, int[] attrIds, int index) {
        TypedArray a = null;
        Typeface typeface = null;
        try {
            a = context.obtainStyledAttributes(attrs, attrIds);
            typeface = loadTypeface(context, a.getString(index));
        } catch (Exception e) {
            // silently ignore
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        return typeface;
    }

    public static SpannableStringBuilder withRubleSymbol(Context context, CharSequence source) {
        SpannableStringBuilder text = new SpannableStringBuilder(source);
        for (int i = 0; i < text.length(); ++i) {
            // The lookup runs once per sign found, and after the first load it is served from the
            // cache.
            if (text.charAt(i) == '₽') {
                text.setSpan(new TypefaceSpan(loadTypeface(context, context.getString(R.string.tft_typeface_rouble))), i, i + 1, 0);
            }
        }
        return text;
    }

    public static SpannableStringBuilder formatPrice(Context context, String strValue) {
        final double value = TextFormat.parseDoubleOrZero(strValue);
        String text = formatNumber(value) + " \u20bd";
        return RubleFormatter.withRubleSymbol(context, text);
    }

    public static String formatNumber(Object value) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(value);
    }

    public static Typeface loadTypeface(Context context, String name) {
        // Each name is loaded at most once. The .ttf asset is tried first and the .otf one only if
        // that throws. If the .otf attempt also throws, the exception propagates and nothing is
        // cached.
        synchronized (TYPEFACE_CACHE) {
            if (!TYPEFACE_CACHE.containsKey(name)) {
                Typeface tf;
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", name));
                } catch (Exception e) {
                    tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.otf", name));
                }
                TYPEFACE_CACHE.put(name, tf);
                return tf;
            }
            return TYPEFACE_CACHE.get(name);
        }
    }
}
