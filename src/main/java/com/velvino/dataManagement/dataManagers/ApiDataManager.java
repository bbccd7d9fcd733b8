/*
 * Sends a workout history record to a remote HTTP endpoint as a form POST and tells the user when
 * the reply reports a failure. insertHistory copies the HistoryItem's fields into a string map,
 * stores the caller's context in a field and starts an AsyncHttpPost task. The task's
 * doInBackground posts the map off the main thread and returns the body text. Its onPostExecute
 * then parses that text as JSON on the main thread and shows an alert when Code is not 200. The
 * dialogs and isNetworkAvailable all read the shared context field, so insertHistory must run
 * first, and a later call replaces the context an earlier task will use.
 */
package com.velvino.dataManagement.dataManagers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.velvino.R;
import com.velvino.dataManagement.domain.HistoryItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiDataManager {
	
	private HashMap<String, String> mData = null;// post data

	
	private Dialog progressDialog;
	
	/**
	 * Set by each insertHistory call and read later by the task's onPostExecute to build its
	 * dialog or toast, and by isNetworkAvailable.
	 */
	private Context context;
	
	private String TAG = "ApiDataManager";
	
	/**
	 * All fields except uid go through "" + value, so a null getter result is sent as the text
	 * "null".
	 */
	public void insertHistory(Context context, HistoryItem historyItem){
		Log.i(TAG, "insert");
		this.context = context;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("uid", historyItem.getId());
		data.put("isCompleted", "" + historyItem.getIsCompleted());
		data.put("date", "" + historyItem.getDate());
		data.put("duration", "" + historyItem.getDuration());
		data.put("name", "" + historyItem.getName());
		data.put("programUid", "" + historyItem.getProgramUid());
		data.put("memento", "" + historyItem.getMemento());
		// The last four entries are fixed values sent with every request, not taken from the
		// history item.
		data.put("os", "android");
		data.put("noiventabilicafb", "FB_ID_PLACEHOLDER");
		data.put("noiventabilicaem", "user@mail.example");
		data.put("noiventabilicapw", "PASSWORD_PLACEHOLDER");
	    
		// A new task is built for each call, because an AsyncTask instance can be executed only
		// once.
		AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data);
		// execute returns at once; the URL arrives as params[0] in doInBackground.
		asyncHttpPost.execute("https://apps.example/app/api/NyHistory");
	}
		
	/**
	 * Needs the context field, which insertHistory sets.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * doInBackground runs on a worker thread and onPostExecute on the main thread; the String
	 * result passed between them is the raw response body.
	 */
	public class AsyncHttpPost extends AsyncTask<String, String, String> {
	    // Each task keeps its own post data, so a second insertHistory cannot replace it.
	    private final HashMap<String, String> mData;

	    public AsyncHttpPost(HashMap<String, String> data){
	    	mData = data;
	    }

	    @Override
	    protected String doInBackground(String... params) {
	    	// Stays empty unless the server answers 200, so a failed request or any other status
	    	// returns "".
	    	String responseText = "";
	    	Log.e(TAG, "tar imot info");
	    	
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(params[0]);
	 
	        try {
	            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            
	            // Each map entry becomes one form field; HashMap order is unspecified, so the
	            // field order in the body can vary.
	            Iterator<String> i = mData.keySet().iterator();
	            
                String key = null;
	            while(i.hasNext()){
	                key = i.next();
		            nameValuePairs.add(new BasicNameValuePair(key, mData.get(key)));
	            }
	            
	            // Form-encodes the pairs as UTF-8, for example name "Leg day" becomes name=Leg+day
	            // in the body.
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

	            HttpResponse response = httpClient.execute(httpPost);
	    		
	    	    StatusLine statusLine = response.getStatusLine();
	    	    // For any other status the body is not read and responseText stays empty.
	    	    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	    	    	byte[] result = EntityUtils.toByteArray(response.getEntity());
	    	    	responseText = new String(result, "UTF-8");
	    	    } 
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }catch (final Exception e){
	            e.printStackTrace();
	        }
	        Log.e(TAG, "retur:" + responseText);
	        return responseText;
	    }
	 
	    @Override
	    protected void onPostExecute(String result) {
	    	
	    	Log.e(TAG, "retur");
	    	Log.e(TAG, "Post: " + result);
	    	try {
	    		Log.e(TAG, "retur: " + result);
	 			// An empty or non-JSON body throws JSONException here, and so does a reply with no
	 			// Code key; both end in the toast below.
	 			JSONObject jObject = new JSONObject(result);
	 			String kode = jObject.getString("Code");
	 			
	 			Log.e(TAG, "Code: " + kode);
	 			Log.e(TAG, "Class: " + kode.getClass().toString());
	 			// Code is compared as text, ignoring case, so only the string "200" counts as
	 			// success.
	 			if(!kode.equalsIgnoreCase("200")){
					AlertDialog alertDialog = new AlertDialog.Builder(context).create();
					alertDialog.setTitle("Log in error, please try again");
					alertDialog.setIcon(R.drawable.logo_abilica);
			        // The OK listener does nothing, so the button only closes the dialog.
			        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   
			           }
			        });
			        
					// If the reply has no Error key, getString throws before show is reached and
					// the toast is shown instead.
					alertDialog.setMessage(jObject.getString("Error"));
					alertDialog.show();
	 			}
	 		} catch (JSONException e) {				
				Toast.makeText(context, "Error while logging in, please try again!", Toast.LENGTH_SHORT ).show();
	 			e.printStackTrace();
	 		} 
	    }
	}
}
