/*
 * Robolectric tests that drive GameController through launch, the splash, the store-version fetch,
 * tilt, music and language codes, and read the results from the stub MainController and
 * DawnOpenGLView. Each test starts with GameController.sInstance cleared and the BGM list empty,
 * so the once-per-process setup runs again. The launch helper builds the activity, then reports an
 * 800x1280 surface, which is what starts the game. waitFor bridges worker threads and the main
 * looper, which runs posted work only when idled.
 */
package com.cybelio.zcwausqcsecokfijpton;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.*;
import android.media.MediaPlayer;
import android.os.*;
import android.view.*;
import android.widget.RelativeLayout;

import com.cybelio.gamemaker.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.*;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest
{
	// https goes to this loopback port.
	private static int sVersionPort;

	static
	{
		URL.setURLStreamHandlerFactory(aProtocol -> !aProtocol.equals("https") ? null : new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL aUrl) throws java.io.IOException
			{
				return new URL("http", "127.0.0.1", sVersionPort, aUrl.getFile()).openConnection();
			}
		});
	}

	private String iDir;

	@Before
	public void setUp()
	{
		// With no live instance, the next launch acts like a new process and sets up again.
		GameController.sInstance = null;
		// Otherwise players added by an earlier test would also be paused and resumed.
		SoundPlayer.sBGMPlayers.clear();
		// This path matches FileHelper.getSDCardDirPath, slash included, so it can be compared
		// with what the engine received.
		iDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath() + "/";
	}

	private ActivityController<GameController> launch()
	{
		ActivityController<GameController> tController = Robolectric.buildActivity(GameController.class).setup();
		SurfaceView tSurface = (SurfaceView)content(tController.get());
		for (SurfaceHolder.Callback tCallback : shadowOf(tSurface).getFakeSurfaceHolder().getCallbacks())
			tCallback.surfaceChanged(tSurface.getHolder(), 0, 800, 1280);
		// Runs the work the activity posted in response to the surface change.
		shadowOf(Looper.getMainLooper()).idle();
		return tController;
	}

	private static View content(GameController aActivity)
	{
		return ((ViewGroup)aActivity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void waitFor(BooleanSupplier aDone) throws InterruptedException
	{
		// Polls at most 500 times at 10 ms each, about five seconds, then returns without failing,
		// which leaves the caller's assertions to report a timeout; idling each round lets
		// messages posted from worker threads run.
		for (int z=0; z<500 && !aDone.getAsBoolean(); z++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String frame(View aView)
	{
		return aView.getLayoutParams().width + "x" + aView.getLayoutParams().height;
	}

	@Test
	public void launchSetsUpOncePerProcess()
	{
		ActivityController<GameController> tController = Robolectric.buildActivity(GameController.class).setup();
		GameController tActivity = tController.get();
		WindowManager.LayoutParams tAttributes = tActivity.getWindow().getAttributes();
		int tFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with tFlags checks that both flags are set and ignores any others.
		assertEquals(tFlags, tAttributes.flags & tFlags);
		assertTrue((tAttributes.systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		assertTrue(tActivity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(content(tActivity) instanceof SurfaceView);
		tActivity.onBackPressed();
		assertFalse(tActivity.isFinishing());

		// A second activity made while sInstance is set gets no content view, and sInstance still
		// points at the first.
		assertNull(content(Robolectric.buildActivity(GameController.class).setup().get()));
		assertSame(tActivity, GameController.sInstance);
		// The recreated instance takes over sInstance and builds its surface again.
		tController.recreate();
		assertTrue(content(tController.get()) instanceof SurfaceView);
		assertSame(tController.get(), GameController.sInstance);
	}

	@Test
	public void surfaceSizeStartsTheGame()
	{
		GameController tActivity = launch().get();
		assertEquals("800x1280", ConstDimen.sScreenWidth + "x" + ConstDimen.sScreenHeight);
		for (String tName : new String[] {"SystemEnglishFont.otf", "SystemUniversalFont.ttf", "rom/game.bin"})
			assertTrue(tName, new File(iDir + tName).length() > 0);
		// After setup the archive is gone while the unpacked rom file stays.
		assertFalse(new File(iDir + "data.zip").exists());
		assertSame(DawnOpenGLView.getInstance(), ((ViewGroup)content(tActivity)).getChildAt(0));
		assertEquals("800x1280", frame(DawnOpenGLView.getInstance()));
		assertSame(tActivity.getAssets(), MainController.sInstance.iAssetManager);
		// The language code 3 is what languageCodes shows for a locale that is neither of the two
		// Chinese ones tested.
		assertArrayEquals(new Object[] {800, 1280, iDir, 3, "packageName"}, MainController.sInstance.iInitArgs);
		assertEquals(iDir, Toolkits.sFilePath);

		// A new process with rom already there unpacks nothing.
		new File(iDir + "rom/game.bin").delete();
		GameController.sInstance = null;
		launch();
		// An existing rom folder is enough to skip unpacking, so the deleted file stays missing.
		assertFalse(new File(iDir + "rom/game.bin").exists());
	}

	@Test
	public void splashShowsLogoThenGoes()
	{
		ViewGroup tContent = (ViewGroup)content(launch().get());
		View tLayer = tContent.getChildAt(1);
		ViewGroup tBand = (ViewGroup)tContent.getChildAt(2);
		// Child 0 is the GL view, child 1 a full-screen layer, and child 2 an 800x256 band holding
		// a 64x64 logo.
		assertEquals("800x1280 800x256 64x64", frame(tLayer) + " " + frame(tBand) + " " + frame(tBand.getChildAt(0)));
		assertEquals(Color.WHITE, ((ColorDrawable)tLayer.getBackground()).getColor());
		int[] tRules = ((RelativeLayout.LayoutParams)tBand.getLayoutParams()).getRules();
		// The AND gives RelativeLayout.TRUE only when both centring rules are set, since an unset
		// rule is 0.
		assertEquals(RelativeLayout.TRUE, tRules[RelativeLayout.CENTER_HORIZONTAL] & tRules[RelativeLayout.CENTER_VERTICAL]);
		assertTrue(DawnOpenGLView.getInstance().iPausedBySplashAD);

		// Advancing the looper clock by LOGO_KEEP_TIME runs the delayed step that removes both
		// overlays and unpauses the view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameController.LOGO_KEEP_TIME));
		assertEquals(1, tContent.getChildCount());
		assertFalse(DawnOpenGLView.getInstance().iPausedBySplashAD);
	}

	@Test
	public void tappingSplashOpensStoreFromVersionReply() throws Exception
	{
		HttpServer tServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only the link on the last line is checked; failedFetchOrMalformedReplyOpensNothing shows
		// that a two-line reply is rejected.
		byte[] tReply = "7\nx\ny\n2\nnew\nfix\nz\nmarket://game".getBytes();
		tServer.createContext("/store/version.txt", aExchange ->
		{
			aExchange.sendResponseHeaders(200, tReply.length);
			aExchange.getResponseBody().write(tReply);
			aExchange.close();
		});
		tServer.start();
		// Set before launch so the https rewrite points at this server.
		sVersionPort = tServer.getAddress().getPort();
		GameController tActivity = launch().get();
		((ViewGroup)content(tActivity)).getChildAt(1).performClick();
		Intent[] tIntent = new Intent[1];
		// The started intent shows up only after the fetch completes off the main thread, so the
		// test polls for it.
		waitFor(() -> (tIntent[0] = shadowOf(tActivity).getNextStartedActivity()) != null);
		tServer.stop(0);
		assertEquals(Intent.ACTION_VIEW, tIntent[0].getAction());
		assertEquals("market://game", tIntent[0].getDataString());
	}

	@Test
	public void failedFetchOrMalformedReplyOpensNothing() throws Exception
	{
		GameController tActivity = launch().get();
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so the
		// GET is refused.
		ServerSocket tClosed = new ServerSocket(0);
		tClosed.close();
		Bundle[] tReply = new Bundle[1];
		// Calls HttpManager directly with a handler that records the reply before handing it to
		// the activity.
		new HttpManager().startGet(3, null, "http://127.0.0.1:" + tClosed.getLocalPort(), null,
			new Handler(Looper.getMainLooper(), aMsg ->
			{
				tReply[0] = aMsg.getData();
				return tActivity.handleMessage(aMsg);
			}));
		waitFor(() -> tReply[0] != null);
		// The default of -1 tells a missing key apart from the 0 written on failure.
		assertEquals(0, tReply[0].getInt("SUCCESS", -1));
		Message tMalformed = Message.obtain();
		// A success flag on a reply with too few lines must still open nothing.
		tMalformed.getData().putInt("SUCCESS", 1);
		tMalformed.getData().putByteArray("Data", "7\nx".getBytes());
		tActivity.handleMessage(tMalformed);
		assertNull(shadowOf(tActivity).getNextStartedActivity());
	}

	@Test
	public void tiltReachesEngineClampedAndScaled()
	{
		SensorManager tManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// Added before launch so the activity has an accelerometer to register for.
		shadowOf(tManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		shadowOf(tManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
			GameController.accelerometer, new float[] {4.9f, 12f, -20f}).build());
		float[] tValues = MainController.sInstance.iAccelerometer;
		// Each axis is divided by 9.8 and clamped to [-1, 1]: 4.9 gives 0.5, 12 gives about 1.22
		// and then 1, and -20 gives -1.
		assertArrayEquals(new float[] {0.5f, 1f, -1f}, tValues, 1e-6f);

		shadowOf(tManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
			ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), new float[] {1f, 1f, 1f}).build());
		// The stub replaces the array on every update, so the same reference proves the gyroscope
		// event was not passed on.
		assertSame(tValues, MainController.sInstance.iAccelerometer);
	}

	@Test
	public void musicFollowsTheApp() throws Exception
	{
		// A fake 60-second clip lets the players be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("bgm"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] tPlayers = {new MediaPlayer(), new MediaPlayer()};
		for (MediaPlayer tPlayer : tPlayers)
		{
			tPlayer.setDataSource("bgm");
			tPlayer.prepare();
			SoundPlayer.sBGMPlayers.add(tPlayer);
		}
		// Only the first player is playing, so only it should be paused and later resumed.
		tPlayers[0].start();
		ActivityController<GameController> tController = launch().pause();
		assertFalse(tPlayers[0].isPlaying());
		tController.resume();
		assertTrue(tPlayers[0].isPlaying());
		// The idle player stays stopped after resume.
		assertFalse(tPlayers[1].isPlaying());
	}

	@Test
	public void languageCodes()
	{
		Locale tDefault = Locale.getDefault();
		String tCodes = "";
		for (Locale tLocale : new Locale[] {Locale.SIMPLIFIED_CHINESE, Locale.TAIWAN, Locale.FRANCE})
		{
			Locale.setDefault(tLocale);
			// Simplified Chinese gives 1, Taiwan 2 and France 3, which join here into "123".
			tCodes += GameController.getLanuage();
		}
		// Restored so the changed default does not leak into later tests in the same JVM.
		Locale.setDefault(tDefault);
		assertEquals("123", tCodes);
	}
}
