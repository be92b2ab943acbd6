/*
 * Boots a game engine inside an Android activity. onCreate sets the static singleton, makes the
 * window full-screen and shows a bare SurfaceView. Each surfaceChanged on that view records the
 * screen size and posts a message whose handler copies fonts, unpacks assets, installs the OpenGL
 * view, shows a timed white logo splash and initialises MainController. Accelerometer readings are
 * clamped, scaled and forwarded to MainController; the listener is registered in onResume and
 * removed in onPause, together with background-music resume and pause. Tapping the splash starts
 * an HTTP fetch whose reply handleMessage parses to open a store URI.
 */
package com.cybelio.zcwausqcsecokfijpton;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybelio.gamemaker.ConstDimen;
import com.cybelio.gamemaker.DawnOpenGLView;
import com.cybelio.gamemaker.FileHelper;
import com.cybelio.gamemaker.HttpManager;
import com.cybelio.gamemaker.MainController;
import com.cybelio.gamemaker.SoundPlayer;
import com.cybelio.gamemaker.Toolkits;

import java.io.File;
import java.util.Locale;

public class GameController extends Activity implements SensorEventListener, Handler.Callback
{
	/**
	 * Checked by onCreate to skip duplicate setup, and used by showSplash as the callback for the
	 * HTTP reply handler.
	 */
	public static GameController sInstance;

	public static final long LOGO_KEEP_TIME = 3000; // 闪屏保持时间

	public static SensorManager mSensorManager;
	public static Sensor accelerometer;
	private RelativeLayout iContentView;
	public static final byte[] FILE_READ_BUFFER = new byte[1024 * 1024];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// While sInstance is alive, a later instance skips all of the setup.
		if (sInstance != null && !sInstance.isDestroyed()) return;

		sInstance = this;

		hideBottomUIMenu();
		// After this, the rest of the class reaches the controller only through
		// MainController.sInstance.
		new MainController(this);

		//获取传感器管理服务
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		//加速度传感器
		accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 永远不息屏
		// Android requires this before any content view is set, so it must stay ahead of initUI,
		// which calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏

		initUI();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SoundPlayer.pauseAllBGM();
		// Pairs with the registration in onResume, so sensor events only arrive while the activity
		// is in the foreground.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SoundPlayer.resumeAllBGM();
		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void ______Override_Activity__________________________________()
	{
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Empty and without a super call, so the back key never finishes the activity.
	 */
	@Override
	public void onBackPressed()
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

		float[] values = event.values;

		// Clamps each axis to plus or minus 9.8 and divides by 9.8, rewriting event.values in
		// place into the range -1..1; for example 12.3 becomes 1.0 and -4.9 becomes -0.5.
		for (int z=0; z<3; z++)
		{
			if (values[z] < -9.8f) values[z] = -9.8f;
			else if (values[z] > 9.8f) values[z] = 9.8f;
			values[z] /= 9.8f;
		}

		MainController.sInstance.dawnUpdateAccelerometer(values[0], values[1], values[2]);
	}

	public void ______Override_SensorEventListener__________________________________()
	{
	}

	@Override
	public boolean handleMessage(Message _msg)
	{
		// A reply flagged with SUCCESS 0 is ignored.
		if (_msg.getData().getInt("SUCCESS") == 0)
		{
			return false;
		}

		try
		{
			byte[] tBuffer = _msg.getData().getByteArray("Data");
			String[] tStrList = new String(tBuffer, "utf-8").split("\n");
			int tVersionCode = Integer.parseInt(tStrList[0]);

			int tLineCount = Integer.parseInt(tStrList[3]);
			StringBuffer tUpdateInfo = new StringBuffer();
			tUpdateInfo.append("\n\n");
			for (int z=0; z<tLineCount; z++)
				tUpdateInfo.append(tStrList[z + 4] + "\n");

			int tFieldIndex = 4 +  tLineCount;
			String tStoreAddress = tStrList[tFieldIndex + 1];

			Uri uri = Uri.parse(tStoreAddress);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public void ______Override_HandlerCallback__________________________________()
	{
	}

	public void ______Action__________________________________()
	{
	}

	public void ______Getter__________________________________()
	{
	}

	// 1: zh-CN; 2: other Chinese; 3: any other language
	public static int getLanuage() {
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
		{
			if(Locale.getDefault().getCountry().equalsIgnoreCase("CN"))
				return 1;
			else
				return 2;
		}
		else
		{
			return 3;
		}
	}

	private void initUI()
	{
		// Created on the main thread, so the setup below runs on the UI looper after
		// surfaceChanged posts to it.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message _msg)
			{
				DawnOpenGLView.init(GameController.this);
				MainController.sInstance.dawnSaveEnv(getAssets());
				FileHelper.copyFileFromAssets(GameController.this, "SystemEnglishFont.otf", FileHelper.getSDCardDirPath(GameController.this) + "SystemEnglishFont.otf");
				FileHelper.copyFileFromAssets(GameController.this, "SystemUniversalFont.ttf", FileHelper.getSDCardDirPath(GameController.this) + "SystemUniversalFont.ttf");

				// An existing rom directory marks assets as already unpacked, so data.zip is
				// copied, extracted and deleted only when it is missing.
				if (!(new File(FileHelper.getSDCardDirPath(GameController.this) + "rom").exists()))
				{
					FileHelper.copyFileFromAssets(
						GameController.this, "data.zip", FileHelper.getSDCardDirPath(GameController.this) + "data.zip");
					FileHelper.unZip(FileHelper.getSDCardDirPath(GameController.this) + "data.zip", FileHelper.getSDCardDirPath(GameController.this));
					FileHelper.deleteFile(FileHelper.getSDCardDirPath(GameController.this) + "data.zip");
				}

				FileHelper.updateFontNameFromAssets(GameController.this, FileHelper.getSDCardDirPath(GameController.this));

				iContentView = new RelativeLayout(GameController.this);
				GameController.this.setContentView(iContentView);
				// Uses the dimensions ConstDimen.init stored in surfaceChanged, which is why this
				// setup waits for that callback.
				Toolkits.setViewInRelativeLayoutFrame(DawnOpenGLView.getInstance(), 0, 0, ConstDimen.sScreenWidth, ConstDimen.sScreenHeight);
				iContentView.addView(DawnOpenGLView.getInstance());

				// Added after the GL view so the splash layers draw on top of it.
				showSplash(GameController.this, iContentView);

				MainController.sInstance.dawnInit(ConstDimen.sScreenWidth, ConstDimen.sScreenHeight,
					FileHelper.getSDCardDirPath(GameController.this), getLanuage(), "packageName");
				Toolkits.sFilePath = getExternalFilesDir(null).getPath() + "/";
			}
		};

		SurfaceView sf = new SurfaceView(this);
		sf.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
				// Dimensions must be stored before the message is posted, because the handler
				// sizes views from them.
				ConstDimen.init(GameController.this, width, height);
				handler.sendMessage(handler.obtainMessage());
			}
		});

		// This placeholder exists only to learn the surface size; the handler later replaces it
		// with iContentView.
		setContentView(sf);
	}

	public static final void showSplash(Activity activity, final RelativeLayout aContentView) {
		// A full-screen white layer that hides the GL view and also catches taps for the store
		// check.
		final LinearLayout view = new LinearLayout(activity);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpManager tManager = new HttpManager();
				String tUrl = "https://gamemaker.example/store/version.txt";

				// Passing sInstance as the callback routes the HTTP result into handleMessage
				// above.
				tManager.startGet(
					-1, new String[] {"0"}, tUrl, null, new Handler(sInstance));
			}
		});
		view.setBackgroundColor(Toolkits.transformColor(Color.WHITE));
		Toolkits.setViewInRelativeLayoutFrame(view, 0, 0, ConstDimen.sScreenWidth, ConstDimen.sScreenHeight);
		aContentView.addView(view);

		// The logo band is 20% of screen height, for example 384 pixels on a 1920-pixel screen,
		// centred both ways.
		int tSplashHeight = (int)(ConstDimen.sScreenHeight * 0.2f);
		final RelativeLayout tSplashView = new RelativeLayout(activity);
		tSplashView.setBackgroundColor(Toolkits.transformColor(Color.WHITE));
		Toolkits.setViewInRelativeLayoutFrame(tSplashView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL, 0, 0, ConstDimen.sScreenWidth, tSplashHeight);
		aContentView.addView(tSplashView);

		Bitmap tLogoBitmap = Toolkits.getImageFromAssetsFile(activity, "logo.png");
		final ImageView tLogo = new ImageView(activity);
		tLogo.setImageBitmap(tLogoBitmap);
		Toolkits.setViewInRelativeLayoutFrame(tLogo, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL, 0, 0, tLogoBitmap.getWidth(), tLogoBitmap.getHeight());
		tSplashView.addView(tLogo);

		// After LOGO_KEEP_TIME, 3000 ms, both splash layers are removed and iPausedBySplashAD is
		// cleared.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				aContentView.removeView(tSplashView);
				aContentView.removeView(view);
				DawnOpenGLView.getInstance().iPausedBySplashAD = false;
			}
		}, LOGO_KEEP_TIME);
	}

	//隐藏底部虚拟按键
	protected void hideBottomUIMenu()
	{
		// API levels above 11 and below 19 hide navigation through the decor view. Level 19 and up
		// set the flag together with IMMERSIVE through the window attributes.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			View v = this.getWindow().getDecorView();
			v.setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			//for new api versions.
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE;
			window.setAttributes(params);
		}
	}
}
