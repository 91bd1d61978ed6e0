package com.almevia.topfunny;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher. Its home screen lists the bundled images and the files in the app's folder; each
 * row starts another MainActivity that shows the row's screen, so Back returns to the list.
 */
public class MainActivity extends FragmentActivity {
    // set by DwnldPlayerFragment: false while a player is attached, true once it detaches
    static boolean stopDwnld = false;

    /**
     * Extra naming the fragment class to show. A MainActivity started without it is the home list.
     */
    static final String EXTRA_FRAGMENT = "fragment";

    ListView list;
    List<String> files = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragment = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (fragment != null) {
            // a screen: the fragment named in the extras, with the extras as its arguments
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, Fragment.instantiate(this, fragment, getIntent().getExtras()))
                        .commit();
            }
            return;
        }
        list = new ListView(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
                open(row);
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the home instance has a list. Screens have nothing to refresh.
        if (list == null) {
            return;
        }
        // read the folder anew, so a file saved meanwhile shows
        files.clear();
        // list() gives null when the folder is missing or unreadable; the list then holds just the
        // images row. Sorting keeps rows in case-sensitive name order.
        String[] names = new File(Environment.getExternalStorageDirectory(), Lists.DIR).list();
        if (names != null) {
            Arrays.sort(names);
            files.addAll(Arrays.asList(names));
        }
        List<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.images));
        rows.addAll(files);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    void open(int row) {
        Intent intent = new Intent(this, MainActivity.class);
        // Row 0 is the images row, so file rows are shifted by one: row 1 is files[0].
        if (row == 0) {
            intent.putExtra(EXTRA_FRAGMENT, ImageViewFragment.class.getName());
            intent.putExtra(ImageViewFragment.ARG_POSITION, 0);
        } else {
            String name = files.get(row - 1);
            // For a name with no dot, lastIndexOf gives -1 and the whole name is looked up. Any
            // name that maps to no type opens as an image.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase());
            boolean audio = type != null && type.startsWith("audio/");
            intent.putExtra(EXTRA_FRAGMENT, (audio ? DwnldPlayerFragment.class : DwnldIVFrag.class).getName());
            intent.putExtra(DwnldIVFrag.ARG_FILE_NAME, name);
        }
        startActivity(intent);
    }
}
