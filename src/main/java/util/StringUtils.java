/*
 * A thin static wrapper that resolves a string resource through the given context.
 */
package util;

import android.content.Context;

public class StringUtils {
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
