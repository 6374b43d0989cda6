/*
 * Draws a clock widget (background, time, AM/PM marker and date) into one reused static bitmap and
 * pushes it to every instance of this provider. WidgetService calls updateWidget. buildViews first
 * sets the shared DateFormatter patterns from the device's 24-hour setting, and renderBitmap then
 * clears the bitmap before drawContent paints the background and the formatted strings. Enabling
 * the widget starts the service, update requests are passed to it, and disabling frees the bitmap
 * and stops the service.
 */
package app.theme.the.tattoo.hand.temptedlips;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import common.DateFormatter;
import common.ScreenUtils;
import common.FontLoader;

public class ClockWidgetProvider extends AppWidgetProvider {
    // Dimensions
    private static final float baseSize = ScreenUtils.getScreenWidth() > 1000 ? 520 : 400;
    /**
     * The height base is half the width base, so aspectRatio is 0.5. On a 1080 px screen the
     * widget is 520 × 260 before the margin on each side is added.
     */
    private static final float halfBaseSize = ScreenUtils.getScreenWidth() > 1000 ? 260 : 200;

    private static final float aspectRatio = halfBaseSize / baseSize;
    private static final float scale = baseSize / 1080;

    /**
     * The screen width is scaled by baseSize/1080 and capped at baseSize. For example, a 720 px
     * screen gives 720 × 400/1080 ≈ 266.
     */
    private static final int widgetWidth = Math.min((int) (ScreenUtils.getScreenWidth() * scale), (int) baseSize);

    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    private static final int margin = ScreenUtils.dpToPx(8f);

    // Widget resources
    private static Bitmap bitmap;
    private static Canvas canvas;
    private static boolean ready = false;

    private static boolean is12Hour = false;
    private static String[] dayNames = {
            "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        WidgetService.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        // The static bitmap is freed before the service is stopped, once the last instance is
        // gone.
        releaseBitmap();
        WidgetService.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * This is the entry point the service uses; it builds a full render and pushes it to every
     * instance.
     */
    public static void updateWidget(Context context) {
        RemoteViews rv = buildDefaultViews(context);

        pushViews(context, rv);
    }

    private static void releaseBitmap() {
        // Recycling is skipped if the bitmap is already recycled. The canvas is dropped as well,
        // because it is bound to the old bitmap; the next render creates both again.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context ctx, boolean isPreview) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget1_main);

        // The formats must be set before renderBitmap, because drawContent reads the formatted
        // strings from the shared formatter.
        updateTimeFormat(ctx, isPreview);

        rv.setImageViewBitmap(R.id.widget1, renderBitmap(ctx));

        return rv;
    }

    private static RemoteViews buildDefaultViews(Context ctx) {
        return buildViews(ctx, false);
    }

    /**
     * These are the abbreviated patterns (MMM, dd, EEE), unlike the full ones
     * BatteryWidgetProvider sets on the same singleton. Each provider therefore resets them before
     * drawing.
     */
    private static void updateTimeFormat(Context ctx, Boolean isPreview) {
        if (DateFormat.is24HourFormat(ctx)) {
            DateFormatter.getInstance().setTimeFormat("HH", "mm");
            is12Hour = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh",  "mm");
            is12Hour = true;
        }
        DateFormatter.getInstance().setDateFormat("MMM", "dd" , "yyyy");
        DateFormatter.getInstance().setContext(ctx);

        DateFormatter.getInstance().setDayFormat("EEE");
    }

    private static Bitmap renderBitmap(Context ctx) {

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(widgetWidth + margin * 2, widgetHeight + margin * 2, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        // The previous frame is cleared, because the same bitmap is drawn into on every update.
        bitmap.eraseColor(Color.TRANSPARENT);
        drawContent(ctx);

        return bitmap;
    }

    private static void drawContent(Context ctx) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bgBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.widget1_bg_1);
        Matrix matrix = new Matrix();
        matrix.postScale(1f, 1f);
        Bitmap resizedBg = Bitmap.createBitmap(bgBitmap, 0, 0,
                bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);

        int bgWidth = resizedBg.getWidth();
        int bgHeight = resizedBg.getHeight();
        // This centres the background in the widget area, offset by the margin. A background
        // larger than the area gives a negative offset and is clipped.
        int baseX = margin + (widgetWidth - bgWidth) / 2;
        int baseY = margin + (widgetHeight - bgHeight) / 2;

        canvas.drawBitmap(resizedBg, baseX, baseY, paint);

        // update() runs before the date, time and period strings are read.
        DateFormatter.getInstance().update();
        String date = DateFormatter.getInstance().getDate();
        String time = DateFormatter.getInstance().getTime();
        String period = DateFormatter.getInstance().getPeriod();

        Rect measureRect = new Rect();

        // Only the background is drawn unless time and date are non-empty; in 24-hour mode the
        // period is empty and draws nothing.
        if (!TextUtils.isEmpty(time) && !TextUtils.isEmpty(date)) {

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(FontLoader.getTypeface(ctx,  ctx.getResources().getString(R.string.hour_font_type)));
            paint.setTextSize(ctx.getResources().getDimension(R.dimen.day_font_size));
            paint.setColor(ctx.getResources().getColor(R.color.min_font_color));
            paint.getTextBounds(time, 0, time.length(), measureRect);
            // This places the baseline so the text's bounding box is vertically centred. For
            // example, bgHeight 200 and a text height of 60 give baseY + 70 + 60 = baseY + 130.
            int timeY = (bgHeight - measureRect.height()) / 2 + baseY + measureRect.height();

            // Right alignment at 50% of the width makes the time end at the horizontal centre. The
            // period and the date start at 52%, leaving a 2% gap.
            canvas.drawText(time, baseX + (int) (50.0f * bgWidth / 100), timeY, paint);

            period = period.toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(FontLoader.getTypeface(ctx,  ctx.getResources().getString(R.string.ampm_font_type)));
            paint.setTextSize(ctx.getResources().getDimension(R.dimen.date_font_size));
            paint.setColor(ctx.getResources().getColor(R.color.min_font_color));
            paint.getTextBounds(period, 0, period.length(), measureRect);
            // The period's baseline sits 22% down the background plus its height, so it lines up
            // near the top of the time.
            int amPmY = baseY + (int) (22.0f * bgHeight / 100) + measureRect.height();
            canvas.drawText(period, baseX + (int) (52.0f * bgWidth / 100), amPmY, paint);

            date = date.toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(FontLoader.getTypeface(ctx,  ctx.getResources().getString(R.string.ampm_font_type)));
            paint.setTextSize(ctx.getResources().getDimension(R.dimen.date_font_size));
            paint.setColor(ctx.getResources().getColor(R.color.hour_font_color));
            paint.getTextBounds(date, 0, date.length(), measureRect);
            // The date sits 58% down, below the period, and uses the hour colour instead of the
            // minute colour.
            int dateY = baseY + (int) (58.0f * bgHeight / 100) + measureRect.height();
            canvas.drawText(date, baseX + (int) (52.0f * bgWidth / 100), dateY, paint);
        }
    }

    private static void pushViews(Context ctx, RemoteViews rv) {
        // Updating by ComponentName replaces the views on every instance of this provider.
        ComponentName name = new ComponentName(ctx, ClockWidgetProvider.class);
        AppWidgetManager.getInstance(ctx).updateAppWidget(name, rv);
    }
}
