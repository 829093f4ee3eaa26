/*
 * Process-wide setup and shared helpers. onCreate starts JPush, stores the power manager, the
 * singleton instance, the preference store named "moneypulse", the app context and the window
 * manager in fields, then points AQuery and Universal Image Loader at their caches. The static
 * helpers (toasts, strings, version name) dereference instance, so they work only after onCreate
 * has run. The log helpers are all gated by DEBUG_FLAG.
 */
package com.lorlania.moneypulse.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.util.AQUtility;
import com.lorlania.library.toolkit.PreferenceHelper;
import com.lorlania.moneypulse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class Application extends android.app.Application
{
	/**
	 * One switch for LogInfo, PrintlnInfo and LoginInfoLogCAt; false silences all three.
	 */
	private static boolean DEBUG_FLAG = true;	// 是否开启LOG
	public static PowerManager pm;				// 电源管理器..判断屏幕是否点亮
	public static PreferenceHelper pre;			// 数据保存
	private static Application instance;		// 本进程对象
	public static Context context;
	public static String URL_LOCAL = "http://api.server.example/V1/";	//服务器地址
	/**
	 * Same folder as CACHE_DIR, so AQuery and ImageLoader share one cache directory.
	 */
	public static String App_ImageCash = Environment.getExternalStorageDirectory().getPath() + "/MoneyPulse/ImageCache/";//AQuery图片缓存文件地址
	public static String CACHE_DIR= Environment.getExternalStorageDirectory().getPath() + "/MoneyPulse/ImageCache/"; //imageLoader缓存
	public static String IMAGES_DIR=Environment.getExternalStorageDirectory().getPath() + "/MoneyPulse/saveImages/"; //图片本地保存地址
	public static final String compressionPath = Environment.getExternalStorageDirectory().getPath() + "/MoneyPulse/compressionPhotos/";//压缩图片保存地址
	public static final String tempTakePhonePath = Environment.getExternalStorageDirectory().getPath() + "/MoneyPulse/TakePhotoCaches/";// 拍照临时路径
	private static Toast toast;					//全局Toast对象
	private WindowManager wm;					//窗口管理器对象，可在非activity中取到屏幕的宽高
	/**
	 * init() runs before instance is set, so JPush setup cannot rely on the static helpers.
	 */
	public void onCreate()
	{
		super.onCreate();
		init();
		pm = (PowerManager) getSystemService(POWER_SERVICE);
		instance = this;
		pre = PreferenceHelper.getInstance(this, "moneypulse");
		context=getApplicationContext();
		// Must follow the line above only in that both read static paths; the folder is given, not
		// created here.
		AQUtility.setCacheDir(new File(App_ImageCash));
		wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		//ImageLoader configuration
		DisplayImageOptions options=new  DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.logo)
		.showImageOnFail(R.drawable.logo)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		// Disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes and at 100 files; images
		// with an empty URI or failed loads show the logo drawable.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options)
		.discCacheSize(50 * 1024 * 1024)
		.discCacheFileCount(100)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(config);
		
	}

	/**
	 * 初始化JPush
	 */
	private void init()
	{
		JPushInterface.init(getApplicationContext());
	}

	/**
	 * 返回屏幕是否点亮
	 * 
	 * @return
	 */
	public static boolean screenIsOn()
	{
		// pm is null until onCreate runs, so early callers get false instead of a crash.
		if (pm == null)
		{
			return false;
		}
		else
		{
			return pm.isScreenOn();
		}
	}
	
	/**
	 * One shared Toast is reused so a new message replaces the shown one; its duration is fixed by
	 * whichever helper created it first, so after a short toast the long helper also shows a short
	 * one.
	 */
	public static void showToatWithShort(String info)
	{
		if(toast==null)
		{
			toast=Toast.makeText(instance, "", Toast.LENGTH_SHORT);
		}
		toast.setText(info);
		toast.show();
	}

	public static void showToatWithLong(String info)
	{
		if(toast==null)
		{
			toast=Toast.makeText(instance, "", Toast.LENGTH_LONG);
		}
		toast.setText(info);
		toast.show();
	}

	public static String getResStr(int strId)
	{
		return instance.getResources().getString(strId);
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getVersionName()
	{
		// Falls back to "1.0" when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		PackageManager pm = instance.getPackageManager();
		try 
		{
			PackageInfo packInfo = pm.getPackageInfo(instance.getPackageName(), 0);
			versionName= packInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 返回本应用的实例
	 * 
	 * @return
	 */
	public static Application getInstance()
	{
		return instance;
	}

	/**
	 * 返回当前屏幕的宽度
	 * 
	 * @return
	 */
	public int getWindowWith()
	{
		// wm is set in onCreate, so calling this before then throws.
		return wm.getDefaultDisplay().getWidth();
	}

	/**
	 * 返回当前屏幕的高度
	 * 
	 * @return
	 */
	public int getWindowHeigth()
	{
		return wm.getDefaultDisplay().getHeight();
	}
	/**
	 * Logs at error level and turns a null message into the text "null", since Log rejects null.
	 */
	public static void LogInfo(String tag, String loginfo)
	{
		if (DEBUG_FLAG)
		{
			if (loginfo == null)
			{
				loginfo = "null";
			}
			Log.e(tag, loginfo);
		}
	}
	/**
	 * 输出系统测试信息
	 * 
	 * @param tag
	 * @param Printinfo
	 */
	public static void PrintlnInfo(String tag, String Printinfo)
	{
		if (DEBUG_FLAG)
		{
			System.out.println(tag + "==PrintInfo==>>>" + Printinfo);
		}
	}
	/**
	 *  输出软件请求相关信息
	 * @param tag
	 * @param LoginInfoLogCAt
	 */
	public static void LoginInfoLogCAt(String tag, String LoginInfoLogCAt)
	{
		if (DEBUG_FLAG)
		{
			Log.i(tag, LoginInfoLogCAt);
		}
	}
}
