/*
 * Draws a weather widget into one reused bitmap: a background with the names of the next three
 * days in three columns and, when a forecast is cached, a scaled icon and a min/max temperature
 * line under each name. Refreshes run buildViews → createViews → prepareFormats, which sets the
 * shared time and date formats and may start a weather request, then renderBitmap and drawWidget
 * paint the shared canvas, and pushViews hands the views to every instance of this widget. A
 * static WidgetState, shared by all these static methods, is set to LOADDING before a request and
 * to FAILED or NOPROVIDER on the error paths, while results arrive through callback objects that
 * are given the context. The static lastLocation decides whether a rebuild forces a new request.
 */
package app.theme.the.tattoo.hand.temptedlips;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.theme.weather.pref.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.DateFormatter;
import common.DayNameFormatter;
import common.ScreenUtils;
import common.FontLoader;
import helper.WeatherManager;
import helper.WeatherIconMapper;
import helper.SettingsStore;
import helper.LocationSearchCallback;
import helper.CurrentConditionCallback;
import helper.ForecastCallback;

public class WeatherWidgetProvider extends AppWidgetProvider {

    /* 小部件状态 */
    public static enum WidgetState {
        /**
         * UNKOWN is the starting value; prepareFormats treats UNKOWN together with no cached
         * current condition as the cue for a first request, and requestWeather will not start
         * while the state is LOADDING.
         */
        UNKOWN, // 未知
        LOADDING, // 加载中
        SUCESSED, // 成功
        FAILED, // 失败
        NOPROVIDER // 无Provider
    }

    /**
     * Replaces the shared state read by prepareFormats and requestWeather and returns the same
     * value.
     */
    public static WidgetState setState(WidgetState state) {
        WeatherWidgetProvider.state = state;
        return state;
    }

    /**
     * Pushes views built elsewhere to every instance of this widget, with no redraw and no change
     * to the state.
     */
    public static void updateViews(Context context, RemoteViews views) {
        pushViews(context, views);
    }

    /**
     * Starts the condition and forecast requests for the given location directly, skipping
     * requestWeather's LOADDING check and leaving the state as it is.
     */
    public static void refreshWithLocation(Context context, String location) {
        fetchWeather(context, location);              // 获取天气
    }

    /**
     * Nothing is pushed here, but building still redraws the shared bitmap, may update
     * lastLocation and may start a weather request.
     */
    public static RemoteViews getViews(Context context) {
        return buildViews(context);
    }

    private static WidgetState state = WidgetState.UNKOWN;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Drawing is left to WidgetService; the manager and the ids passed in are not used here.
        WidgetService.requestUpdate(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        WidgetService.start(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Drops the shared bitmap and canvas before stopping the service; the next renderBitmap
        // call recreates both at the same size.
        releaseBitmap();
        WidgetService.stop(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * A true forceRequest forces a weather request while drawing. A false one requests only when
     * nothing is cached and the state is still UNKOWN.
     */
    public static void refreshWidgetWithFlag(Context context, boolean forceRequest) {
        // Calls createViews directly, so the location-change check in buildViews is skipped and
        // lastLocation stays unchanged.
        pushViews(context, createViews(context, forceRequest));
    }

    public static void refreshWidget(Context context) {
        // Goes through buildViews, so a changed location setting forces a new request before
        // drawing.
        pushViews(context, buildViews(context));
    }

    /**
     * The canvas is cleared along with the bitmap because renderBitmap builds a new canvas only
     * when widgetCanvas is null; a kept canvas would go on drawing into the recycled bitmap.
     */
    private static void releaseBitmap() {
        if (widgetBitmap != null && !widgetBitmap.isRecycled()) {
            widgetBitmap.recycle();       // 释放位图内存
            widgetBitmap = null;
        }
        if (widgetCanvas != null) {
            widgetCanvas = null;          // 释放画布引用
        }
    }

    /**
     * 小部件画布位图
     * 初始化标志
     * 计算长边为屏幕宽度大于1000px时520px，否则400px
     * 计算短边为屏幕宽度小于等于1000px时400px，否则520px
     */
    private static Bitmap widgetBitmap;
    /**
     * Wraps widgetBitmap; both are created lazily in renderBitmap and reused for every redraw.
     */
    private static Canvas widgetCanvas;
    private static boolean initialized = false;
    /**
     * For a given screen width both sides take the same value (520 when the screen is wider than
     * 1000 px, 400 otherwise), so aspectRatio is always 1 and the drawing area is square.
     */
    private static final float longSide = ScreenUtils.getScreenWidth() > 1000 ? 520f : 400f;
    private static final float shortSide = ScreenUtils.getScreenWidth() <= 1000 ? 400f : 520f;
    /**
     * 小部件宽高比：短边与长边的比值
     * 基于屏幕宽度缩小1080缩放因子
     * 小部件宽度：屏幕宽度*缩放因子
     * 确保不超过长边
     * 小部件高度：宽度*宽高比
     */
    private static final float aspectRatio = shortSide / longSide;
    /**
     * Example: a 720 px screen gives longSide 400 and scale 400/1080 ≈ 0.370, so the width is
     * (int)(720 × 0.370) = 266, under the 400 cap, and the height is 266; a 1440 px screen gives
     * 693 before the cap, so 520. These are fixed once, when the class loads.
     */
    private static final float scale = longSide / 1080f;
    private static final int widgetWidth = Math.min((int) (ScreenUtils.getScreenWidth() * scale), (int) longSide);
    private static final int widgetHeight = (int) (widgetWidth * aspectRatio);
    /**
     * Added on every side of the bitmap and used as the offset for all drawing, so the bitmap is
     * widgetWidth + 2 × padding wide.
     */
    private static final int padding = ScreenUtils.dpToPx(8.0f);  // padding值8dp

    /**
     * The location seen by the last build that forced a request; it starts empty, so an empty
     * first setting does not force one.
     */
    private static String lastLocation = "";
    /**
     * Records which clock prepareFormats chose on its last call.
     */
    private static boolean is12HourFormat = false;

    /* 一周天数名称 */
    private static String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /* 温度单位：摄氏度 C，华氏度 F */
    private static String celsiusUnit = "C";
    /**
     * drawWidget compares the stored unit only with celsiusUnit; any other value, F included, is
     * passed to formatTemp as not Celsius.
     */
    private static String fahrenheitUnit = "F";


    /**
     * 创建为RemoteViews，用于显示widget
     * @param context 小部件的context
     * @param forceRequest  是否强制请求天气
     * @return RemoteViews
     */
    private static RemoteViews createViews(Context context, boolean forceRequest) {
        // 创建RemoteViews
        RemoteViews rvs = new RemoteViews(context.getPackageName(), R.layout.widget2_main_2);
        // Formats are set before rendering; the drawing then uses whatever forecast WeatherManager
        // holds at this moment, even if a request was just started.
        prepareFormats(context, forceRequest);
        // renderBitmap returns the shared bitmap, so each RemoteViews built here refers to the
        // same instance, redrawn in place.
        Bitmap weatherBitmap = renderBitmap(context);
        // 绘制位图
        rvs.setImageViewBitmap(R.id.widget2_2, weatherBitmap);
        // 点击事件
        PendingIntent pendingIntent = createClickIntent(context);
        // Tapping the widget_weather_2 view opens WeatherActivity.
        rvs.setOnClickPendingIntent(R.id.widget_weather_2, pendingIntent);
        return rvs;
    }

    // 构建RemoteViews
    private static RemoteViews buildViews(Context context) {
        RemoteViews rvs;
        // The location is read from settings on every build, so a changed setting is noticed at
        // the next refresh.
        String location = WeatherLocationPreference.parseLocation(SettingsStore.getLocation(context.getContentResolver()));
        // 天气地址未变化时不重新请求天气
        if ((TextUtils.isEmpty(location) && TextUtils.isEmpty(lastLocation)) || lastLocation.equals(location)) {
            rvs = createViews(context, false);
        } else {
            // Updated before createViews, so the buildViews call that the nested requestWeather
            // makes sees the new value and does not force again.
            lastLocation = location;
            rvs = createViews(context, true);      // 地址变化，重新请求天气
        }
        return rvs;
    }

    // 设置日期时间格式，必要时请求天气
    private static void prepareFormats(Context context, Boolean forceRequest) {
        // 检查24小时格式，否则使用12小时格式
        if (DateFormat.is24HourFormat(context)) {
            // "HH" gives hours 0–23 and "hh" gives 1–12, following the device's 24-hour setting.
            DateFormatter.getInstance().setTimeFormat("HH", "mm");
            is12HourFormat = false;
        } else {
            DateFormatter.getInstance().setTimeFormat("hh", "mm");
            is12HourFormat = true;
        }
        // day 天 month 月 year 年
        DateFormatter.getInstance().setDateFormat("MMMM", "d", "yyyy");
        DateFormatter.getInstance().setContext(context);
        DateFormatter.getInstance().setDayFormat("EEEE");
        // 判断天气
        if ((WeatherManager.getInstance(context).getCurrentCondition() == null && state == WidgetState.UNKOWN) || forceRequest) {
            requestWeather(context);              // 获取天气
        }
    }

    private static Bitmap renderBitmap(Context context) {
        // 创建位图
        if (widgetBitmap == null) {
            // Allocated once with room for padding on every side; ARGB_8888 keeps an alpha
            // channel, so undrawn areas stay transparent.
            widgetBitmap = Bitmap.createBitmap(
                    widgetWidth + padding * 2,
                    widgetHeight + padding * 2,
                    Bitmap.Config.ARGB_8888
            );
        }
        // 初始化画布
        if (widgetCanvas == null) {
            widgetCanvas = new Canvas(widgetBitmap);
        }
        // 清空位图
        widgetBitmap.eraseColor(Color.TRANSPARENT);
        drawWidget(context);  // 绘制小部件内容
        return widgetBitmap;
    }


    /**
     * 绘制小部件内容
     *
     * @param context 小部件的context
     */
    private static void drawWidget(Context context) {
        // One Paint serves every draw; colour, size and alignment persist between draws, so each
        // text block sets them again, while the typeface set below is kept for all text.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 加载小部件背景
        Bitmap backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget2_bg_2);
        // 创建缩放矩阵
        Matrix matrix = new Matrix();
        // A scale of 1.0 makes backgroundBitmapConv a same-size copy, so the measurements below
        // equal the decoded resource size.
        matrix.postScale(1.0f, 1.0f);
        // 创建缩放后的背景
        Bitmap backgroundBitmapConv = Bitmap.createBitmap(
                backgroundBitmap,
                0,
                0,
                backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight(),
                matrix,
                true
        );

        // 获取缩放后背景的宽高
        int backgroundBitmapWidth = backgroundBitmapConv.getWidth();
        int backgroundBitmapHeight = backgroundBitmapConv.getHeight();
        // 应用padding偏移
        int drawLeft = padding + ((widgetWidth - backgroundBitmapWidth) / 2);
        int drawTop = padding + ((widgetHeight - backgroundBitmapHeight) / 2);


        // 绘制背景
        widgetCanvas.drawBitmap(backgroundBitmapConv, drawLeft, drawTop, paint);

        Rect textBounds = new Rect();

        // 设置字体类型 大小  颜色
        Typeface typeface = FontLoader.getTypeface(context, context.getResources().getString(R.string.weather_font_type));
        paint.setTypeface(typeface);
        paint.setTextSize(context.getResources().getDimension(R.dimen.weather02_font_size));
        paint.setColor(context.getResources().getColor(R.color.time_font_color));
        // 绘制后三天的星期名称
        // 日历对象
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());  // 设置日期为当前日期
        // Adding 1 to DAY_OF_WEEK moves the date forward one day, rolling into the next week or
        // month as needed, so the labels are tomorrow and the two days after, abbreviated in
        // English whatever the device locale.
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        String day1 = DayNameFormatter.format(calendar.getTimeInMillis(), "EEE", Locale.ENGLISH);
        if (!TextUtils.isEmpty(day1)) {
            // 设置为居中对齐
            paint.setTextAlign(Paint.Align.CENTER);
            // 设置字体颜色
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            // 设置字体大小
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            // 字体高度
            paint.getTextBounds(day1, 0, day1.length(), textBounds);
            // drawText takes a baseline, so adding the measured height puts the top of the glyphs
            // near 10% down the background; example: height 200 and text height 14 give 20 +
            // drawTop + 14. With CENTER alignment the 25% x is the column centre.
            int dayTextY = (int) ((backgroundBitmapHeight * 10) / 100f) + drawTop + textBounds.height();



            // 绘制
            widgetCanvas.drawText(day1, (int) ((backgroundBitmapWidth * 25) / 100f) + drawLeft, dayTextY, paint);
        }
        // The second and third labels repeat the same steps at the 50% and 75% columns.
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        String day2 = DayNameFormatter.format(calendar.getTimeInMillis(), "EEE", Locale.ENGLISH);
        if (!TextUtils.isEmpty(day2)) {
            // 设置为居中对齐
            paint.setTextAlign(Paint.Align.CENTER);
            // 设置字体颜色
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            // 设置字体大小
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            // 字体高度
            paint.getTextBounds(day2, 0, day2.length(), textBounds);
            int dayTextY = (int) ((backgroundBitmapHeight * 10) / 100f) + drawTop + textBounds.height();
            // 绘制
            widgetCanvas.drawText(day2, (int) ((backgroundBitmapWidth * 50) / 100f) + drawLeft, dayTextY, paint);
        }
        calendar.add(Calendar.DAY_OF_WEEK, 1);
        String day3 = DayNameFormatter.format(calendar.getTimeInMillis(), "EEE", Locale.ENGLISH);
        if (!TextUtils.isEmpty(day3)) {
            // 设置为居中对齐
            paint.setTextAlign(Paint.Align.CENTER);
            // 设置字体颜色和大小
            paint.setColor(context.getResources().getColor(R.color.hour_font_color));
            paint.setTextSize(context.getResources().getDimension(R.dimen.week2_font_size));
            // 字体高度
            paint.getTextBounds(day3, 0, day3.length(), textBounds);
            int dayTextY = (int) ((backgroundBitmapHeight * 10) / 100f) + drawTop + textBounds.height();
            widgetCanvas.drawText(day3, (int) ((backgroundBitmapWidth * 75) / 100f) + drawLeft, dayTextY, paint);
        }
        // 绘制天气
        Matrix matrixWeather = new Matrix();
        // Icons are shrunk to 30% of their resource size.
        matrixWeather.postScale(0.3f, 0.3f);
        // 获取气象与信息
        WeatherForecast weatherForecast = WeatherManager.getInstance(context).getForecast();
        if (weatherForecast != null) {
            String tempFlag = SettingsStore.getTempUnit(context.getContentResolver());
            List<DayForecast> dayForecasts = weatherForecast.getForecast();
            // At least four entries are needed; index 0 is not drawn and indices 1–3 fill the
            // columns under the three day labels. fetchWeather asks for numDays 4, which meets
            // this minimum; a shorter list leaves only the background and the day names.
            if (dayForecasts.size() > 3) {
                DayForecast dayForecast1 = dayForecasts.get(1);
                DayForecast dayForecast2 = dayForecasts.get(2);
                DayForecast dayForecast3 = dayForecasts.get(3);

                // Each entry is checked on its own, so a null entry leaves only its own column
                // empty.
                if (dayForecast1 != null) {
                    int weatherIcon1 = WeatherIconMapper.getIconResource(dayForecast1.weather.currentCondition.getCondition(), dayForecast1.weather.currentCondition.getWeatherId());
                    Bitmap iconBitmap1 = BitmapFactory.decodeResource(context.getResources(), weatherIcon1);
                    Bitmap iconBitmapConv1 = Bitmap.createBitmap(
                            iconBitmap1,
                            0,
                            0,
                            iconBitmap1.getWidth(),
                            iconBitmap1.getHeight(),
                            matrixWeather,
                            true
                    );
                    // 图标位置
                    int iconY1 = (int) ((backgroundBitmapHeight * 15) / 100f) + drawTop + iconBitmapConv1.getHeight() / 2;
                    int iconX1 = (int) ((backgroundBitmapWidth * 18) / 100f) + drawLeft;
                    widgetCanvas.drawBitmap(iconBitmapConv1, iconX1, iconY1, paint);
                    // 绘制最低/最高气温
                    paint.setTextAlign(Paint.Align.CENTER);

                    paint.setColor(context.getResources().getColor(R.color.min_font_color));
                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    // Built as min, degree sign, unit letter, slash, max, degree sign, unit
                    // letter; each temperature is cast to int first, which truncates toward zero
                    // (12.9 → 12, −3.7 → −3).
                    String tempText1 = SettingsStore.formatTemp((int) dayForecast1.forecastTemp.min, tempFlag.equals(celsiusUnit)) + "°" +
                            tempFlag + "/" +
                            SettingsStore.formatTemp((int) dayForecast1.forecastTemp.max, tempFlag.equals(celsiusUnit)) + "°" +
                            tempFlag;
                    // 度量文本字符串的边界
                    paint.getTextBounds(tempText1, 0, tempText1.length(), textBounds);
                    // 文本的纵坐标
                    int tempTextY1 = (int) ((backgroundBitmapHeight * 45) / 100f) + drawTop + textBounds.height();
                    widgetCanvas.drawText(tempText1, (int) ((backgroundBitmapWidth * 25) / 100f) + drawLeft, tempTextY1, paint);
                }

                if (dayForecast2 != null) {
                    int weatherIcon2 = WeatherIconMapper.getIconResource(dayForecast2.weather.currentCondition.getCondition(), dayForecast2.weather.currentCondition.getWeatherId());
                    Bitmap iconBitmap2 = BitmapFactory.decodeResource(context.getResources(), weatherIcon2);
                    Bitmap iconBitmapConv2 = Bitmap.createBitmap(
                            iconBitmap2,
                            0,
                            0,
                            iconBitmap2.getWidth(),
                            iconBitmap2.getHeight(),
                            matrixWeather,
                            true
                    );
                    int iconY2 = (int) ((backgroundBitmapHeight * 15) / 100f) + drawTop + iconBitmapConv2.getHeight() / 2;
                    // Columns two and three follow the same pattern, with icon edges at 43% and
                    // 68% and text centres at 50% and 75%.
                    int iconX2 = (int) ((backgroundBitmapWidth * 43) / 100f) + drawLeft;
                    widgetCanvas.drawBitmap(iconBitmapConv2, iconX2, iconY2, paint);

                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(context.getResources().getColor(R.color.min_font_color));
                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    String tempText2 = SettingsStore.formatTemp((int) dayForecast2.forecastTemp.min, tempFlag.equals(celsiusUnit)) + "°" +
                            tempFlag + "/" + SettingsStore.formatTemp((int) dayForecast2.forecastTemp.max, tempFlag.equals(celsiusUnit)) + "°" + tempFlag;
                    paint.getTextBounds(tempText2, 0, tempText2.length(), textBounds);
                    int tempTextY2 = (int) ((backgroundBitmapHeight * 45) / 100f) + drawTop + textBounds.height();
                    widgetCanvas.drawText(tempText2, (int) ((backgroundBitmapWidth * 50) / 100f) + drawLeft, tempTextY2, paint);
                }

                if (dayForecast3 != null) {
                    int weatherIcon3 = WeatherIconMapper.getIconResource(dayForecast3.weather.currentCondition.getCondition(), dayForecast3.weather.currentCondition.getWeatherId());
                    Bitmap iconBitmap3 = BitmapFactory.decodeResource(context.getResources(), weatherIcon3);
                    Bitmap iconBitmapConv3 = Bitmap.createBitmap(
                            iconBitmap3,
                            0,
                            0,
                            iconBitmap3.getWidth(),
                            iconBitmap3.getHeight(),
                            matrixWeather,
                            true
                    );
                    int iconY3 = (int) ((backgroundBitmapHeight * 15) / 100f) + drawTop + iconBitmapConv3.getHeight() / 2;
                    int iconX3 = (int) ((backgroundBitmapWidth * 68) / 100f) + drawLeft;
                    widgetCanvas.drawBitmap(iconBitmapConv3, iconX3, iconY3, paint);
                    // 温度文本
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(context.getResources().getColor(R.color.min_font_color));
                    paint.setTextSize(context.getResources().getDimension(R.dimen.temp05_font_size));
                    String tempText3 = SettingsStore.formatTemp((int) dayForecast3.forecastTemp.min, tempFlag.equals(celsiusUnit)) + "°" +
                            tempFlag + "/" + SettingsStore.formatTemp((int) dayForecast3.forecastTemp.max, tempFlag.equals(celsiusUnit)) + "°" + tempFlag;
                    paint.getTextBounds(tempText3, 0, tempText3.length(), textBounds);
                    int tempTextY3 = (int) ((backgroundBitmapHeight * 45) / 100f) + drawTop + textBounds.height();
                    widgetCanvas.drawText(tempText3, (int) ((backgroundBitmapWidth * 75) / 100f) + drawLeft, tempTextY3, paint);
                }
            }
        }
    }

    public static void requestWeather(Context context) {
        // The check stops overlapping requests and also ends the loop through buildViews: the
        // state becomes LOADDING before buildViews, whose prepareFormats may call back into this
        // method.
        if (state != WidgetState.LOADDING) {
            state = WidgetState.LOADDING;
            buildViews(context);
            String location = WeatherLocationPreference.parseLocation(SettingsStore.getLocation(context.getContentResolver()));
            // With no configured location the device location is used instead: if none is stored
            // the state becomes NOPROVIDER, otherwise a city is searched for through
            // LocationSearchCallback.
            if (TextUtils.isEmpty(location)) {
                String lastKnownLocation = SettingsStore.getLastKnownLocation(context);
                if (lastKnownLocation == null) {
                    // 无定位数据
                    state = WidgetState.NOPROVIDER;
                    buildViews(context);
                    // refreshWidget builds once more and pushes the NOPROVIDER drawing.
                    refreshWidget(context);
                } else {
                    WeatherClient weatherClient = WeatherManager.getInstance(context).getClient();
                    if (weatherClient != null) {
                        try {
                            // 根据位置搜索城市
                            weatherClient.searchCityByLocation(WeatherClient.createDefaultCriteria(), new LocationSearchCallback(context));
                        } catch (LocationProviderNotFoundException | SecurityException e) {
                            // 如果出现异常则设置为失败
                            state = WidgetState.FAILED;
                            pushViews(context, buildViews(context));
                        }
                    } else {
                        state = WidgetState.FAILED;
                        pushViews(context, buildViews(context));
                    }
                }
            } else {
                // 如果天气地址不为空，获取指定地址获取天气
                fetchWeather(context, location);
            }
        }
    }
    // 开始异步获取天气数据
    private static void fetchWeather(Context context, String location) {
        WeatherClient weatherClient = WeatherManager.getInstance(context).getClient();
        if (weatherClient == null) {
            // As in requestWeather, a missing client is a failed request.
            state = WidgetState.FAILED;
            pushViews(context, buildViews(context));
            return;
        }
        // The config object from WeatherManager is changed in place and handed back to the client
        // before the request is built.
        WeatherConfig weatherConfig = WeatherManager.getInstance(context).getConfig();
        weatherConfig.ApiKey = "YOUR_API_KEY";
        // Four results and four days, which gives drawWidget the four forecast entries it needs.
        weatherConfig.maxResult = 4;
        weatherConfig.numDays = 4;
        weatherConfig.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        weatherClient.updateWeatherConfig(weatherConfig);
        WeatherRequest weatherRequest = new WeatherRequest(location);
        // Two separate requests share one WeatherRequest; the current condition and the forecast
        // come back through their own callbacks, each given the context.
        weatherClient.getCurrentCondition(weatherRequest, new CurrentConditionCallback(context));
        weatherClient.getForecastWeather(weatherRequest, new ForecastCallback(context));
    }

    // 视图RemoteViews刷新
    private static void pushViews(Context context, RemoteViews remoteViews) {
        // The ComponentName covers every instance of this provider, so all placed widgets get the
        // same views.
        ComponentName thisWidget = new ComponentName(context, WeatherWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, remoteViews);
    }

    // 为小部件创建了一个PendingIntent
    private static PendingIntent createClickIntent(Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        // Request code 0 and flags 0, for an explicit Intent that opens WeatherActivity.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
