package com.elsavik.kickass2livewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part: starts the launcher activity that the manifest names, renders its window
 * to target/screens/main.png and prints its buttons, then starts the live wallpaper as the system
 * would and prints what its engine logged. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = WallpaperManagerShadow.class)
public class StartApp {

	@Test
	public void mainScreen() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		View window = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File png = new File("target/screens/main.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + main.getClass().getName() + ", window drawn to " + png);
		printButtons(main.findViewById(android.R.id.content));
	}

	/** In the default graphics mode, where a surface gives a canvas that records what it drew. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void wallpaper() throws Exception {
		WallpaperService service = Robolectric.setupService(KickAssLiveWallpaper.class);
		ShadowLog.clear();
		WallpaperService.Engine engine = startWallpaper(service);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Canvas surface = engine.getSurfaceHolder().lockCanvas();
		String[] drawn = ShadowCanvas.visualize(surface).split("\n");
		engine.getSurfaceHolder().unlockCanvasAndPost(surface);
		engine.onVisibilityChanged(false);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println("wallpaper: " + item.tag + ": " + item.msg);
		}
		System.out.println("wallpaper surface: " + drawn.length + " drawing calls in 3 s, the last:");
		for (int i = Math.max(0, drawn.length - 4); i < drawn.length; i++) {
			System.out.println("  " + drawn[i]);
		}
	}

	private static void printButtons(View v) {
		if (v instanceof TextView && v.isClickable()) {
			System.out.println("button: " + ((TextView) v).getText());
		} else if (v instanceof ImageButton) {
			System.out.println("image button: " + v.getContentDescription());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printButtons(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/**
	 * Creates the service's engine and does the system's part: under Robolectric no engine is
	 * attached, so isPreview has no wrapper to read and the surface refuses a canvas. Both are set
	 * here, then the engine is created, sized at 720x1280 and shown.
	 */
	static WallpaperService.Engine startWallpaper(WallpaperService service) throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		set(engine, "mIWallpaperEngine", wrapper);
		set(engine, "mDrawingAllowed", true);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 720, 1280);
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field f = WallpaperService.Engine.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
