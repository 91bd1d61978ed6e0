/*
 * Shows one image file from a folder on external storage and lets the user set it as wallpaper.
 * The image is picked by a file name passed in the fragment's arguments. onCreateView only
 * inflates the layout. onStart then requests a banner and an interstitial ad, wires the wallpaper
 * button, and decodes the file into the bitmap field. That bitmap is the state the methods share:
 * the button opens a yes/no dialog, and its yes choice hands the same bitmap to WallpaperManager.
 */
package com.almevia.topfunny;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class DwnldIVFrag extends Fragment {
    TouchImageView imgv;
    View rootView;
    static final String ARG_FILE_NAME = "file_name";
    String file_name;
    
    private static final int btn_left = 1;
    private static final int btn_right = 2;
    private static int btn = 0;
    
    int mCurrentPosition = -1;
    
    /**
     * Decoded in onStart and read by setWallpaper; null until onStart has run with arguments, and
     * also null when decoding fails.
     */
    Bitmap bitmap;
    
    private ImageButton save_button;
    private ImageButton set_wall;
    private ImageButton left_button;
    private ImageButton right_button;
    // interstitial ad
	private InterstitialAd interstitial;
    
    private Integer[] images_full = 
    	{R.drawable.image001,
        R.drawable.image002,
        R.drawable.image003,
        R.drawable.image004,
        R.drawable.image005,
        R.drawable.image006,
        R.drawable.image007,
        R.drawable.image008,
        R.drawable.image009,
        R.drawable.image010,
        R.drawable.image011,
        R.drawable.image012,
        R.drawable.image013,
        R.drawable.image014};
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // If the activity was recreated, restore the saved position
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_FILE_NAME);
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_d_imageview, container, false);
        return rootView;
    }
    
    /**
     * Runs each time the fragment becomes visible, so ads are requested again, a new interstitial
     * replaces the earlier one, and the file is decoded again on every start.
     */
    @Override
	public void onStart() {
    	super.onStart();
    	// add banner ad to the layout
      	AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        // Request for Ads
    	AdRequest adRequest = new AdRequest.Builder()
	        .build();
    	// Load ads into Banner Ads
        mAdView.loadAd(adRequest);
        
        // prepare the interstitial ad
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.inter_ad_unit_id));
        // Request for interstitial ad
        AdRequest adRequest_INTER = new AdRequest.Builder()
        	.build();
        // Load ads into interstitial Ads
        interstitial.loadAd(adRequest_INTER);
        // Called on every start, so the wallpaper button gets a fresh listener each time; setting
        // a listener replaces the one set before.
        initListeners(); 
        
        // During startup, check if arguments are passed to the fragment.
        // onStart is a good place to do this because the layout has already been
        // applied to the fragment.
        Bundle args = getArguments();
        // Without arguments, file_name and bitmap keep their earlier values (null on a first
        // start), and imgv is not looked up.
        if (args != null) {
            // Set the image file based on the argument passed in
            file_name = args.getString(ARG_FILE_NAME);
            //create the file path
            String file_path = Environment.getExternalStorageDirectory()+File.separator+Lists.DIR+File.separator+file_name;
            // decodeFile returns null when the file is missing or can't be decoded; the view then
            // shows no image, and setWallpaper later receives that null bitmap.
            bitmap = BitmapFactory.decodeFile(file_path);
            imgv = (TouchImageView) rootView.findViewById(R.id.image_disp);
            imgv.setImageBitmap(bitmap);
        } 
    }
    
    @Override
	public void onDetach(){
		super.onDetach();
	}
    
    private void initListeners() {
    	// Set click listener for the wallpaper button
        set_wall = (ImageButton) rootView.findViewById(R.id.set_wall);
        set_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_setwall();
            }
        });            	
    }
    
    /**
     * Only the yes choice leads on to setWallpaper; the no choice does nothing but close the
     * dialog.
     */
    public void dialog_setwall() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_setwall)
               .setPositiveButton(R.string.choice_yes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       setWallpaper();
                   }
               })
               .setNegativeButton(R.string.choice_no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                   }
               })
               .setTitle(R.string.wall);

        // Create the AlertDialog object and show it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
	
    public void setWallpaper() {
        WallpaperManager myWallpaperManager 
                = WallpaperManager.getInstance(getActivity());
        try {
            // Any exception thrown while setting the wallpaper is caught below; it is printed and
            // the user sees the error toast instead of the success toast.
            myWallpaperManager.setBitmap(bitmap);
            Toast.makeText(getActivity(), getActivity().getString(R.string.wall_set), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
        	e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.err_wall_set), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Returns true only when the state is MEDIA_MOUNTED. Read-only storage and every other state
     * show the same toast and return false.
     */
    public boolean ExtMemAvailable() {
		boolean avail = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			avail = true;
		}else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())){
			Toast.makeText(getActivity(), R.string.ext_storage_miss, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), R.string.ext_storage_miss, Toast.LENGTH_SHORT).show();
		}
		return avail;
	}
}
