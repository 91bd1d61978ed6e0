package com.almevia.topfunny;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric, with external storage mounted as on a phone, and prints
 * the rows of the home screen. Run by the README's start command; not a test of a job.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Storage is mounted so the folder is read as on a phone. The output is the images row,
        // then one line per file in the folder, sorted by name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView list = Robolectric.setupActivity(MainActivity.class).list;
        for (int row = 0; row < list.getCount(); row++) {
            System.out.println(list.getItemAtPosition(row));
        }
    }
}
