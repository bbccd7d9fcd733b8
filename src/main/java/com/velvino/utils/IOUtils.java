/*
 * Copies streams, writes an asset to a file, and lists file names from assets or a directory.
 * saveAsset2File opens both streams and passes them to copyStream, which closes them.
 * getFileListFromSD returns sorted names, while getFileListFromAssets keeps the AssetManager's
 * order.
 */
package com.velvino.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IOUtils {

	private final static float SMOOTHING_FACTOR = 0.005f;
	private static String TAG = "IOUtils";
	
	public static void saveAsset2File(Context context, String assetName, File file) throws IOException {
		InputStream is = context.getAssets().open(assetName);
		copyStream(new FileOutputStream(file), is);
	}

	/**
	 * Both streams are closed in finally and close errors are swallowed, so an exception from the
	 * copy itself still propagates. The loop ends when read returns 0 or less.
	 */
	public static void copyStream(OutputStream os, InputStream is) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
			}
		} finally {
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
	}
	
		public static List<String> getFileListFromAssets( Context context, String pName ) 
	    	throws IOException {
			
		    AssetManager assetManager = context.getAssets();

		    String[] fileNames = assetManager.list( pName );
		    
		    // Arrays.asList gives a fixed-size list backed by the array, so add and remove throw
		    // UnsupportedOperationException.
		    List<String> result = Arrays.asList(fileNames);
		    
		    return result;
	    } 
		
		  public static List<String> getFileListFromSD( String pPath ){
			  
			  	
				Log.e("get File list",pPath);
			  	Log.e("geyFile",pPath);
				List<String> result = new ArrayList<String>();
				
				File directory = new File(pPath);
				
				Log.e("directory",""+directory);
				
		        // Lists direct children only, directories included; the result holds names, not
		        // full paths.
		        File[] files = directory.listFiles();

		        //files is null if the path does not exist or is not a directory
		        if (files != null)
		        {
		            for (int i = 0; i < files.length; i++)
		            {
		            	Log.e("funnet",files[i].getName());
		            	result.add(files[i].getName());
		            }
		        }
		        
		        // Sorts in natural String order, which is case-sensitive, so "B" comes before "a".
		        Collections.sort(result);
		        
		        Log.e("list",""+result);
		        
		        return result;
		    }


		
		
	
		  public static List<String> getFileListFromSDWC( String pPath, Context context )
		    	throws IOException {

		  	Log.e(TAG,pPath);

		    return null;
	    }
		
		
}
