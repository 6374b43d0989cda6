package common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Screen sizes from the system's display metrics, so they can be read without a context. */
public class ScreenUtils {
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int dpToPx(float dp) {
        // The cast truncates. For example, 1.5 dp at density 3.0 is 4.5 px and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static int spToPx(float sp) {
        // The sp scale also follows the user's font size setting.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics());
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
