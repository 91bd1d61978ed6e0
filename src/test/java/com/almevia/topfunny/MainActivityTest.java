/*
 * Robolectric tests drive MainActivity's home list and the screens its rows open: browsing, saving
 * and wallpaper for bundled and downloaded images, the audio player, tone defaults, and pinch
 * zoom. Each test starts from setUp, which mounts storage and builds the home. open(row) taps a
 * row and builds a second MainActivity from the intent the tap starts. The helpers then act on
 * that screen and settle the main looper before each check. Files must be written before the home
 * is paused and resumed, since the list reads the folder only in onResume.
 */
package com.almevia.topfunny;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Drives the home activity's lifecycle; tests pause and resume it to make it re-read the
     * folder.
     */
    ActivityController<MainActivity> homeController;
    MainActivity home;
    /**
     * The app's folder under external storage, where putFile writes and save is expected to write.
     */
    File dir;

    @Before
    public void setUp() {
        // Mounted before the home is built, so its first onResume reads the folder as it would on
        // a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(Environment.getExternalStorageDirectory(), Lists.DIR);
        // setup runs create, start and resume, so the list already has its rows when this returns.
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
    }

    /** Taps a row of the home list and returns the screen it starts. */
    ActivityController<MainActivity> open(int row) {
        // Reaches MainActivity's click listener, which only passes the row to open(row), so a null
        // view is enough.
        home.list.performItemClick(null, row, row);
        // The home only starts an intent; Robolectric records it instead of launching anything.
        Intent started = shadowOf(home).getNextStartedActivity();
        // Built from that intent, the new MainActivity finds the fragment extra in onCreate and
        // adds that fragment with the extras as its arguments.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, started).setup();
        // Runs posted work so the screen is settled before the test checks it.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    void tap(MainActivity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void answerYes() {
        // Confirms whatever dialog the last tap opened, then lets the confirmed action finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    File putFile(String name, byte[] bytes) throws Exception {
        // The folder may not exist yet on fresh storage, so it is created before the write.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    byte[] drawableBytes(int id) throws Exception {
        // Raw resource bytes, so a saved copy can be compared byte for byte.
        return home.getResources().openRawResource(id).readAllBytes();
    }

    int shownResource(MainActivity screen, int id) {
        // Robolectric records the resource id a drawable was made from, which shows which bundled
        // image is on screen without comparing pixels.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeListShowsImagesRowThenOneRowPerFileAndRefreshes() throws Exception {
        // An empty or missing folder leaves only the images row, because a null list() adds no
        // files.
        assertEquals(1, home.list.getCount());
        putFile("b.mp3", new byte[1]);
        putFile("a.png", new byte[1]);
        // Files written after setup appear only once onResume runs again and re-reads the folder.
        homeController.pause().resume();
        ListView list = home.list;
        assertEquals(3, list.getCount());
        assertEquals(home.getString(R.string.images), list.getItemAtPosition(0));
        // a.png comes first although it was written second, because onResume sorts the names.
        assertEquals("a.png", list.getItemAtPosition(1));
        assertEquals("b.mp3", list.getItemAtPosition(2));
    }

    @Test
    public void nextAndPreviousBrowseAndWrapAndKeepTheImageOverRestartAndRotation() {
        ActivityController<MainActivity> controller = open(0);
        MainActivity screen = controller.get();
        assertEquals(R.drawable.image001, shownResource(screen, R.id.image_disp));
        // Left from the first image wraps to the last one, image014.
        tap(screen, R.id.left_button);
        assertEquals(R.drawable.image014, shownResource(screen, R.id.image_disp));
        tap(screen, R.id.right_button);
        assertEquals(R.drawable.image001, shownResource(screen, R.id.image_disp));
        tap(screen, R.id.right_button);
        assertEquals(R.drawable.image002, shownResource(screen, R.id.image_disp));
        // Stop and restart keep the same instance, while recreate builds a new activity from saved
        // state, so the screen must be fetched again.
        controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
        assertEquals(R.drawable.image002, shownResource(screen, R.id.image_disp));
        screen = controller.recreate().get();
        assertEquals(R.drawable.image002, shownResource(screen, R.id.image_disp));
    }

    @Test
    public void saveCopiesShownImageToFolder() throws Exception {
        MainActivity screen = open(0).get();
        tap(screen, R.id.right_button);
        tap(screen, R.id.save_button);
        answerYes();
        // After one right tap the shown position is 1, so the file is named image1 and holds
        // image002's bytes.
        File saved = new File(dir, "image1.JPEG");
        assertArrayEquals(drawableBytes(R.drawable.image002), Files.readAllBytes(saved.toPath()));
        assertEquals(home.getString(R.string.saved) + "/" + Lists.DIR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutStorageWarnsAndWritesNothing() {
        MainActivity screen = open(0).get();
        // Unmounted only after the screen is open, so the check must happen when save is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tap(screen, R.id.save_button);
        assertEquals(home.getString(R.string.ext_storage_miss), ShadowToast.getTextOfLatestToast());
        // No confirm dialog appears and nothing is written.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new File(dir, "image0.JPEG").exists());
    }

    @Test
    public void bundledImageBecomesWallpaper() {
        MainActivity screen = open(0).get();
        tap(screen, R.id.right_button);
        tap(screen, R.id.set_wall);
        answerYes();
        assertTrue(WallpaperManager.getInstance(home).hasResourceWallpaper(R.drawable.image002));
        assertEquals(home.getString(R.string.wall_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedImageIsShownAndBecomesWallpaper() throws Exception {
        // image003's bytes under a png name; the decoded bitmap is 48 by 64 pixels.
        putFile("pic.png", drawableBytes(R.drawable.image003));
        homeController.pause().resume();
        MainActivity screen = open(1).get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_disp)).getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(64, shown.getHeight());
        tap(screen, R.id.set_wall);
        answerYes();
        // sameAs compares pixels, so the wallpaper must be the very image on screen.
        assertTrue(shown.sameAs(shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertEquals(home.getString(R.string.wall_set), ShadowToast.getTextOfLatestToast());
    }

    ActivityController<MainActivity> openSong() throws Exception {
        // Without a mapping the type is null, so open() would pick DwnldIVFrag; audio/mpeg makes
        // it pick DwnldPlayerFragment.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
        File song = putFile("song.mp3", new byte[1]);
        // A duration of 65000 ms with no preparation delay, so playback starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        homeController.pause().resume();
        return open(1);
    }

    @Test
    public void playerPlaysShowsTimesAndPausesAndResumesAndGoesOnAfterARestart() throws Exception {
        ActivityController<MainActivity> controller = openSong();
        MainActivity screen = controller.get();
        TextView start = screen.findViewById(R.id.start_text);
        assertEquals("song.mp3", ((TextView) screen.findViewById(R.id.aarti_title)).getText().toString());
        // 65000 ms is 65 seconds, shown as minutes and seconds without padding: 1:5.
        assertEquals("1:5", ((TextView) screen.findViewById(R.id.end_text)).getText().toString());
        assertEquals("0:0", start.getText().toString());
        // 2100 ms of clock time puts the position at 2 s.
        ShadowLooper.idleMainLooper(2100, MILLISECONDS);
        assertEquals("0:2", start.getText().toString());
        assertEquals(R.drawable.pause, shownResource(screen, R.id.play_stop));
        tap(screen, R.id.play_stop);
        assertEquals(R.drawable.play, shownResource(screen, R.id.play_stop));
        // While paused, three seconds pass and the shown time stays put.
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertEquals("0:2", start.getText().toString());
        tap(screen, R.id.play_stop);
        assertEquals(R.drawable.pause, shownResource(screen, R.id.play_stop));
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals("0:3", start.getText().toString());
        // A restart without destroy keeps playback going, so one more second gives 0:4.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals("0:4", start.getText().toString());
    }

    @Test
    public void toneChoicesSetDefaultsUntilFileIsGone() throws Exception {
        MainActivity screen = openSong().get();
        // The media content URI for the song's path; each default tone is expected to be an item
        // under it.
        String media = MediaStore.Audio.Media.getContentUriForPath(new File(dir, "song.mp3").getPath()).toString();
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        int[] toasts = {R.string.ring_set, R.string.sms_set, R.string.alarm_set};
        for (int i = 0; i < types.length; i++) {
            tap(screen, R.id.ringtone);
            // Dialog items 0, 1 and 2 match the ringtone, notification and alarm entries of both
            // arrays.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, types[i]).toString().startsWith(media + "/"));
            assertEquals(home.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        new File(dir, "song.mp3").delete();
        // Clears earlier toasts so the null check below sees only this tap.
        ShadowToast.reset();
        tap(screen, R.id.ringtone);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // With the file gone, choosing ringtone leaves the old default in place.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backFromPlayerStopsAndReleasesIt() throws Exception {
        ActivityController<MainActivity> controller = openSong();
        MainActivity screen = controller.get();
        DwnldPlayerFragment player = (DwnldPlayerFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // False while the player fragment is attached.
        assertFalse(MainActivity.stopDwnld);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Destroy detaches the fragment, which sets the flag; END state means the player was
        // released.
        controller.pause().stop().destroy();
        assertTrue(MainActivity.stopDwnld);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }

    /**
     * The image matrix's horizontal scale, which pinching changes.
     */
    float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    MotionEvent touch(long time, int action, float... xy) {
        // xy holds one x, y pair per pointer, so the pointer count is half its length.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // No meta or button state, unit precision, device 0, no edge flags, from a touchscreen.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchZoomsAndNextShowsUnzoomed() {
        MainActivity screen = open(0).get();
        ImageView image = screen.findViewById(R.id.image_disp);
        float fit = scaleOf(image);
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(touch(time, MotionEvent.ACTION_DOWN, 50, 50));
        // The second finger goes down as pointer index 1, encoded by shifting it into the action.
        image.dispatchTouchEvent(touch(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 250, 250));
        image.dispatchTouchEvent(touch(time + 10, MotionEvent.ACTION_MOVE, 30, 30, 270, 270));
        // The fingers' spread grows from 200 to 300 pixels on each axis, a factor of 1.5, so
        // asserting 1.2 leaves a margin.
        image.dispatchTouchEvent(touch(time + 20, MotionEvent.ACTION_MOVE, 0, 0, 300, 300));
        assertTrue(scaleOf(image) > fit * 1.2f);
        tap(screen, R.id.right_button);
        // Moving to the next image brings back the fit scale.
        assertEquals(fit, scaleOf(image), 0.001f);
    }
}
