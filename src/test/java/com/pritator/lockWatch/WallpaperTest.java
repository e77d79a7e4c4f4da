package com.pritator.lockWatch;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The wallpaper's jobs, through the engine that lockWatch creates, started by the stand-in system. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(lockWatch.SHARED_PREFS_NAME, 0);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The texts of the last frame, in the order drawn (the default graphics mode records them). */
    static List<String> texts(WallpaperSystem system) {
        ShadowLegacyCanvas canvas = Shadow.extract(system.canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void drawsTodaysTimeAndDate() throws Exception {
        prefs().edit().putString("tTime", "24").commit();
        String before = now("HH:mm");
        List<String> texts = texts(WallpaperSystem.start());
        assertTrue(texts.toString(), texts.contains(before) || texts.contains(now("HH:mm")));
        assertTrue(texts.toString(), texts.contains(now("EEEE").toUpperCase()));
        assertTrue(texts.toString(), texts.contains(now("MMMM").toUpperCase()));
        assertTrue(texts.toString(), texts.contains(now("yyyy")));
    }
}
