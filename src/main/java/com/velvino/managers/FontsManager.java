/*
 * Loads the app's typefaces from the assets folder once and serves them by file name. A lazily
 * created singleton owns a map from font file name to Typeface. init reads assets under the fonts/
 * path and stores each one under its constant, and getFont is a plain map lookup. init must run
 * with a Context before any getFont call, because the map starts empty.
 */
package com.velvino.managers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Callers reach the one instance through getInstance; the private constructor keeps other code
 * from creating more.
 */
public class FontsManager {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static FontsManager instance = null;
	/**
	 * Keyed by the font constants' file names, so the same string used to load a font also
	 * retrieves it.
	 */
	private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();
	/**
	 * Relative to the assets root: a font name F is read from "fonts/" + F, for example
	 * "fonts/AauxNext-Bold.ttf".
	 */
	private static final String PATH = "fonts/";
	
	//fonts
	public static final String AAUX_NEXT_BLACK =           "AauxNext-Black.ttf";
	public static final String AAUX_NEXT_BLACK_ITALIC =    "AauxNext-BlackItalic.ttf";
	public static final String AAUX_NEXT_BOLD =            "AauxNext-Bold.ttf";
	public static final String AAUX_NEXT_BOLD_ITALIC =     "AauxNext-BoldItalic.ttf";
	public static final String AAUX_NEXT_HAIRLINE =        "AauxNext-Hairline.ttf";
	public static final String AAUX_NEXT_HAIRLINE_ITALIC = "AauxNext-HairlineItalic.ttf";
	public static final String AAUX_NEXT_LIGHT =           "AauxNext-Light.ttf";
	public static final String AAUX_NEXT_LIGHT_ITALIC =    "AauxNext-LightItalic.ttf";
	public static final String AAUX_NEXT_MEDIUM =          "AauxNext-Medium.ttf";
	public static final String AAUX_NEXT_MEDIUM_ITALIC =   "AauxNext-MediumItalic.ttf";
	public static final String AAUX_NEXT_REGULAR =         "AauxNext-Regular.ttf";
	public static final String AAUX_NEXT_REGULAR_ITALIC =  "AauxNext-RegularItalic.ttf";
	public static final String AAUX_NEXT_SEMI_BOLD =       "AauxNext-SemiBold.ttf";
	public static final String AAUX_NEXT_SEMI_BOLD_ITALIC= "AauxNext-SemiBoldItalic.ttf";
	public static final String AAUX_NEXT_THIN =            "AauxNext-Thin.ttf";
	public static final String AAUX_NEXT_THIN_ITALIC =     "AauxNext-ThinItalic.ttf";
	public static final String AAUX_NEXT_ULTRA =           "AauxNext-Ultra.ttf";
	public static final String AAUX_NEXT_ULTRA_ITALIC =    "AauxNext-UltraItalic.ttf";

		
	/**
	 * Returns the existing instance or makes one on first use. Fonts are not loaded here, so init
	 * is still required.
	 */
	public static FontsManager getInstance() {
		if (instance == null) {
			instance = new FontsManager();
		}
		
		return instance;
	}
	
	private FontsManager() {
		
	}
	
	/**
	 * Each font is created from the context's AssetManager and stored under its constant. Calling
	 * init again replaces the stored Typeface objects instead of adding entries.
	 */
	public void init(Context context) {		
		//load fonts
		
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_BLACK);
		// put overwrites any earlier value for the same key, so the map keeps one Typeface per
		// name.
		fonts.put(AAUX_NEXT_BLACK, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_BLACK_ITALIC);
		fonts.put(AAUX_NEXT_BLACK_ITALIC, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_BOLD);
		fonts.put(AAUX_NEXT_BOLD, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH +AAUX_NEXT_BOLD_ITALIC);
		fonts.put(AAUX_NEXT_BOLD_ITALIC, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_HAIRLINE);
		fonts.put(AAUX_NEXT_HAIRLINE, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_HAIRLINE_ITALIC);
		fonts.put(AAUX_NEXT_HAIRLINE_ITALIC, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_LIGHT);
		fonts.put(AAUX_NEXT_LIGHT, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_LIGHT_ITALIC);
		fonts.put(AAUX_NEXT_LIGHT_ITALIC, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_MEDIUM);
		fonts.put(AAUX_NEXT_MEDIUM, typeface);

		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_MEDIUM_ITALIC);
		fonts.put(AAUX_NEXT_MEDIUM_ITALIC, typeface);
	
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_REGULAR);
		fonts.put(AAUX_NEXT_REGULAR, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_REGULAR_ITALIC);
		fonts.put(AAUX_NEXT_REGULAR_ITALIC, typeface);
		
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_SEMI_BOLD);
		fonts.put(AAUX_NEXT_SEMI_BOLD, typeface);
			
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_SEMI_BOLD_ITALIC);
		fonts.put(AAUX_NEXT_SEMI_BOLD_ITALIC, typeface);
				
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_THIN);
		fonts.put(AAUX_NEXT_THIN, typeface);
					
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_THIN_ITALIC);
		fonts.put(AAUX_NEXT_THIN_ITALIC, typeface);
						
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_ULTRA);
		fonts.put(AAUX_NEXT_ULTRA, typeface);
							
		typeface = Typeface.createFromAsset(context.getAssets(), PATH + AAUX_NEXT_ULTRA);
		fonts.put(AAUX_NEXT_ULTRA, typeface);
							
	}
	
	/**
	 * Returns null for any name that init has not stored, which includes every name before init
	 * has run, so callers must allow for a null font.
	 */
	public Typeface getFont(String fontName) {
		
		Typeface font = fonts.get(fontName);
		return font;
		
	}

}
