/*
 * Holds one exercise with names, descriptions and subtitles in four languages (no, en, se, dk), a
 * duration, a sort key, preview image records and two video files. decode(ParseObject) fills these
 * from a Parse record and keeps that record. getName, getDescription and getSubtitle pick the
 * variant for the language in AppFacade's model on each call, so a language change shows without
 * decoding again. encode writes only a "previewImages" array, while decode(NSObject) reads "name"
 * and "description" into the Norwegian fields.
 */
package com.velvino.domain;

import android.util.Log;

import com.velvino.app.AppFacade;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Exercise implements BaseDomain, Cloneable{

	/**
	 * Filled by decode(ParseObject) from the "images" list; getPreviewImages returns this live
	 * list, and setPreviewImages swaps in the caller's list object.
	 */
	private ArrayList<ParseObject> previewImages=new ArrayList<ParseObject>();
	private ParseFile video_sm;
	private ParseFile video_m;
	private String name_no;
	private String name_en;
	private String description_no;
	private String description_en;
	private String subtitlse_no;
	private String subtitlse_en;
	private String name_se;
	private String description_se;

	
	public String getSubtitlse_dk() {
		return subtitlse_dk;
	}
	public void setSubtitlse_dk(String subtitlse_dk) {
		this.subtitlse_dk = subtitlse_dk;
	}
	public String getSubtitlse_en() {
		return subtitlse_en;
	}
	public void setSubtitlse_en(String subtitlse_en) {
		this.subtitlse_en = subtitlse_en;
	}
	public String getSubtitlse_no() {
		return subtitlse_no;
	}
	public void setSubtitlse_no(String subtitlse_no) {
		this.subtitlse_no = subtitlse_no;
	}
	public String getSubtitlse_se() {
		return subtitlse_se;
	}
	public void setSubtitlse_se(String subtitlse_se) {
		this.subtitlse_se = subtitlse_se;
	}

	/**
	 * Subtitle text per language; getSubtitle turns the active one into HTML bullets through
	 * convertToBuller.
	 */
	private String subtitlse_dk;
	private String subtitlse_se;
	
	private String name_dk;
	private String description_dk;
	private int duration;
	private int sort;
	private ParseObject parseObject;
	
	/**
	 * Neither decode method touches this flag, so it survives a repeated decode; clone copies it.
	 */
	private boolean selected=false;
	private static String TAG="Exercise";

	@SuppressWarnings("unchecked")
	@Override
	public NSObject encode() {
		NSDictionary exeDict=new NSDictionary();
		NSArray imagesArray=new NSArray(previewImages.size());
		// Only this key is written, so names, descriptions, durations and videos are not part of
		// the encoded form.
		exeDict.put("previewImages", imagesArray);
		return exeDict;
	}


	
	@Override
	public void decode(ParseObject object) {
		name_no=object.getString("name_no");
		description_no=object.getString("description_no");
		
		name_en=object.getString("name_en");
		description_en=object.getString("description_en");
		
		name_se=object.getString("name_se");
		description_se=object.getString("description_se");
		
		name_dk=object.getString("name_dk");
		description_dk=object.getString("description_dk");
		duration=object.getInt("duration");
		sort=object.getInt("sort");
		subtitlse_dk=object.getString("subtitlse_dk");
		subtitlse_no=object.getString("subtitlse_no");

		subtitlse_en=object.getString("subtitlse_en");
		subtitlse_se=object.getString("subtitlse_se");
		parseObject=object;
		// "images" is read twice: as a ParseObject list that feeds previewImages, and as a
		// JSONArray that is only logged.
		List<ParseObject> previewImagesArray=object.getList("images");
		Log.i(TAG, "preview: "+previewImagesArray);
		JSONArray jsonArray=object.getJSONArray("images");
		Log.i(TAG, "preview josn: "+jsonArray);
		// Clearing first stops a repeated decode on the same instance from piling up images; a
		// missing "images" list leaves previewImages empty.
		previewImages.clear();
		if(previewImagesArray!=null)
		for (int i = 0; i < previewImagesArray.size(); i++) {
				ParseObject item=(ParseObject) previewImagesArray.get(i);
				previewImages.add(item);
		}
		video_sm=object.getParseFile("video_sm");
		video_m=object.getParseFile("video_m");
	}
	public  void decode(NSObject nsObject)
	{
		NSDictionary exeDict=(NSDictionary)nsObject;
		// Both values land in the Norwegian fields only; a missing key makes the NSString cast
		// yield null and toString throw NullPointerException.
		name_no=((NSString)exeDict.objectForKey("name")).toString();
		description_no=((NSString)exeDict.objectForKey("description")).toString();
		NSArray imagesArray=(NSArray)exeDict.objectForKey("previewImages");
		previewImages.clear();
		if(imagesArray!=null)
		for (int i = 0; i <imagesArray.count(); i++) {
		}
		NSString videoString=(NSString)exeDict.objectForKey("video");
	}
	
	@Override
	public Exercise clone()
	{
		// new String needs each of the eight name and description fields to be non-null; video_sm
		// is shared by reference, and subtitles, video_m, duration, sort, images and parseObject
		// keep their defaults.
		Exercise clone=new Exercise();
		clone.name_no=new String(name_no);
		clone.description_no=new String(description_no);
		clone.name_dk=new String(name_dk);
		clone.description_en=new String(description_en);
		clone.name_en=new String(name_en);
		clone.description_dk=new String(description_dk);
		clone.name_se=new String(name_se);
		clone.description_se=new String(description_se);
		clone.video_sm=video_sm;
		clone.selected=selected;
		return clone;
	}






	public String getName()
	{
		// Language codes "no", "se" and "dk" pick their own field; any other code, for example
		// "fr", falls back to name_en.
		return AppFacade.getInstance().getModel().getLanguage().equals("no")?name_no:AppFacade.getInstance().getModel().getLanguage().equals("se")?name_se:AppFacade.getInstance().getModel().getLanguage().equals("dk")?name_dk:name_en;	
	}

	public String getDescription()
	{
		return AppFacade.getInstance().getModel().getLanguage().equals("no")?description_no:AppFacade.getInstance().getModel().getLanguage().equals("se")?description_se:AppFacade.getInstance().getModel().getLanguage().equals("dk")?description_dk:description_en;
	}
	public String getSubtitle()
	{
		// The chosen subtitle always goes through convertToBuller, so a null subtitle for the
		// active language throws a NullPointerException there.
		return AppFacade.getInstance().getModel().getLanguage().equals("no")?convertToBuller(subtitlse_no):AppFacade.getInstance().getModel().getLanguage().equals("se")?convertToBuller(subtitlse_se):AppFacade.getInstance().getModel().getLanguage().equals("dk")?convertToBuller(subtitlse_dk):convertToBuller(subtitlse_en);
	}
	
	/**
	 * Each line of the subtitle becomes one bullet item in HTML; "a\nb" gives
	 * "&#8226;a<br/>&#8226;b<br/>".
	 */
	public  String convertToBuller(String subtitle)
	{
		String result="";
		 // Accepts both \n and \r\n so no stray \r reaches the HTML; split drops trailing empty
		 // strings, so "a\n" gives one bullet, while "" gives the single bullet "&#8226;<br/>".
		 String textStr[] = subtitle.split("\\r?\\n");
		 for(int i=0;i<textStr.length;i++)
		 {
			 result+="&#8226;"+textStr[i]+"<br/>";
		 }
		return result;
	}




	public ParseFile getVideo() {
		// Returns the small rendition; the other file is reached through getVideo_m.
		return video_sm;
	}




	public boolean isSelected() {
		return selected;
	}




	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList<ParseObject> getPreviewImages() {
		return previewImages;
	}

	public void setPreviewImages(ArrayList<ParseObject> previewImages) {
		this.previewImages = previewImages;
	}

	public int getSecondsDuration() {
		// A stored 0, which is also the value of an unset int field, is reported as 60 seconds; 45
		// stays 45.
		return duration==0?60:duration;
	}




	public int getDuration() {
		return duration;
	}




	public void setDuration(int duration) {
		this.duration = duration;
	}




	public String getName_no() {
		return name_no;
	}




	public void setName_no(String name_no) {
		this.name_no = name_no;
	}




	public String getName_en() {
		return name_en;
	}




	public void setName_en(String name_en) {
		this.name_en = name_en;
	}




	public String getName_dk() {
		return name_dk;
	}




	public void setName_dk(String name_dk) {
		this.name_dk = name_dk;
	}




	public String getName_se() {
		return name_se;
	}




	public void setName_se(String name_se) {
		this.name_se = name_se;
	}




	public String getDescription_no() {
		return description_no;
	}




	public void setDescription_no(String description_no) {
		this.description_no = description_no;
	}




	public String getDescription_en() {
		return description_en;
	}




	public void setDescription_en(String description_en) {
		this.description_en = description_en;
	}




	public String getDescription_dk() {
		return description_dk;
	}




	public void setDescription_dk(String description_dk) {
		this.description_dk = description_dk;
	}




	public String getDescription_se() {
		return description_se;
	}




	public void setDescription_se(String description_se) {
		this.description_se = description_se;
	}




	public ParseFile getVideo_sm() {
		return video_sm;
	}




	public void setVideo_sm(ParseFile video_sm) {
		this.video_sm = video_sm;
	}




	public ParseFile getVideo_m() {
		return video_m;
	}




	public void setVideo_m(ParseFile video_m) {
		this.video_m = video_m;
	}




	public int getSort() {
		return sort;
	}




	public void setSort(int sort) {
		this.sort = sort;
	}




	public ParseObject getParseObject() {
		return parseObject;
	}




	public void setParseObject(ParseObject parseObject) {
		this.parseObject = parseObject;
	}
	
}
