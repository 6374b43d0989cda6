/*
 * Runs the theme app's main screen and its link to a launcher's remote theme service. onCreate
 * reads the from, onlauncher, home and currenttab extras and requests package info over Volley
 * when no home package came in. It then builds the tab pager, binds the service, snapshots the
 * live wallpaper and logs new-user or upgrade events. The static accessors expose private fields
 * such as homePackage, requestUrl, label and pageCounter to other classes. applyTheme applies this
 * package through the connected service and finishes, or opens the home chooser when no service is
 * connected; onActivityResult applies it after a live wallpaper change.
 */
package app.theme.the.tattoo.hand.temptedlips;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.theme.view.PagerSlidingTabStrip;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import common.AppStartup;
import common.BeautifyFragment;
import common.CatalogFragment;
import common.DeviceParams;
import common.EventLogger;
import common.HomeServiceConnection;
import common.HomeState;
import common.LauncherUtils;
import common.LogUtil;
import common.MainHandler;
import common.PackageInfoErrorListener;
import common.PackageInfoListener;
import common.PackageUtils;
import common.RemoteThemeService;
import common.ScreenUtils;
import common.StatsConfig;
import common.TabEventBus;
import common.TabPageChangeListener;
import common.UrlConstants;

public class MainActivity extends FragmentActivity {


	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private int selectedTab;
	private int initialTab;
	private String requestUrl;
	private String label;
	private static boolean debug = false;

	private int pageCounter = 0;

	private BeautifyFragment beautifyFragment;

	public RemoteThemeService remoteService;
	private ServiceConnection serviceConnection;
	private Handler handler;

	private boolean fromLauncher = false; 
	private String homePackage;
	private boolean onLauncher = false;
	private String appName;
	private boolean firstResume = true;
	private WallpaperInfo wallpaperInfo;
	private String ownPackage;

	public Object lock;

	/**
	 * handler and serviceConnection receive this before onCreate, so they exist by the time
	 * bindHomeService and onResume use them.
	 */
	public MainActivity() {
		super();
		remoteService = null;
		pageCounter = 0;
		lock = new Object();
		handler = new MainHandler(this);
		serviceConnection = new HomeServiceConnection(this);
		fromLauncher = false;
		onLauncher = false;
		firstResume = true;
	}

	public static int getPageCounter(MainActivity activity){
		return activity.pageCounter;
	}

	public static String readHomePackage(MainActivity activity){
		return activity.homePackage;

	}

	/**
	 * The setters return the stored value so a caller can assign and use it in one expression.
	 */
	public static String writeHomePackage(MainActivity activity,String homePackage){
		activity.homePackage = homePackage;
		return homePackage;
	}

	/**
	 * Post-increment returns the current value and then advances, so the first call yields 0 and
	 * leaves the counter at 1.
	 */
	public static int nextPageIndex(MainActivity activity){
		return activity.pageCounter++;
	}

	public static Handler getHandler(MainActivity activity){
		return activity.handler;
	}

	public static   String setRequestUrl(MainActivity activity,String url){
		activity.requestUrl=url;		
		return url;
	}

	public static BeautifyFragment getBeautifyFragment(MainActivity activity){
		return activity.beautifyFragment;
	}

	public static  String getLabel(MainActivity activity) {
		return activity.label;
	}

	public static boolean isDebug(){
		return debug;
	}

	public static String getRequestUrl(MainActivity activity){
		return activity.requestUrl;
	}
	public static  String setLabel(MainActivity activity,String label) {
		activity.label=label;
		return label;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatsConfig.setAppKey("YOUR_APP_KEY");
		StatsConfig.setChannel(this.getPackageName());
		AppStartup.init(this);
		firstResume = true;
		setContentView(app.theme.R.layout.main_activity);
		Intent activityIntent = this.getIntent();
		// Comparing from the literal side tolerates a missing from extra, which getStringExtra
		// returns as null.
		if( "launcher".equals(activityIntent.getStringExtra("from")) ) {
			this.fromLauncher = true;
		}
		onLauncher = activityIntent.getBooleanExtra("onlauncher", false);
		homePackage = activityIntent.getStringExtra("home");
		appName = getString(app.theme.R.string.app_name);
		initialTab = activityIntent.getIntExtra("currenttab", 0);
		// Without a home extra the package is looked up over the network. bindHomeService runs
		// right after, before that answer can be delivered, so it still sees the empty value.
		if (TextUtils.isEmpty(homePackage)) {
			loadPackageInfo(UrlConstants.PACKAGE_INFO_URL + DeviceParams.getQueryString(this));
		} else {
			HomeState.saveHomePackage(getApplicationContext(), homePackage);
		}

		// Both title arrays must exist before setupViewPager, which hands one of them to the
		// adapter and so fixes the page count.
		tabTitles = new String[]{
				getString(app.theme.R.string.beautify),
				getString(app.theme.R.string.themes),
				getString(app.theme.R.string.icons)
		};
		appTitles = new String[]{
				getString(app.theme.R.string.app_name)
		};
		setupViewPager();
		bindHomeService();
		handler.sendEmptyMessage(3);
		// Kept so onActivityResult can tell whether the live wallpaper changed in the meantime.
		loadWallpaperInfo();
		MainActivity.handleVersionChange(getApplicationContext());
	}

	private void loadPackageInfo(final String url) {
		LogUtil.d("BXPBdsvActivity", "request pkg url:" + url);

		// A null body makes Volley send a GET; results go to PackageInfoListener and failures to
		// PackageInfoErrorListener.
		JsonObjectRequest request = new JsonObjectRequest(url, null, 
				new PackageInfoListener(this), 
				new PackageInfoErrorListener(this));

		request.setTag("obj");
		// The first timeout is 3500 ms with up to 3 retries; with multiplier 1.0 Volley doubles
		// the timeout on each retry, giving 3500, 7000, 14000 and 28000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(3500, 3, 1.0f));
		HomeState.onRequestStarted();
		MainApp.getRequestQueue().add(request);
	}

	public String getHomePackage() {
		return homePackage;
	}

	public void bindHomeService() {
		LogUtil.d("BXPBdsvActivity", "bindHomeService pkg:" + homePackage);
		// With no known home package, the hard-coded launcher is used and saved if it is
		// installed. Binding then names that package explicitly; otherwise the intent carries only
		// the action.
		if (TextUtils.isEmpty(homePackage)) {
			if (LauncherUtils.isPackageInstalled(this, "app.cobo.launcher")) {
				homePackage = "app.cobo.launcher";
				HomeState.saveHomePackage(getApplicationContext(), homePackage);
			}
		}
		if (!TextUtils.isEmpty(homePackage)) {
			Intent serviceIntent = new Intent("app.cobo.launcher.remote_service");
			serviceIntent.setPackage(homePackage);
			this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		} else {
			this.bindService(new Intent("app.cobo.launcher.remote_service"), serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void loadWallpaperInfo() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		wallpaperInfo = wallpaperManager.getWallpaperInfo();
	}

	private void setupViewPager() {
		viewPager = findViewById(app.theme.R.id.view_pager);
		tabStrip = findViewById(app.theme.R.id.tabs);
		tabStrip.setTabSizes(ScreenUtils.dpToPx(20.0F),ScreenUtils.dpToPx(20.0F), ScreenUtils.dpToPx(3.0F));
		tabStrip.setTextSize(ScreenUtils.spToPx(14.0F));
		tabStrip.setTextColorStateList(app.theme.R.color.theme_tab_title_text_selector);
		// This string picks the layout: "true" gives one page titled with the app name and a
		// transparent indicator, "false" gives the three tabs.
		String internal = getResources().getString(app.theme.R.string.internal);
		// Sets the adapter to be used for populating pages by this view and set the pagertab
		if(internal!=null && internal.equals("true")){
			viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), appTitles));
			tabStrip.setTextSize(ScreenUtils.spToPx(16.0F));
			tabStrip.setIndicatorColor(getResources().getColor(app.theme.R.color.transparent));
			tabStrip.setShouldExpand(false);
		}else if(internal.equals("false")){
			viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabTitles));
			tabStrip.setIndicatorColor(getResources().getColor(app.theme.R.color.white));
			tabStrip.setShouldExpand(true);
		}
		// A limit of 3 keeps up to three pages on each side of the visible one in memory, which
		// covers every page here.
		viewPager.setOffscreenPageLimit(3);
		selectedTab = initialTab;
		// The strip is hidden only for the three-tab layout with one page or fewer. Otherwise the
		// requested tab is clamped into range: currenttab 5 with 3 pages opens page 2, and -1
		// opens page 0.
		if((viewPager.getAdapter().getCount() <= 1)&&internal.equals("false")){
			tabStrip.setVisibility(View.GONE) ;
		}else{
			tabStrip.setViewPager(viewPager);
			int item = Math.min(viewPager.getAdapter().getCount()-1, Math.max(0, selectedTab));
			LogUtil.d("BXPBdsvActivity", "current:" + item );
			viewPager.setCurrentItem(item);
		}

		tabStrip.setOnPageChangeListener(new TabPageChangeListener(this));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws when nothing is bound; the exception is swallowed so destruction
		// continues.
		try {
			this.unbindService(serviceConnection);
		} catch (Exception e) {
		}
	}
	private String[] tabTitles;
	private String[] appTitles;

	@Override
	protected void onResume() {
		super.onResume();
		if(debug) Log.d("BXPBdsvActivity", "onResume");
		// The resume that follows onCreate is skipped because onCreate already bound the service;
		// later resumes post message 2 only while remoteService is still null.
		if (!firstResume && remoteService==null) {
			handler.sendEmptyMessage(2);
		}
		firstResume = false;



		// Registered here and unregistered in onPause, so the bus reaches the activity only while
		// it is in the foreground.
		TabEventBus.getInstance(getApplicationContext()).register(this);
		TabEventBus.getInstance(getApplicationContext()).notifyResumed();
		sendTabNotification();
	}

	private void sendTabNotification() {
		// currenttab 1 notifies themes, 2 notifies icons and any other value nothing; this repeats
		// on every resume.
		if(initialTab != 0) {
			if(initialTab == 1) {
				TabEventBus.getInstance(getApplicationContext()).sendToThemes();
				LogUtil.i("BXPBdsvActivity", "--------------sendTabNotificationToThemes");
			} else if(initialTab == 2) {
				TabEventBus.getInstance(getApplicationContext()).sendToIcons();
				LogUtil.i("BXPBdsvActivity", "--------------sendTabNotificationToIcons");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == LAUNCHER_DEFAULT_REQ_CODE){
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			// Proceeds only if a live wallpaper is set now and either none was set at startup or
			// its component differs; ownPackage holds the value applyTheme stored.
			WallpaperInfo info = wallpaperManager.getWallpaperInfo();
			// Only continue when the live wallpaper changed since the activity started
			if (info != null && (wallpaperInfo == null || (!wallpaperInfo.getComponent().equals(info.getComponent())))) {
				LauncherUtils.startLauncher(this, homePackage);
				try {
					// Applied only through a connected launcher service.
					if (remoteService != null) remoteService.applyTheme(ownPackage);
				} catch (RemoteException e) {
					if (debug) e.printStackTrace();
				}
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Broadcast on every pause, carrying this package name under pkg.
		Intent intent = new Intent("app.cobo.launcher.theme.apk_action.OPENED");
		intent.putExtra("pkg", this.getPackageName());
		this.sendBroadcast(intent);
		TabEventBus.getInstance(getApplicationContext()).unregister(this);
	}

	public void chooseHomePackage() {
		LogUtil.d("BXPBdsvActivity", "mHomePkg:" + homePackage);
		LauncherUtils.clearDefaultHome(this);
		LauncherUtils.showHomeChooser(this, appName, homePackage);
	}

	public static final int LAUNCHER_DEFAULT_REQ_CODE = 111;

	/**
	 * There are three outcomes. If this theme is already current, it reloads when there is no
	 * default home, shows a toast, then starts the launcher or returns result 5. If another theme
	 * is current, it applies this one and returns 5. With no service it opens the home chooser.
	 * notifyApplied follows all three but is skipped if a RemoteException is thrown.
	 */
	public void applyTheme() {
		try {
			ownPackage = this.getPackageName();
			ComponentName defaultHome = LauncherUtils.getDefaultHome(this);
			if (remoteService != null) {
				if (remoteService.getCurrentTheme().equals(ownPackage)) {
					if (defaultHome == null) {
						remoteService.reloadTheme();
					}
					Toast.makeText(getApplicationContext(), app.theme.R.string.theme_is_using, Toast.LENGTH_SHORT).show();
					if (!onLauncher) {
						LauncherUtils.startLauncher(this, homePackage);
					} else {
						setResult(5);
					}
					finish();
				} else {
					if (!onLauncher) {
						LauncherUtils.startLauncher(this, homePackage);
					}
					remoteService.applyTheme(ownPackage);
					setResult(5); 
					finish();
				}
			} else {
				this.chooseHomePackage();
				TabEventBus.getInstance(getApplicationContext()).notifyChooseHome();
			}
			TabEventBus.getInstance(getApplicationContext()).notifyApplied();
		} catch (RemoteException e) {
			if(debug) e.printStackTrace();
		}
	}

	/**
	 * A stored 0, the default when no version was saved, marks a first run: the current version is
	 * saved, new_user is logged and true is returned. Otherwise only an increase is saved and
	 * logged: stored 12 and current 14 saves 14, logs up_user and returns false, while an equal or
	 * lower version changes nothing.
	 */
	public static boolean handleVersionChange(Context context) {
		int lastVersion = getSavedVersionCode(context);
		boolean newUser = false;
		if (lastVersion == 0) {
			saveVersionCode(context, PackageUtils.getVersionCode(context, context.getPackageName()));
			EventLogger.logEvent(context, "new_user");
			newUser = true;
		} else {
			int curVersion = PackageUtils.getVersionCode(context, context.getPackageName());
			if (curVersion > lastVersion) {
				saveVersionCode(context, curVersion);
				EventLogger.logEvent(context, "up_user");
			}
		}
		return newUser;
	}

	/**
	 * Static synchronized methods lock on the class, so saving and reading do not interleave;
	 * apply writes to disk asynchronously.
	 */
	public static synchronized void saveVersionCode(Context context, int versionCode) {
		SharedPreferences.Editor ed = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE).edit();
		ed.putInt("versioncode", versionCode);
		ed.apply();
	}

	public static synchronized int getSavedVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences("main_prefs", Context.MODE_PRIVATE);
		return sp.getInt("versioncode", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The page count equals the title array's length, so a single title yields only the beautify
	 * page.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles;

		public TabPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}		

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
		@Override
		public Fragment getItem(int position) {
			Fragment result;

			// Position 0 also stores the fragment in beautifyFragment, which getBeautifyFragment
			// reads. Positions 1 and 2 make a CatalogFragment with 101 and 102, and any later
			// position falls back to 101.
			if (0 == position) {
				beautifyFragment = new BeautifyFragment();
				result = beautifyFragment;
			} else if (1 == position) {
				result = CatalogFragment.newInstance(101);
			} else if (2 == position) {
				result = CatalogFragment.newInstance(102);
			} else {
				result = CatalogFragment.newInstance(101);
			}
			return result;
		}
		@Override
		public int getCount() {
			return this.titles.length;
		}
	}
}
