/*
 * Reads a file or stream fully into a UTF-8 string and builds paths under external storage from
 * the package name. externalFileToString opens a FileInputStream and hands it to
 * inputStreamToString, which closes it. getExternalPathList lists the entries of the
 * getExternalPath directory with pName appended.
 */
package com.velvino.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class ExternalReaderUtil {
	public static String externalFileToString( Context cntx, String path ) throws IOException {
		InputStream is = new FileInputStream( path );
		String s = inputStreamToString( is );
		return s;
	}

	public static String inputStreamToString( InputStream is ) throws IOException {
		// A null stream gives an empty string.
		String s = "";
		if ( is != null ) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			// Reads 1024 chars at a time. The finally block closes the stream even if reading or
			// decoding throws.
			try {
				Reader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			s = writer.toString();
		}
		return s;
	}
	
	
	public static String getExternalPath( Context pContext ){
		String pn = pContext.getPackageName();
	    
		File baseDir = null;
	
		if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	    {
	        baseDir = android.os.Environment.getExternalStorageDirectory();
	    }
	    // The result has the form <storage>/Android/data/<package>/.files.
	    return baseDir.getAbsoluteFile()+"/Android/data/"+pn+"/.files";
	    
	}

	public static String getExternalPathen( Context pContext ){
		String pn = pContext.getPackageName();

		File	baseDir= android.os.Environment.getExternalStorageDirectory();
		// Builds a file name under Android/obb from the package name. Storage state is not checked
		// here.
		return baseDir.getAbsoluteFile()+"/Android/obb/main.37."+pn+".obb";

	}
	
	public static String[] getExternalPathList( Context pContext, String pName ){ 
		// pName is appended with no separator, so pName "/img" gives .../.files/img. File.list
		// returns null when that path is not a directory.
		File fileArr = new File(getExternalPath(pContext)+pName);
		return fileArr.list();
	}
	
	
}
