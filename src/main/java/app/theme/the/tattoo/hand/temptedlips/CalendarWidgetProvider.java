/*
 * Draws a calendar home-screen widget into one static bitmap and pushes it as RemoteViews.
 * onUpdate and onEnabled only hand off to WidgetService, and onDisabled frees the bitmap before
 * stopping it. updateWidget first sets the formats and context of the shared DateFormatter
 * singleton. It then renders a background, a seven-column day strip with today's column circled,
 * and the month and day number, and sends the result to every instance of this provider.
 * drawContent reads the formatter's day, month and weekday, so updateTimeFormat has to run first;
 * all static state is shared across instances and calls.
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
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import common.DateFormatter;
import common.DayNameFormatter;
import common.ScreenUtils;
import common.FontLoader;

/**
 * Home screen widget that draws a week strip and the current date into a bitmap.
 */

public class CalendarWidgetProvider extends AppWidgetProvider {

    /**
     * The canvas is bound to the bitmap it was created with, so recycleBitmaps clears both
     * together.
     */
    private static Canvas canvas;
    private static Bitmap bitmap;
    private static boolean initialized = false;

    /**
     * Evaluated once at class load. With a 1080-pixel screen the layout is 715x520 and the width
     * is min(715, 715)=715 with height 520; with 720 pixels the layout is 550x400, the width is
     * min(366, 550)=366 and the height is (int)(366*400/550)=266.
     */
    private static final float layoutWidth = ScreenUtils.getScreenWidth() > 1000 ? 715f : 550f;
    private static final float layoutHeight = ScreenUtils.getScreenWidth() > 1000 ? 520f : 400f;
    private static final float aspectRatio = layoutHeight / layoutWidth;
    private static final float scale = layoutWidth / 1080f;
    private static final int widgetWidth = Math.min((int) (ScreenUtils.getScreenWidth() * scale), (int) layoutWidth);
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * The bitmap is padded by this on each side, so it measures widgetWidth+2*padding by
     * widgetHeight+2*padding.
     */
    private static final int padding = ScreenUtils.dpToPx(8.0F);
    private static boolean is12Hour = false;
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Written by updateTimeFormat on each update; pushUpdate targets the provider's component, not
     * this id.
     */
    public static  int widgetId;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        WidgetService.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        recycleBitmaps();
        WidgetService.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Redraws the widget and pushes it to all widget instances.
     */
    public static void updateWidget(Context context, int widgetId) {
        RemoteViews views = buildViews(context, widgetId);
        pushUpdate(context, views);
    }

    /**
     * Nulling bitmap and canvas makes the next renderBitmap allocate both afresh instead of
     * drawing into a recycled bitmap.
     */
    private static void recycleBitmaps() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (canvas != null) {
            canvas = null;
        }
    }

    private static RemoteViews buildViews(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3_main_3);
        // Must precede renderBitmap, because drawContent reads the day, month and weekday from the
        // formatter configured here.
        updateTimeFormat(context, widgetId);
        views.setImageViewBitmap(R.id.widget3_3, renderBitmap(context));
        return views;
    }

    /**
     * The time pattern pair handed to DateFormatter follows the system 24-hour setting, and
     * is12Hour records which pair was chosen.
     */
    private static void updateTimeFormat(Context context, int widgetId) {

        // time
        if (DateFormat.is24HourFormat(context)) {
            DateFormatter.getInstance().setTimeFormat("HH", "mm");
            is12Hour = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh", "mm");
            is12Hour = true;
        }
        CalendarWidgetProvider.widgetId = widgetId;
        // day
        DateFormatter.getInstance().setDateFormat("MMMM", "dd", "yyyy");
        DateFormatter.getInstance().setContext(context);
        DateFormatter.getInstance().setDayFormat("EEE");
    }

    private static Bitmap renderBitmap(Context context) {

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(widgetWidth+padding*2, widgetHeight + padding*2, Bitmap.Config.ARGB_8888);
        }
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        // Clears the previous frame, since the same bitmap is redrawn on every update.
        bitmap.eraseColor(Color.TRANSPARENT);

        drawContent(context);
        return bitmap;
    }

    private static void drawContent(Context context) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background is decoded on every draw; the 1x1 scale leaves its size unchanged.
        Bitmap bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget3_bg_3);
        Matrix matrix = new Matrix();

        matrix.postScale(1f, 1f);
        bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();
        // Centres the background inside the padded bitmap: with widgetWidth 715 and a 695-pixel
        // background, offsetX is padding+10. A background larger than the widget pushes the offset
        // below padding.
        int offsetX = padding+(widgetWidth - bgWidth) / 2;
        int offsetY = padding + (widgetHeight - bgHeight) / 2;
        canvas.drawBitmap(bgBitmap, offsetX, offsetY, paint);

        String dateNum = DateFormatter.getInstance().getDay();
        String month = DateFormatter.getInstance().getMonth();
        String dayName = DateFormatter.getInstance().getWeekday();
        Rect rect = new Rect();
        // Stays 0 if no abbreviation matches, so no circle is drawn and the strip starts from
        // today.
        int todayColumn = 0;
        // The highlight column is found by matching the weekday against the English abbreviations,
        // which getWeekday gives in any locale.
        for (int i = 0; i < dayNames.length; i++) {
            String dayChar = dayNames[i];
            // Columns step 15% of the background width from 1%, giving 1, 16, 31, 46, 61, 76 and
            // 91; the circle sits 13% down.
            int top = (int) (bgHeight * (13) / 100f) + offsetY;
            int left = (int) (bgWidth * (i * 15 + 1) / 100f) + offsetX;
            if (dayChar.equals(dayName)) {
                todayColumn = i;
                Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                arcPaint.setColor(context.getResources().getColor(R.color.hour_font_color));
                RectF rectF = new RectF(left, top, left + ScreenUtils.dpToPx(20.0F),
                        top + ScreenUtils.dpToPx(18.0F));
                // A 360-degree sweep from 270 draws a complete 20x18 dp oval, filled under the
                // default paint style, behind today's number.
                canvas.drawArc(rectF, 270, 360, false, arcPaint);
            }
        }
        for (int i = 0; i < dayNames.length; i++) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(context.getResources().getColor(R.color.time_font_color));
            paint.setTextSize(context.getResources().getDimension(R.dimen.day_font_size_3));
            // Each column shows today shifted by its distance from todayColumn: with todayColumn 3
            // (Wed), column 0 gets today minus 3 days and column 6 gets today plus 3.
            Calendar calendar = Calendar.getInstance();
            if (i == todayColumn) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, (i - todayColumn));
            }
            String dayNumString = DayNameFormatter.format(calendar.getTimeInMillis(), "dd",
                    Locale.ENGLISH);
            paint.getTextBounds(dayNumString, 0, dayNumString.length(), rect);
            // The number starts 1% right of the circle's left edge and 15% down; adding the
            // measured height turns that top into a baseline.
            int top = (int) (bgHeight * (15f) / 100f) + offsetY + rect.height();
            int left = (int) (bgWidth * (i * 15f + 2) / 100f) + offsetX;
            canvas.drawText(dayNumString, left, top, paint);

        }
        // Month and day are drawn only when both are non-empty. The upper-cased month is
        // right-aligned to end at 50% of the background width and the number is left-aligned from
        // 54%, leaving a 4% gap around the middle.
        if (!TextUtils.isEmpty(dateNum) && !TextUtils.isEmpty(month)) {
            paint.setTypeface(FontLoader.getTypeface(context, context.getResources().getString(R.string.date_font_type_3)));
            month=month.toUpperCase();
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            paint.getTextBounds(month, 0, month.length(), rect);
            int top = (int) (bgHeight * (45) / 100f) + offsetY + rect.height();
            int left = (int) (bgWidth * 50 / 100f) + offsetX;
            canvas.drawText(month, left, top, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.date_font_size_3));
            paint.setColor(context.getResources().getColor(R.color.min_font_color));
            paint.getTextBounds(dateNum, 0, dateNum.length(), rect);
            int top2 = (int) (bgHeight * (45) / 100f) + offsetY + rect.height();
            int left2 = (int) (bgWidth * (54) / 100f) + offsetX;
            canvas.drawText(dateNum, left2, top2, paint);
        }

    }

    private static void pushUpdate(Context context, RemoteViews remoteViews) {
        // Updating by component name sends the same views to every placed instance of this
        // provider.
        ComponentName cm = new ComponentName(context, CalendarWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(cm, remoteViews);
    }
}
