/*
 * Renders a battery widget into one bitmap and pushes it to every instance of this provider. The
 * lifecycle callbacks go through WidgetService: enabling starts it, update requests ask it to
 * refresh, and disabling frees the bitmap and stops it. The service calls updateBattery with a
 * level. That call stores the level in a static field and sets up the shared DateFormatter. It
 * then draws the background, the percentage text and a ring arc onto a static bitmap and canvas,
 * attaches a click intent that is created once, and pushes the result.
 */
package app.theme.the.tattoo.hand.temptedlips;

import android.app.PendingIntent;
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
import android.graphics.RectF;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import common.DateFormatter;
import common.ScreenUtils;
import common.FontLoader;
import util.IntentFactory;

public class BatteryWidgetProvider extends AppWidgetProvider {
    // Dimensions
    private static final float baseSize = ScreenUtils.getScreenWidth() > 1000 ? 520 : 400;
    private static final float altSize = ScreenUtils.getScreenWidth() > 1000 ? 520 : 400;

    private static final float aspectRatio = altSize / baseSize;
    private static final float scale = baseSize / 1080;

    /**
     * The screen width is scaled by baseSize/1080 and capped at baseSize. On a 1080 px screen this
     * gives 1080 × 520/1080 = 520. On a 720 px screen it gives 720 × 400/1080 ≈ 266, and min(266,
     * 400) = 266.
     */
    private static final int widgetWidth = Math.min((int) (ScreenUtils.getScreenWidth() * scale), (int) baseSize);

    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * This padding is added on every side of the bitmap, so the bitmap measures widgetWidth +
     * 2·margin by widgetHeight + 2·margin.
     */
    private static final int margin = ScreenUtils.dpToPx(8f);

    // Widget resources
    private static Bitmap bitmap;
    private static Canvas canvas;
    private static boolean initialized = false;
    /**
     * This is built once, on the first buildViews, and then reused. releaseBitmap does not reset
     * it.
     */
    private static PendingIntent pendingIntent;

    private static boolean is12Hour = false;
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * setupFormats writes this before each render, and drawBatteryIndicator reads it for both the
     * text and the arc sweep.
     */
    public static int batteryLevel;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // No drawing happens here; the service is asked to refresh, and it calls updateBattery
        // with the current level.
        WidgetService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        WidgetService.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        // The shared bitmap is freed when the last instance is removed, and the service is then
        // stopped.
        releaseBitmap();
        WidgetService.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Builds fresh views for the given level and pushes them to all instances of this provider.
     */
    public static void updateBattery(Context context, int level) {
        pushViews(context, buildViews(context, level));
    }

    private static void releaseBitmap() {
        // The bitmap is only recycled if it is not already recycled. Nulling both fields makes the
        // next renderBitmap allocate a new bitmap and a canvas bound to it, because the old canvas
        // would still target the recycled one.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context ctx, int level) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_main_3);

        // This must run before renderBitmap, because it sets batteryLevel, which the drawing
        // reads.
        setupFormats(ctx, level);
        rv.setImageViewBitmap(R.id.widget_3, renderBitmap(ctx));
        if (!initialized) {
            pendingIntent = IntentFactory.createPendingIntent(ctx);
            initialized = true;
        }
        rv.setOnClickPendingIntent(R.id.widget_3, pendingIntent);
        return rv;
    }

    /**
     * DateFormatter is a singleton that ClockWidgetProvider also configures, with different
     * patterns, so each provider sets its formats before it draws.
     */
    private static void setupFormats(Context ctx, int level) {
        if (DateFormat.is24HourFormat(ctx)) {
            DateFormatter.getInstance().setTimeFormat("HH", "mm");
            is12Hour = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh", "mm");
            is12Hour = true;
        }
        batteryLevel = level;
        DateFormatter.getInstance().setDateFormat("MMMM", "d", "yyyy");
        DateFormatter.getInstance().setContext(ctx);
        DateFormatter.getInstance().setDayFormat("EEEE");
    }

    private static Bitmap renderBitmap(Context ctx) {

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(widgetWidth + margin * 2, widgetHeight + margin * 2, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        // The bitmap is reused, so the previous frame is cleared to transparent before anything is
        // redrawn.
        bitmap.eraseColor(Color.TRANSPARENT);
        drawBackground(ctx);

        return bitmap;
    }

    private static void drawBackground(Context ctx) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bgBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        // A 1:1 scale leaves resizedBg the same size as the decoded resource.
        matrix.postScale(1f, 1f);
        Bitmap resizedBg = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
        int bgWidth = resizedBg.getWidth();
        int bgHeight = resizedBg.getHeight();

        // This centres the background in the widget area. For example, widgetWidth 520, bgWidth
        // 480 and margin 21 give 21 + 20 = 41. A background larger than the widget gives a
        // negative offset and is clipped.
        int startX = margin + (widgetWidth - bgWidth) / 2;
        int startY = margin + (widgetHeight - bgHeight) / 2;

        canvas.drawBitmap(resizedBg, startX, startY, paint);

        // The indicator is drawn after the background so that it sits on top.
        drawBatteryIndicator(ctx);
    }

    public static void drawBatteryIndicator(Context context) {
        // The background is decoded again to recompute the same origin as drawBackground, which
        // keeps the text and ring aligned with it.
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_bg_3);
        Matrix matrix = new Matrix();
        matrix.postScale(1f, 1f);
        Bitmap resizedBg = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
        int bgWidth = resizedBg.getWidth();
        int bgHeight = resizedBg.getHeight();

        int startX = margin + (widgetWidth - bgWidth) / 2;
        int startY = margin + (widgetHeight - bgHeight) / 2;

        Paint batPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Rect textBounds = new Rect();
        batPaint.setTextAlign(Paint.Align.CENTER);
        batPaint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.battery_font_type_3)));
        batPaint.setColor(context.getResources().getColor(R.color.battery_color_3));
        batPaint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_3));

        String batteryText = batteryLevel + "%";

        batPaint.getTextBounds(batteryText, 0, batteryText.length(), textBounds);

        int batTextX = startX + (bgWidth - batteryText.length()) / 2;
        // The baseline sits 25% down the background plus the text's measured height. For example,
        // bgHeight 400 and a text height of 30 give startY + 100 + 30.
        int batTextY = startY + (int) (25.0f * bgHeight / 100) + textBounds.height();
        canvas.drawText(batteryText, batTextX, batTextY, batPaint);

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ringPaint.setStrokeWidth(ScreenUtils.dpToPx(10f));
        ringPaint.setColor(context.getResources().getColor(R.color.hour_font_color));
        ringPaint.setStyle(Paint.Style.STROKE);

        // The ring's bounding box spans 25–75% of the background width and 5–55% of its height.
        RectF oval = new RectF(startX + (int) (25.0f * bgWidth / 100), startY + (int) (5.0f * bgHeight / 100), startX + (int) (75.0f * bgWidth / 100), startY + (int) (55.0f * bgHeight / 100));
        // The level maps linearly to degrees, and the int cast truncates: 50 gives 180 and 33
        // gives 118. Starting at 270° puts the arc's start at the top, and it grows clockwise.
        float sweepAngle = (int) (360.0f * batteryLevel / 100);
        canvas.drawArc(oval, 270, sweepAngle, false, ringPaint);

    }

    private static void pushViews(Context ctx, RemoteViews rv) {
        // Updating by ComponentName replaces the views on every instance of this provider at once.
        ComponentName name = new ComponentName(ctx, BatteryWidgetProvider.class);
        AppWidgetManager.getInstance(ctx).updateAppWidget(name, rv);
    }
}
