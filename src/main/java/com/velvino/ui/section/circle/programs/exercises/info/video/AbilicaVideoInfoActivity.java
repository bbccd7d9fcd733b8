/*
 * Plays one ParseFile video full screen. startActivity stores the file in a static field and
 * launches the activity, and onCreate reads it back, asks getVideoPath for a source and starts the
 * VideoView. getVideoPath prefers a copy in the external cache directory and writes one when the
 * file's data is already available. Otherwise it falls back to the file's URL, so playback works
 * both from the cache and by streaming.
 */
package com.velvino.ui.section.circle.programs.exercises.info.video;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.velvino.R;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AbilicaVideoInfoActivity extends Activity {

	private static String TAG = "AbilicaVideoInfoActivity";
	
	private View.OnClickListener onBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AbilicaVideoInfoActivity.this.finish();
        }
    };
	
    /**
     * Shared by the static launcher and the new instance; each startActivity call replaces it, so
     * only the latest video is remembered.
     */
    private static ParseFile videoFile;
	
    /**
     * The video must be non-null, since its name is logged before the intent is sent.
     */
    public static void startActivity(Activity parentActivity, ParseFile video) {
    	videoFile = video;
    	Log.e("video", videoFile.getName());
    	
    	Intent intent = new Intent(parentActivity, AbilicaVideoInfoActivity.class);
    	parentActivity.startActivity(intent);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt after the process was ended, the screen has lost its video and closes.
		if (videoFile == null) {
			finish();
			return;
		}
		setContentView(R.layout.full_screen_video_view);

        ImageButton backButton = (ImageButton) findViewById(R.id.image_back_button);
        backButton.setOnClickListener(onBack);

        final VideoView videoView = (VideoView)findViewById(R.id.video_view);

        String inputPath = "";
        
        if(videoFile.isDataAvailable())
        {
        	
        }
        
        // The result is either a cached file's absolute path or the file's URL; both are parsed as
        // a URI below.
        if(videoFile != null)
        	inputPath = getVideoPath(videoFile);
        
        Log.i(TAG, "Path: " + inputPath);

        if(inputPath != "")
        {
		    Uri src=Uri.parse(inputPath);
		    
		    videoView.setVideoURI(src);
		    videoView.postInvalidate();
        }
        else
        {
        	Uri src=Uri.parse(videoFile.getUrl());
        	
        	videoView.setVideoURI(src);
        	videoView.postInvalidate();
        }
        // VideoView accepts start before the source is prepared and begins playback once it is
        // ready.
        videoView.start();
	}
	private void saveFile(String fileName, byte[] data) 
	{
		Log.e(TAG, "file: " + fileName + " size: " + data.length);
		
		File file = new File(getExternalCacheDir(), fileName);
		
		if(getExternalCacheDir().exists())
			Log.e(TAG, "Directory finnes");
		else
		{
			Log.e(TAG, "Directory finnes ikke");
			getExternalCacheDir().mkdir();
		}
		
		try 
		{
			FileOutputStream outputSteam = openFileOutput(file.getName(), MODE_PRIVATE);
			outputSteam.write(data);
			outputSteam.close();
		}
		catch(IOException ex) 
		{
			Log.e(TAG, "Error: " + ex.getLocalizedMessage());
		}
	}
	/**
	 * The cache file is named after the ParseFile's name, so two videos with the same name share
	 * one cached copy.
	 */
	private String getVideoPath(ParseFile video)
	{
		String fileName = video.getName();
		Log.i(TAG, "Get file: " + fileName + " size: ");
		
		File file = new File (getExternalCacheDir(), fileName);
		
		// The cache directory is created if missing so the file can be written below.
		if(getExternalCacheDir().exists())
			Log.i(TAG, "Directory finnes");
		else
		{
			Log.i(TAG, "dritt");
			getExternalCacheDir().mkdir();
		}
		
		// An existing file is returned without checking its size; a failed write deletes its file.
		if (file.exists())
		{
			Log.i(TAG, "file.exists");
			return file.getAbsolutePath();
		}
		else if(video.isDataAvailable())
		{
			Log.i(TAG, "dataIsAvailible");
			try
			{
				Log.i(TAG, "Outputstream");
				// Creates or truncates the cache file; the finally closes it even when the write
				// throws, so the catches below can delete it.
				FileOutputStream outPutStream = new FileOutputStream(file);
				try {
					outPutStream.write(video.getData());
				} finally {
					outPutStream.close();
				}
				
				// A successful write is confirmed by the file's presence before its path is
				// returned.
				if(file.exists())
				{
					Log.i(TAG, "file.exists");
					return file.getAbsolutePath();
				}
				else
				{
					Log.i(TAG, "file does not exist");
					return video.getUrl();
				}			
			}
			catch(FileNotFoundException e)
			{Log.e(TAG, "File not found" + e );}
			catch (IOException ex)
			{
				Log.e(TAG, "Error IO: " + ex.getLocalizedMessage());
				file.delete();
			}
			catch (ParseException ex) 
			{
				Log.e(TAG, "Error Parse: " + ex.getLocalizedMessage());
				file.delete();
			}	
			// Reached only after one of the catches, so any write failure falls back to streaming;
			// the partial file is gone, so it is not taken for a cached copy later.
			return video.getUrl();
		}
		else
		{
			// The data has not been loaded, so nothing is cached and the video streams from its
			// URL.
			Log.e(TAG, "Error File is not offline: ");
			return video.getUrl();
		}
	}
}
