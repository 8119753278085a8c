/*
 * Replaces a static Typeface field, named by the caller, through reflection with either the
 * platform default font or a font loaded from assets, then returns that font.
 */
package com.telrilio.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceLoader {
    public static Typeface overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets, boolean isAndroid) {
        Typeface customFont = null;

        try {
            if (isAndroid) {
                customFont = Typeface.create((Typeface)null, Typeface.NORMAL);
            } else {
                customFont = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            }

            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFont);
        } catch (Exception e) {
            Log.v("Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e.getMessage() + "");
        }

        return customFont;
    }
}
