/*
 * Drives the settings activity under Robolectric by clicking preferences, dialog items and buttons
 * as a user would. It then checks what lands in the shared preferences the wallpaper reads, which
 * intents are started, and what the about, thanks and downloads screens show. The helpers build on
 * one another: choose calls click, and typeOwnPosition calls choose and press. Each helper ends
 * with settle(), so the next step finds the dialog it opened attached and clickable. JUnit makes a
 * new instance per test, so each test gets a fresh activity from the field initializer, while
 * prefs() and time() come from WallpaperTest.
 */
package com.pritator.lockWatch;

import static com.pritator.lockWatch.WallpaperTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings, about and downloads screens, as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The first test requires a preference for every one of these keys; WallpaperTest also writes
     * many of them directly, which ties the two screens together.
     */
    static final String[] KEYS = {"ufps", "fitS", "bg", "playDir", "duration", "ani", "timerPos", "inYear", "strechBG",
        "showOutline", "animateBG", "tTime", "talpha", "bw", "showCW", "rotation", "showOperator", "showWIFI", "showBAT"};

    /**
     * setup() carries the activity through its start-up lifecycle, so the preference screen exists
     * before any test clicks on it.
     */
    final settings activity = Robolectric.buildActivity(settings.class).setup().get();

    /** Lets the main looper run long enough for a dialog to attach to its window and take clicks. */
    static void settle() {
        // Advances the paused main looper by 100 ms and runs whatever comes due, such as the
        // posted work that shows a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Clicks the preference with this key on the settings screen, as a finger would. */
    void click(String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // Each position is matched by key, and there is no break, so a key listed twice is clicked
        // twice and an unknown key clicks nothing.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getPreference(i).getKey().equals(key)) {
                // Only the position argument matters here; the view and parent are passed as null.
                screen.onItemClick(null, null, i, 0);
            }
        }
        settle();
    }

    /** Picks an entry of a list preference's dialog by its value. */
    void choose(String key, String value) {
        click(key);
        ListPreference list = (ListPreference) activity.findPreference(key);
        // The entry is picked by its index, which findIndexOfValue looks up from the value string
        // in the list's entry values.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(list.findIndexOfValue(value));
        settle();
    }

    /** Presses a button of the dialog on top. */
    void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    @Test
    public void choiceStoresIntoTheSettingsTheWallpaperReads() throws Exception {
        for (String key : KEYS) {
            // Passing the key as the message makes a failure name the missing preference.
            assertNotNull(key, activity.findPreference(key));
        }
        // The wallpaper is started before the choice is made, so the engine must pick up the
        // change while it is running.
        WallpaperSystem system = WallpaperSystem.start();
        choose("bw", "bw");
        assertEquals("bw", prefs().getString("bw", null));
        system.run(1000);
        // ORing in a full alpha byte compares only RGB, because the alpha comes from a separate
        // setting; for example, black at alpha 100 is 0x64000000, which becomes 0xff000000, or
        // Color.BLACK.
        assertEquals(Color.BLACK, WallpaperTest.time(system).paint.getColor() | 0xff000000);
    }

    @Test
    public void imageBackgroundStoresThePickedFilePath() {
        // Registers MediaStoreProvider under the media authority, so the insert and the activity's
        // later lookup both reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/beach.jpg");
        // The provider numbers its rows from 1, so this Uri ends in /1, and a query on it returns
        // the beach.jpg path.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        choose("bg", "wp*_clock_image");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The choice is stored as soon as it is picked, before any picker result arrives.
        assertEquals("wp*_clock_image", prefs().getString("bg", null));

        // A cancelled pick must leave bmpURI unset.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(prefs().getString("bmpURI", null));
        // An OK result carries the item Uri, and the activity stores the file path it reads from
        // that item.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/DCIM/beach.jpg", prefs().getString("bmpURI", null));

        // an item that gives no cursor or no row leaves the last image; one with no DATA column stores null
        for (String item : new String[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/99", "content://nobody/1"}) {
            // The provider holds only item 1, so /99 gives a cursor with no row.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(item)));
            assertEquals(item, "/sdcard/DCIM/beach.jpg", prefs().getString("bmpURI", null));
        }
        Uri noPath = Uri.parse("content://documents/1");
        // This cursor claims a first row, but getColumnIndex returns -1 for every column.
        shadowOf(activity.getContentResolver()).setCursor(noPath, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return -1; }
            public void close() {}
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(noPath));
        assertNull(prefs().getString("bmpURI", null));
    }

    @Test
    public void downloadChoiceOpensTheWebPageAndIsNotStored() {
        choose("bg", "wp*_clock_download");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());
        // The fallback "solid" means the test passes if bg is unset or solid, but fails if the
        // download value was stored.
        assertEquals("solid", prefs().getString("bg", "solid"));
    }

    /** Picks "own" as the time position, types into the number dialog and presses a button; returns what it showed. */
    String typeOwnPosition(String text, int button) {
        choose("timerPos", "own");
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Reads the pre-filled text before overwriting it, so the test can check what the dialog
        // offers.
        String shown = input.getText().toString();
        input.setText(text);
        press(button);
        return shown;
    }

    @Test
    public void ownPositionStoresTheTypedNumber() {
        assertEquals("", typeOwnPosition("150", DialogInterface.BUTTON_POSITIVE));
        assertEquals("150", prefs().getString("timerPos", null));
        // The reopened dialog shows the stored "150" as "150.0", and Cancel leaves the stored
        // value unchanged.
        assertEquals("150.0", typeOwnPosition("90", DialogInterface.BUTTON_NEGATIVE));
        assertEquals("150", prefs().getString("timerPos", null));
        // Confirming an empty field stores an empty string rather than keeping 150.
        typeOwnPosition("", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs().getString("timerPos", null));
    }

    @Test
    public void aboutShowsItsTextsAndOpensTheSite() {
        click("about");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup about = (ViewGroup) shadowOf(dialog).getView();
        // The about layout's fourth child, at index 3, is the text view holding R.string.aboutBox.
        assertEquals(activity.getString(R.string.aboutBox), ((TextView) about.getChildAt(3)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        click("about");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button only dismisses the dialog; no activity is expected to start.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thanksMessageOpensTheSite() {
        // simpleMessage is called directly, because no click path to it is exercised here.
        activity.simpleMessage();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http", site.getData().getScheme());
    }

    @Test
    public void downloadsShowsItsLayout() {
        downloads screen = Robolectric.buildActivity(downloads.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The content frame's first child is the text view showing R.string.wwwDescr.
        assertEquals(screen.getString(R.string.wwwDescr), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
