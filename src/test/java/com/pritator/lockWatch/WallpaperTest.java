/*
 * Runs the lockWatch engine through WallpaperSystem, which starts the service, gives the engine a
 * 720x1280 bitmap-backed surface and advances the main looper, then inspects the frames it draws.
 * Frames are read in two ways. In the default graphics mode, the shadow canvas records each
 * drawText call, which drawn, texts and time read back. Tests marked NATIVE render real pixels
 * into system.frame, which colourAt and drawsLow sample. Settings go in through prefs(), either
 * before start or through change, which commits a value and then runs one second so the next frame
 * reflects it.
 */
package com.pritator.lockWatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowWifiInfo;

/** The wallpaper's jobs, through the engine that lockWatch creates, started by the stand-in system. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name comes from lockWatch.SHARED_PREFS_NAME, the
        // same name the engine is given.
        return RuntimeEnvironment.getApplication().getSharedPreferences(lockWatch.SHARED_PREFS_NAME, 0);
    }

    static String now(String pattern) {
        // Formats the current moment using the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The texts of the last frame, in the order drawn (the default graphics mode records them). */
    static List<TextHistoryEvent> drawn(WallpaperSystem system) {
        // lockCanvas hands out a new Canvas for every frame, so this history holds only the texts
        // of the last frame locked.
        ShadowLegacyCanvas canvas = Shadow.extract(system.canvas);
        List<TextHistoryEvent> events = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            events.add(canvas.getDrawnTextEvent(i));
        }
        return events;
    }

    static List<String> texts(WallpaperSystem system) {
        List<String> texts = new ArrayList<>();
        drawn(system).forEach(event -> texts.add(event.text));
        return texts;
    }

    /** The last draw of the time, HH:mm or hh:mm: with an outline, the filled one. */
    static TextHistoryEvent time(WallpaperSystem system) {
        TextHistoryEvent time = null;
        for (TextHistoryEvent event : drawn(system)) {
            // The last match wins. With an outline, the stroked copy is drawn first and the filled
            // copy last. The pattern matches only the time, not two-digit fields such as the day,
            // and the result stays null if no time was drawn.
            if (event.text.matches("\\d\\d:\\d\\d")) time = event;
        }
        return time;
    }

    static void assertShowsNow(WallpaperSystem system, String pattern) {
        List<String> texts = texts(system);
        // Also accepts the time from two seconds earlier, for when the minute rolls over between
        // drawing and checking; for example, a frame drawn at 10:59:59 and checked at 11:00:00
        // still matches "10:59".
        String before = new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - 2000));
        assertTrue(texts.toString(), texts.contains(now(pattern)) || texts.contains(before));
    }

    static void change(WallpaperSystem system, String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Booleans go in with putBoolean; any other value is cast to String, so other types would
        // throw ClassCastException.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // commit writes synchronously, so the value is already in place when the looper runs the
        // next frames.
        editor.commit();
        system.run(1000);
    }

    @Test
    public void drawsTodaysTimeAndDate() throws Exception {
        // Set before start, so the very first frame uses the 24-hour format and draws no AM/PM
        // text.
        prefs().edit().putString("tTime", "24").commit();
        WallpaperSystem system = WallpaperSystem.start();
        assertShowsNow(system, "HH:mm");
        List<String> texts = texts(system);
        assertTrue(texts.toString(), texts.contains(now("EEEE").toUpperCase()));
        assertTrue(texts.toString(), texts.contains(now("MMMM").toUpperCase()));
        assertTrue(texts.toString(), texts.contains(now("dd")));
        assertTrue(texts.toString(), texts.contains(now("yyyy")));
        assertFalse(texts.toString(), texts.contains(now("a")));
    }

    @Test
    public void clockFaceFollowsItsSettings() throws Exception {
        WallpaperSystem system = WallpaperSystem.start();
        // defaults: 12 hours with AM/PM, no year field, white on black at alpha 100, the time at the top
        assertShowsNow(system, "hh:mm");
        assertTrue(texts(system).contains(now("a")));
        // The defaults draw eight texts, including AM/PM.
        assertEquals(8, texts(system).size());
        TextHistoryEvent time = time(system);
        assertEquals(Color.WHITE, time.paint.getColor() | 0xff000000);
        assertEquals(100, time.paint.getAlpha());
        // These are the default portrait size and baseline; the slide and landscape tests rely on
        // the same 720-pixel width.
        assertEquals(330f, time.paint.getTextSize(), 0);
        assertEquals(310f, time.y, 0);

        change(system, "inYear", "w");
        // The week of the year is zero-padded; for example, week 7 is drawn as "07".
        assertTrue(texts(system).contains(String.format("%02d", Integer.parseInt(now("w")))));
        change(system, "inYear", "D");
        assertTrue(texts(system).contains(String.format("%02d", Integer.parseInt(now("D")))));
        // With a year field shown there is one more text, nine in all.
        assertEquals(9, texts(system).size());

        change(system, "bw", "bw");
        change(system, "talpha", "200");
        change(system, "fitS", true);
        assertEquals(Color.BLACK, time(system).paint.getColor() | 0xff000000);
        assertEquals(200, time(system).paint.getAlpha());
        // fitS shrinks the time from 330 to 245.
        assertEquals(245f, time(system).paint.getTextSize(), 0);

        change(system, "showOutline", true);
        // The outline draws every one of the nine texts twice, stroke first and then fill.
        assertEquals(18, texts(system).size());
        assertEquals(Paint.Style.STROKE, drawn(system).get(0).paint.getStyle());
        assertEquals(Paint.Style.FILL, time(system).paint.getStyle());

        change(system, "fitS", false);
        // Each pair gives a timerPos value and the expected time baseline; an empty value falls
        // back to the top position at 310. The value is passed as the message so a failure names
        // it.
        String[][] positions = {{"center", "566"}, {"bottom", "886"}, {"100", "405"}, {"", "310"}};
        for (String[] position : positions) {
            change(system, "timerPos", position[0]);
            assertEquals(position[0], Float.parseFloat(position[1]), time(system).y, 0);
        }
    }

    @Test
    public void stopsRedrawingWhenHiddenOrDestroyed() throws Exception {
        WallpaperSystem system = WallpaperSystem.start();
        Canvas last = system.canvas;
        system.run(1000);
        // A different canvas object proves that a new frame was drawn.
        assertNotSame(last, system.canvas);

        system.engine.onVisibilityChanged(false);
        last = system.canvas;
        system.run(3000);
        // While hidden, three seconds pass with no frame drawn.
        assertSame(last, system.canvas);

        system.engine.onVisibilityChanged(true);
        // Destroying the surface stops drawing even though the wallpaper stays visible.
        system.engine.onSurfaceDestroyed(system.holder);
        last = system.canvas;
        system.run(3000);
        assertSame(last, system.canvas);
    }

    @Test
    public void batteryLineShowsTheBroadcastLevel() throws Exception {
        WallpaperSystem system = WallpaperSystem.start();
        // Before any battery broadcast arrives, the line shows a CALCULATING placeholder.
        assertTrue(texts(system).toString(), texts(system).contains("BATTERY: CALCULATING%"));

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57);
        RuntimeEnvironment.getApplication().sendBroadcast(battery);
        system.run(1000);
        assertTrue(texts(system).toString(), texts(system).contains("BATTERY: 57%"));

        Intent level = new Intent(Intent.ACTION_BATTERY_CHANGED);
        system.engine.onVisibilityChanged(false);
        // Hiding the wallpaper unregisters its battery receiver, and showing it registers exactly
        // one, so repeated visibility changes never stack receivers.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(level).size());
        system.engine.onVisibilityChanged(true);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(level).size());
        RuntimeEnvironment.getApplication().sendBroadcast(level.putExtra("level", 58));
        system.run(1000);
        assertTrue(texts(system).toString(), texts(system).contains("BATTERY: 58%"));

        change(system, "showBAT", false);
        assertFalse(texts(system).toString(), texts(system).contains("BATTERY: 58%"));
    }

    @Test
    public void networkLineShowsWifiAndOperator() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        // The wifi SSID, the wifi state and the operator name are all set before start, and
        // showOperator must be on for the operator line to appear.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        prefs().edit().putBoolean("showOperator", true).commit();

        WallpaperSystem system = WallpaperSystem.start();
        // The SSID is drawn in quotes and upper-cased.
        assertTrue(texts(system).toString(), texts(system).contains("\"HOME\""));
        assertTrue(texts(system).toString(), texts(system).contains("CARRIER"));

        wifi.setWifiEnabled(false);
        // Two seconds give the engine time to redraw after wifi is turned off.
        system.run(2000);
        assertTrue(texts(system).toString(), texts(system).contains("NO WIFI"));

        change(system, "showWIFI", false);
        assertFalse(texts(system).toString(), texts(system).contains("NO WIFI"));
    }

    /** A PNG or JPEG of one colour. */
    static File image(File dir, String name, int color, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(file, bitmap);
    }

    /** Writes the bitmap as a JPEG where the name says so, else as a PNG. */
    static File write(File file, Bitmap bitmap) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension check is case-sensitive, so "blue.PNG" is written as a PNG; quality
            // 100 keeps the JPEG colours strong.
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File folder(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** The colour of the frame at a point below the texts, as its strong channels: "r", "g", "rg", "" for black. */
    static String colourAt(WallpaperSystem system, int x) {
        // y 1250 lies below every drawn text. Each channel counts as strong above 128; for
        // example, yellow at (255, 255, 0) gives "rg".
        int pixel = system.frame.getPixel(x, 1250);
        return (Color.red(pixel) > 128 ? "r" : "") + (Color.green(pixel) > 128 ? "g" : "") + (Color.blue(pixel) > 128 ? "b" : "");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundImageIsDrawnBehindTheClock() throws Exception {
        // The 100-pixel-wide image covers the centre column at x 360 but not the edge at x 5,
        // until strechBG spreads it across the width.
        File red = image(folder("bg"), "red.png", Color.RED, 100, 1280);
        prefs().edit().putString("bg", "wp*_clock_image").putString("bmpURI", red.getPath()).commit();
        WallpaperSystem system = WallpaperSystem.start();
        assertEquals("r", colourAt(system, 360));
        assertEquals("", colourAt(system, 5));

        change(system, "strechBG", true);
        assertEquals("r", colourAt(system, 5));

        // Overwrites the same file with a 2x1 image whose left half is red and right half is blue.
        Bitmap halves = Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        write(red, halves);
        change(system, "animateBG", true);
        assertEquals("r", colourAt(system, 360));
        // Moving the offset to 1 pans the background so its blue half reaches the centre, which
        // also shows the new file was loaded.
        system.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        system.run(1000);
        assertEquals("b", colourAt(system, 360));

        File text = new File(folder("bg"), "notes.txt");
        new FileOutputStream(text).close();
        // An empty file is not a decodable image, so no background is drawn and the point stays
        // black.
        change(system, "bmpURI", text.getPath());
        assertEquals("", colourAt(system, 360));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void getBitmapScalesByTheImageSize() throws Exception {
        methods m = new methods();
        File dir = folder("sizes");
        // Images wider than the 2000 target come back reduced: 3000 becomes 1500 and 4500 also
        // becomes 1500, while 1000 is left as it is.
        Bitmap full = m.getBitmap(image(dir, "full.png", Color.RED, 1000, 500).getPath(), 2000, 2000, false);
        assertEquals(1000, full.getWidth());
        Bitmap half = m.getBitmap(image(dir, "half.png", Color.RED, 3000, 100).getPath(), 2000, 2000, false);
        assertEquals(1500, half.getWidth());
        Bitmap third = m.getBitmap(image(dir, "third.png", Color.RED, 4500, 90).getPath(), 2000, 2000, false);
        assertEquals(1500, third.getWidth());

        File tall = image(dir, "tall.png", Color.RED, 800, 1600);
        // 800x1600 into 720x1280 becomes 640x1280, keeping the aspect ratio with the height
        // filling the screen.
        assertEquals(640, m.getBitmap(tall.getPath(), 720, 1280, false).getWidth());
        assertEquals(1280, m.getBitmap(tall.getPath(), 720, 1280, false).getHeight());
        // An image only slightly larger than the target, 725x1285, is kept at full size.
        assertEquals(725, m.getBitmap(image(dir, "near.png", Color.RED, 725, 1285).getPath(), 720, 1280, false).getWidth());
        // With the last argument true, even a 100x100 image comes back 720 wide.
        assertEquals(720, m.getBitmap(image(dir, "small.png", Color.RED, 100, 100).getPath(), 720, 1280, true).getWidth());
        assertNull(m.getBitmap(new File(dir, "missing.png").getPath(), 720, 1280, false));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void folderSlideshowShowsEachImageInTurn() throws Exception {
        // Folder playback requires external storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = folder("slides");
        File first = image(dir, "red.png", Color.RED, 720, 1280);
        image(dir, "green.jpg", Color.GREEN, 720, 1280);
        image(dir, "blue.PNG", Color.BLUE, 720, 1280);
        // The hidden ".yellow.png" and notes.txt must not join the slideshow: only the red, green
        // and blue images may appear.
        image(dir, ".yellow.png", Color.YELLOW, 720, 1280);
        new FileOutputStream(new File(dir, "notes.txt")).close();
        prefs().edit().putString("bg", "wp*_clock_image").putString("bmpURI", first.getPath())
                .putBoolean("playDir", true).putString("duration", "5000").commit();

        WallpaperSystem system = WallpaperSystem.start();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(colourAt(system, 360));
            system.run(5000);
        }
        // The first three frames, taken five seconds apart, must show the three images in any
        // order, and the fourth must repeat the first, so the cycle is exactly three images long.
        assertEquals(new HashSet<>(List.of("r", "g", "b")), new HashSet<>(shown.subList(0, 3)));
        assertEquals(shown.get(0), shown.get(3));

        File yellow = image(folder("one"), "yellow.png", Color.YELLOW, 720, 1280);
        // Pointing bmpURI at a file in another folder switches the slideshow to that folder's
        // single yellow image, read as "rg".
        change(system, "bmpURI", yellow.getPath());
        system.run(5000);
        assertEquals("rg", colourAt(system, 360));
    }

    @Test
    public void swipeBouncesOrSlidesTheText() throws Exception {
        // At 25 frames a second each frame takes 40 ms, which is why the bounce is stepped with
        // run(40).
        prefs().edit().putString("ani", "ani_bounce").putString("ufps", "25").commit();
        WallpaperSystem system = WallpaperSystem.start();
        // 360 is the middle of the 720-pixel width.
        assertEquals(360f, time(system).x, 0);
        system.engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
        float first = time(system).x;
        assertNotEquals(360f, first, 1);
        Canvas last = system.canvas;
        system.run(40);
        assertNotSame(last, system.canvas);
        assertNotEquals(first, time(system).x, 0.1);
        system.run(1000);
        assertEquals(360f, time(system).x, 0);
        last = system.canvas;
        system.run(40);
        // Once the bounce has settled, no frame arrives within the next 40 ms.
        assertSame(last, system.canvas);

        change(system, "ani", "ani_slide");
        system.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        // The slide places the time 144 pixels from the centre on either side: 504 at offset 1 and
        // 216 at offset 0.
        assertEquals(504f, time(system).x, 0);
        system.engine.onOffsetsChanged(0f, 0, 0.25f, 0, 0, 0);
        system.run(1000);
        assertEquals(216f, time(system).x, 0);

        change(system, "ani", "none");
        system.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
        system.run(1000);
        assertEquals(360f, time(system).x, 0);
    }

    /** Whether anything is drawn in the lower part of the screen, which the upright clock leaves empty. */
    static boolean drawsLow(WallpaperSystem system) {
        // Samples every fourth pixel from y 900 down; any pixel that is not opaque black counts as
        // drawn low.
        for (int y = 900; y < 1280; y += 4) {
            for (int x = 0; x < 720; x += 4) {
                if (system.frame.getPixel(x, y) != Color.BLACK) return true;
            }
        }
        return false;
    }

    static void roll(WallpaperSystem system, float degrees) {
        Sensor sensor = system.sensors.getSensorList(Sensor.TYPE_ORIENTATION).get(0);
        // For TYPE_ORIENTATION the third value is the roll, and one second is then run so the
        // engine redraws.
        shadowOf(system.sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, degrees}).build());
        system.run(1000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotationTurnsTheClockWithTheRoll() throws Exception {
        // a device without an orientation sensor shows the clock upright
        assertFalse(drawsLow(WallpaperSystem.start(false)));
        WallpaperSystem system = WallpaperSystem.start();
        roll(system, 60);
        // With rotation off, a 60-degree roll leaves the clock upright.
        assertFalse(drawsLow(system));
        change(system, "rotation", true);
        assertTrue(drawsLow(system));
        roll(system, -60);
        assertTrue(drawsLow(system));
        roll(system, 30);
        // A 30-degree roll, unlike ±60, leaves the clock upright again.
        assertFalse(drawsLow(system));
    }

    @Test
    public void landscapeSwapsWidthAndHeight() throws Exception {
        WallpaperSystem system = WallpaperSystem.start();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The frame is replaced before onSurfaceChanged, so later canvases draw into the landscape
        // bitmap.
        system.frame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        system.engine.onSurfaceChanged(system.holder, 0, 1280, 720);
        system.run(1000);
        // The text size matches portrait, which shows the engine swaps width and height instead of
        // sizing to the longer side.
        assertEquals(330f, time(system).paint.getTextSize(), 0);
    }

    @Test
    public void liveSettingChangeShowsOnTheNextFrame() throws Exception {
        WallpaperSystem system = WallpaperSystem.start();
        assertEquals(Color.WHITE, time(system).paint.getColor() | 0xff000000);
        change(system, "bw", "bw");
        // A committed change shows up within the next second's frames without restarting the
        // engine.
        assertEquals(Color.BLACK, time(system).paint.getColor() | 0xff000000);
    }
}
