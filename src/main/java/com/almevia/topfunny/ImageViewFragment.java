package com.almevia.topfunny;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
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
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Browses the bundled images_full drawables by index, with buttons to go to the next or previous
 * image, save the image to external storage, or set it as the wallpaper.
 */
public class ImageViewFragment extends Fragment {
    TouchImageView imgv;
    View rootView;
    static final String ARG_POSITION = "position";
    int position;
    
    private static final int btn_left = 1;
    private static final int btn_right = 2;
    private static int btn = 0;
    
    int mCurrentPosition = -1;
    
    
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
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_imageview, container, false);
        
        return rootView;
    }
    
    @Override
	public void onStart() {
    	super.onStart();
    	// add banner ad to fragment_imageview.xml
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
        initListeners(); 
        
        // During startup, check if arguments are passed to the fragment.
        // onStart is a good place to do this because the layout has already been
        // applied to the fragment.
        Bundle args = getArguments();
        if (args != null) {
            // Set the image based on the argument passed in, unless a position was kept in
            // onSaveInstanceState (the user paged, then left and came back or rotated the device)
            position = mCurrentPosition != -1 ? mCurrentPosition : args.getInt(ARG_POSITION);
            imgv = (TouchImageView) rootView.findViewById(R.id.image_disp);
            // position comes from the arguments unchecked. It must be within 0 to 13, or the array
            // access throws.
            imgv.setImageResource(images_full[position]);
        } 
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep the image shown, for the next onStart and for a recreated fragment
        mCurrentPosition = position;
        outState.putInt(ARG_POSITION, position);
    }
    
    @Override
	public void onDetach(){
		super.onDetach();
		// Show ad when view is detached
		if(interstitial.isLoaded()) {
			interstitial.show();
		}
	}
    
    
    
    
    private void initListeners() {
    	// Set click listener for next button
        right_button = (ImageButton) rootView.findViewById(R.id.right_button);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//unzoom
                right_btn_click();
            }
        });
        // Set click listener for previous button
        left_button = (ImageButton) rootView.findViewById(R.id.left_button);
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//unzoom
                left_btn_click();
            }
        });
        
        // Set click listener for Save button
        save_button = (ImageButton) rootView.findViewById(R.id.save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ExtMemAvailable()) {
                	dialog_copyImage();
                }
            }
        });
        
        // Set click listener for the wallpaper button
        set_wall = (ImageButton) rootView.findViewById(R.id.set_wall);
        set_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_setwall();
            }
        });            	
    	
    }
    
    public void right_btn_click() {        	
        // Wraps from the last image back to the first. For example, with 14 images, index 13
        // becomes 0.
        if (position + 1 == images_full.length) {
            position = 0;
        } else {
            position = position + 1;
        }
        // Zoom is reset before the image changes, so the new image does not open at the old
        // image's scale.
        imgv.resetZoom();
        imgv.setImageResource(images_full[position]);
    }
    public void left_btn_click() {        	
        // Wraps from the first image to the last, so index 0 becomes 13.
        if (position == 0) {
            position =  images_full.length - 1;
        } else {
            position = position - 1;
        }
        imgv.resetZoom();
        imgv.setImageResource(images_full[position]);
    }
    
	public void dialog_copyImage() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage(R.string.dialog_save_image)
	           .setPositiveButton(R.string.choice_yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   copyImageToSD();
	               }
	           })
	           .setNegativeButton(R.string.choice_no, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   // User cancelled the dialog
	               }
	           })
	           .setTitle(R.string.save);
	
	    // Create the AlertDialog object and show it
	    AlertDialog alertDialog = builder.create();
	    alertDialog.show();
	}
	
	private void copyImageToSD(){

        //  copy the file to the memory card
        try{
            //build the storage path
            String StorageDirectory = Environment.getExternalStorageDirectory().toString() + File.separator + Lists.DIR;
            // mkdirs is a no-op when the folder exists, and its result is not checked. A failure
            // shows up as an exception from FileOutputStream.
            File file = new File(StorageDirectory);
            //create the directories which don't exist yet
            file.mkdirs();

            //create a stream to write the file to
            FileOutputStream outStream = new FileOutputStream(file.getPath()+File.separator+"image"+position+".JPEG");
            //open a stream from the image, once the file to write is open
            InputStream in = getResources().openRawResource (images_full[position]);

            //write the file
            byte[] buff = new byte[1024];
            int read;
            try {
                // read returns -1 at end of stream. The > 0 test also stops on 0.
                while((read = in.read(buff)) > 0){
                    outStream.write(buff, 0, read);
                } // end while
            }
            finally{
                //close both streams
                in.close();
                // If in.close throws, outStream is never closed.
                outStream.close();
            } // end try
            // The success toast shows only when the copy and both closes went through.
            Toast.makeText(
                    getActivity(), getActivity().getString(R.string.saved)+File.separator+Lists.DIR, Toast.LENGTH_SHORT
            ).show();
        }
        catch (Exception e) {
        	e.printStackTrace();
            Toast.makeText(
                    getActivity(), getActivity().getString(R.string.err_saved), Toast.LENGTH_SHORT
            ).show();
        }        
    }
	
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
            // setResource takes the raw drawable resource directly, so no Bitmap is held in this
            // fragment.
            myWallpaperManager.setResource(images_full[position]);
            Toast.makeText(getActivity(), getActivity().getString(R.string.wall_set), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
        	e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.err_wall_set), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Returns true only when storage is mounted read-write. Read-only and all other states show
     * the same toast and return false.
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
