package com.almevia.topfunny;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Plays one audio file from the app's folder on external storage and can register it as the phone
 * ringtone, the SMS tone or the alarm tone. It also shows elapsed and total time on a seek bar.
 */
public class DwnldPlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener {
    
	View rootView;
	
	static final String ARG_FILE_NAME = "file_name";
    
	String file_name;
	
    int mCurrentPosition = -1;
    
    //download button state
    public static boolean dwnld_btn_state = false;
	
	//for downloading
	private ProgressDialog pDialog;
	private ProgressBar mProgress;
	TextView tv_buffering;
	
	private static final int progress_save = 1;
	
	// interstitial ad
	private InterstitialAd interstitial;
	
	//declaring buttons and progress bar
	private ImageButton play_stop;
	private ImageButton download;
	private ImageButton ringtone;
	private TextView start_tv;
	private TextView end_tv;
	private SeekBar seekbar;
	
	
	//player initialized indicator
	public static boolean player_init = false;
	//media player
    MediaPlayer mediaPlayer = null;
    
    private double startTime = 0;
    private double finalTime = 0;
    
    private Handler myHandler = new Handler();
    
    private static final String ACTION_PLAY = "com.example.action.PLAY";
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {   
    	super.onCreate(savedInstanceState);
    	
    	// stopDwnld is set to false on create and to true in onDetach. This is a static flag
    	// shared with MainActivity.
    	MainActivity.stopDwnld = false;
        // reset download button state
        dwnld_btn_state = false;
        
        // set variable for player initialization
        player_init = false;
        
        // build the media player
        mediaPlayer = new MediaPlayer();
        
        // Check if arguments are passed to the fragment.
        Bundle args = getArguments();
        if (args != null) {
            // Set the audio file based on the argument passed in
            file_name = args.getString(ARG_FILE_NAME);
        } 
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dwnld_player_fragment, container, false);
        
        // set image to display
     	ImageView title_imgv = (ImageView)rootView.findViewById(R.id.image_disp);
        title_imgv.setImageResource(R.drawable.title_512);
        
        // set title to display
        TextView tv = (TextView) rootView.findViewById(R.id.aarti_title);
        tv.setText(file_name);
        
        // get a handle for the seekbar
        seekbar = (SeekBar) rootView.findViewById(R.id.seekBar);
        // get a handle for the start and end text view for time
        start_tv = (TextView) rootView.findViewById(R.id.start_text);
        end_tv = (TextView) rootView.findViewById(R.id.end_text);
        
        initListeners();
        return rootView;
    }
	
    @Override
	public void onStart() {
    	super.onStart();
    	// playAudio must run before the duration is read. It prepares the player on the first start
    	// only; a later start (the user comes back) goes on with the prepared player. If prepare
    	// failed, getDuration is read from an unprepared player, and the times and seek bar max
    	// reflect that.
    	if(!player_init) {
    		playAudio();
    	}
    	// set image for play_stop button
    	play_stop.setImageResource(R.drawable.pause);
    	// Durations and positions are in milliseconds. The seek bar range is therefore 0 to
    	// duration in ms.
    	finalTime = mediaPlayer.getDuration();
    	startTime = mediaPlayer.getCurrentPosition();
    	start_tv.setText(time_format(startTime));
    	end_tv.setText(time_format(finalTime));
    	
        seekbar.setMax((int) finalTime);
        seekbar.setProgress((int) startTime);
	   
	    // Starts the 100 ms refresh loop. Each onStart posts another copy of the runnable, and
	    // nothing removes it in this class.
	    myHandler.postDelayed(UpdateSongTime,100);
    	
    	
    	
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
    }
    
    @Override
	public void onDetach(){
		super.onDetach();
		// mediaPlayer is never set to null in this class, so this branch always runs. stop() is
		// only valid on a prepared player.
		if(mediaPlayer!=null) {
			if(player_init) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		}
		// The interstitial is created in onStart, so a detach before the first onStart would hit a
		// null here.
		MainActivity.stopDwnld = true;
		
		// Show ad when view is detached
		if(interstitial.isLoaded()) {
			interstitial.show();
		}
	}
    
    public void initListeners() {
	   // play and stop audio
	   play_stop = (ImageButton) rootView.findViewById(R.id.play_stop);
	   play_stop.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   handle_play_stop();
		   }
	   });
	   ringtone = (ImageButton) rootView.findViewById(R.id.ringtone);
	   ringtone.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   tone_dialog();
		   }
	   });
	   
	   // When playback completes, only the button icon is reset. handle_play_stop then restarts
	   // playback from the start via start().
	   mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		   @Override
		   public void onCompletion(MediaPlayer mp){
			   play_stop.setImageResource(R.drawable.play);
		   }
	   });
    }
    
    public void handle_play_stop() {
    	// start() is only valid on a prepared player, so nothing happens when prepare failed.
    	if(mediaPlayer.isPlaying()){
			mediaPlayer.pause();
			//set the image for play_stop button
			play_stop.setImageResource(R.drawable.play);
		} else if(player_init) {
			mediaPlayer.start();
			//set the image for play_stop button
			play_stop.setImageResource(R.drawable.pause);
		}
    }
    
    public void playAudio() {
    	try {
    		// This is the same path that file_exists and the set_* methods build. All three must
    		// stay in step.
    		String filePath = Environment.getExternalStorageDirectory()+File.separator+Lists.DIR+File.separator+file_name;
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			player_init = true;
		} catch (IOException e) {
			Log.e(Lists.DIR, "Error playing media");
			Toast.makeText(getActivity(), getActivity().getString(R.string.err_play), Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Formats milliseconds as minutes:seconds with no zero padding. For example, 65000 ms gives 65
     * s, shown as "1:5".
     */
    public String time_format(double in_time) {
    	String out_time = String.format("%d:%d", 
    			TimeUnit.MILLISECONDS.toSeconds((long) in_time) / 60,
    			TimeUnit.MILLISECONDS.toSeconds((long) in_time) - TimeUnit.MILLISECONDS.toSeconds((long)
    			in_time) / 60 * 60
    			);
    	return out_time;
    }
    
    public void tone_dialog() {
     	// The index of each option must match the case numbers in the switch below.
     	CharSequence options[] = new CharSequence[] {"Phone Ringtone", "SMS tone", "Default Alarm Tone"};
     	
     	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
     	builder.setTitle("Set As");
     	builder.setItems(options, new DialogInterface.OnClickListener() {
     	    public void onClick(DialogInterface dialog, int which) {
     	        // Each choice re-checks that the file exists, because the file may have been
     	        // removed since playback began.
     	        switch(which){
     	        case 0:
     	        	//set for phone ringtone
     	            //checking file availability at the time of saving
				        if(file_exists()) {
				        	set_ringtone();
				        }
     	            break;
     	        case 1:
     	        	//set for sms ringtone
     	            //checking file availability at the time of saving
				        if(file_exists()) {
				        	set_smstone();
				        }
     	            break;
     	        case 2:
     	        	//set for alarm tone
     	            //checking file availability at the time of saving
				        if(file_exists()) {
				        	set_alarmtone();
				        }
     	            break;
     	        }
     	    }
     	});
     	builder.show();
     }
     
     /**
      * Registers the file in MediaStore flagged only as a ringtone, then makes it the default
      * ringtone.
      */
     public void set_ringtone(){
		//building the path spec for the file
		String path = Environment.getExternalStorageDirectory()+File.separator+Lists.DIR;
		File audioFile = new File(path, file_name);

		// the system should be able to find the file path and file
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file_name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.ARTIST, "topdance");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		try {		
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
			//delete the saved entry to prevent errors
			getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {audioFile.getAbsolutePath()});
			// insert can return null. The default is then left as it is, and the error toast shows.
			Uri newUri = getActivity().getContentResolver().insert(uri, values);
			if(newUri == null) throw new IOException("MediaStore insert failed");

			RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(getActivity(), getActivity().getString(R.string.ring_set), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("saving.error", e.toString());
			Toast.makeText(getActivity(), getActivity().getString(R.string.err_tone_set), Toast.LENGTH_SHORT).show();
		}
     }
     
     /**
      * Same steps as set_ringtone, but the file is flagged as a notification and becomes the
      * default notification sound.
      */
     public void set_smstone() {     	
      	//building the path spec for the file
 		String path = Environment.getExternalStorageDirectory()+File.separator+Lists.DIR;
 		File audioFile = new File(path, file_name);

 		// the system should be able to find the file path and file
 		ContentValues values = new ContentValues();
 		values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
 		values.put(MediaStore.MediaColumns.TITLE, file_name);
 		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
 		values.put(MediaStore.Audio.Media.ARTIST, "topdance");
 		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
 		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
 		values.put(MediaStore.Audio.Media.IS_ALARM, false);
 		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
 		try {		
 			Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
 			//delete the saved entry to prevent errors
 			getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {audioFile.getAbsolutePath()});
 			Uri newUri = getActivity().getContentResolver().insert(uri, values);
 			if(newUri == null) throw new IOException("MediaStore insert failed");

 			RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION, newUri);
 			Toast.makeText(getActivity(), getActivity().getString(R.string.sms_set), Toast.LENGTH_SHORT).show();
 		} catch (Exception e) {
 			Log.e("saving.error", e.toString());
 			Toast.makeText(getActivity(), getActivity().getString(R.string.err_tone_set), Toast.LENGTH_SHORT).show();
 		}
     }
     
     /**
      * Same steps as set_ringtone, but the file is flagged as an alarm and becomes the default
      * alarm tone.
      */
     public void set_alarmtone() {    	
       	//building the path spec for the file
 		String path = Environment.getExternalStorageDirectory()+File.separator+Lists.DIR;
 		File audioFile = new File(path, file_name);

 		// the system should be able to find the file path and file
 		ContentValues values = new ContentValues();
 		values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
 		values.put(MediaStore.MediaColumns.TITLE, file_name);
 		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
 		values.put(MediaStore.Audio.Media.ARTIST, "topdance");
 		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
 		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
 		values.put(MediaStore.Audio.Media.IS_ALARM, true);
 		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
 		try {		
 			Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
 			//delete the saved entry to prevent errors
 			getActivity().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] {audioFile.getAbsolutePath()});
 			Uri newUri = getActivity().getContentResolver().insert(uri, values);
 			if(newUri == null) throw new IOException("MediaStore insert failed");

 			RingtoneManager.setActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_ALARM, newUri);
 			Toast.makeText(getActivity(), getActivity().getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
 		} catch (Exception e) {
 			Log.e("saving.error", e.toString());
 			Toast.makeText(getActivity(), getActivity().getString(R.string.err_tone_set), Toast.LENGTH_SHORT).show();
 		}
       }
    
    // updates the elapsed time and seek bar every 100 ms
    private Runnable UpdateSongTime = new Runnable() {
       	// Reschedules itself every 100 ms. After the player is released, getCurrentPosition
       	// throws, and the empty catch ends the loop because the repost is skipped.
       	public void run() {
       	   try {
       	       startTime = mediaPlayer.getCurrentPosition();
       	       start_tv.setText(time_format(startTime));
       	       seekbar.setProgress((int) startTime);
       	       myHandler.postDelayed(this, 100);
       	   } catch (Exception e) {
       		   
       	   }
       	}
       };
    
    
    
	@Override
	public void onPrepared(MediaPlayer player) {
	}
	
    /**
     * Returns true if any network reports CONNECTED, and false when the service or its list is
     * null.
     */
    public boolean connAvailable() {
		ConnectivityManager conMgr =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null){
			NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
			if (netInfo != null){
				for (int i = 0; i < netInfo.length; i++)
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
			}
		}
		return false;
	}
    public boolean file_exists() {
		boolean isAvailable = false;
		//create the file path
		String file_path = Environment.getExternalStorageDirectory()+File.separator+Lists.DIR+File.separator+file_name;
		//create the new file
		File file = new File(file_path);
	        if(file.exists()) {
	        	isAvailable = true;
	        }      	
		return isAvailable;
	}
}
