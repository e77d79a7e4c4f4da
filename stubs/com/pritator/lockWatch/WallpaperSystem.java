/*
 * Stand-in for the part of the Android system that attaches a live wallpaper to the screen, which Robolectric
 * 4.18.1 can't do on SDK 35. It starts the real lockWatch service through Robolectric, gives the device an
 * orientation sensor (unless asked not to), creates the engine with onCreateEngine(), hands it a surface backed
 * by a 720x1280 bitmap and calls onCreate, onSurfaceChanged and onVisibilityChanged(true) as the system does. Run alone
 * (mvn test -Dtest=WallpaperSystem), it writes the first second's frame to target/lockwatch.png.
 */
package com.pritator.lockWatch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import com.android.internal.view.BaseSurfaceHolder;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSystem {
    public WallpaperService.Engine engine;
    public SurfaceHolder holder;
    public SensorManager sensors;
    public Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
    /** The canvas of the last frame that the engine locked. */
    public Canvas canvas;

    /** Starts the wallpaper as the system does and lets it run for a second. */
    public static WallpaperSystem start() throws Exception {
        return start(true);
    }

    public static WallpaperSystem start(boolean orientationSensor) throws Exception {
        WallpaperSystem system = new WallpaperSystem();
        Context app = RuntimeEnvironment.getApplication();
        system.sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        if (orientationSensor) shadowOf(system.sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        system.engine = Robolectric.setupService(lockWatch.class).onCreateEngine();
        Field allowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        allowed.setAccessible(true);
        allowed.setBoolean(system.engine, true);
        system.holder = system.engine.getSurfaceHolder();
        ((BaseSurfaceHolder) system.holder).mSurface = new Surface() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                return system.canvas = new Canvas(system.frame);
            }

            // Posts nothing, unlike a real Surface, which sends the frame to the display; the
            // drawing stays in frame.
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        system.engine.onCreate(system.holder);
        system.engine.onSurfaceChanged(system.holder, PixelFormat.RGBA_8888, 720, 1280);
        system.engine.onVisibilityChanged(true);
        system.run(1000);
        return system;
    }

    /** Lets the main looper, where the engine's timers run, go on for this many milliseconds. */
    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void writeFrame() throws Exception {
        try (FileOutputStream png = new FileOutputStream("target/lockwatch.png")) {
            start().frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
