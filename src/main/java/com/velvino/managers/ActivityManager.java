/*
 * Maps string screen keys to Android Intents and launches the matching activity from the caller's
 * Activity. The two public dispatchers compare the key against the string constants in a fixed
 * if-else chain. Each branch hands off to one private helper per screen, which builds an explicit
 * Intent for a known class and calls startActivity or startActivityForResult on the caller. No
 * state is kept, and a key with no matching branch launches nothing and raises no error.
 */
package com.velvino.managers;

import android.app.Activity;
import android.content.Intent;

import com.velvino.SettingsPlainActivity;
import com.velvino.ui.section.MainActivity;
import com.velvino.ui.section.circle.myPrograms.MyProgramsActivity;
import com.velvino.ui.section.circle.programs.AbilicaProgramsActivity;
import com.velvino.ui.section.myMusic.MyMusicActivity;
import com.velvino.ui.section.myMusic.albums.AlbumActivity;
import com.velvino.ui.section.myMusic.playlists.PlaylistActivity;
import com.velvino.ui.section.myPhoto.imageViewer.ImageViewerActivity;
import com.velvino.ui.section.settings.volume.SettingVolumeActivity;

/**
 * Holds no instance state; callers use its static dispatchers and key constants.
 */
public class ActivityManager {
	
	//activities
	public final static String						MAIN_ACTIVITY = "MainActivity";
	/**
	 * Keys are compared with equals, so callers must pass these exact strings. Their values only
	 * select a branch and are never used to look up a class.
	 */
	public final static String						ABILICA_PROGRAMS_ACTIVITY = "AbilicaProgramsActivity";
	public final static String						MY_PROGRAMS_ACTIVITY = "MyProgramsActivity";
	
	public final static String						MY_MUSIC_ACTIVITY = "MyMusicActivity";
	public final static String						ALBUM_ACTIVITY = "AlbumActivity";
	public final static String						PLAYLIST_ACTIVITY = "PlaylistActivity";
	
	public final static String						SETTING_VOLUME_ACTIVITY = "SettingVolumeActivity";
	/**
	 * This key launches SettingsPlainActivity rather than a class matching its text, and only
	 * startActivity accepts it.
	 */
	public final static String						SETTINGS_ACTIVE = "SettingsActivity";
	
	public final static String						IMAGE_VIEWER_ACTIVITY = "ImageViewerActivity";

	
	/**
	 * Walks the chain in order and launches at most one screen. activityName must be non-null
	 * because equals is called on it. An unmatched name, for example "AlbumsActivity", falls
	 * through every branch and does nothing.
	 */
	public static void startActivity(Activity currentActivity, String activityName) {
		
		if(activityName.equals(MAIN_ACTIVITY)) {
			startMainActivity(currentActivity);
		}
		else if(activityName.equals(ABILICA_PROGRAMS_ACTIVITY)) {
			startAbilicaProgramsActivity(currentActivity);
		}
		else if(activityName.equals(MY_PROGRAMS_ACTIVITY)) {
			startMyProgramsActivity(currentActivity);
		}
		else if(activityName.equals(IMAGE_VIEWER_ACTIVITY)) {
			startImageViewerActivity(currentActivity);
		}
		else if(activityName.equals(MY_MUSIC_ACTIVITY)) {
			startMyMusicActivity(currentActivity);
		}
		else if(activityName.equals(PLAYLIST_ACTIVITY)) {
			startPlaylistActivity(currentActivity);
		}
		else if(activityName.equals(ALBUM_ACTIVITY)) {
			startAlbumActivity(currentActivity);
		}
		else if(activityName.equals(SETTING_VOLUME_ACTIVITY)) {
			startSettingVolumeActivity(currentActivity);
		}
		else if(activityName.equals(SETTINGS_ACTIVE)){
			startSettings(currentActivity);
		}
		
	}
	
	/**
	 * Supports only the music, playlist, album and volume screens; any other key, including
	 * MAIN_ACTIVITY, is ignored. The requestCode comes back to the caller's onActivityResult, so
	 * the caller can tell which screen returned.
	 */
	public static void startActivityForResult(Activity currentActivity, int requestCode, String activityName) {
		
		if(activityName.equals(MY_MUSIC_ACTIVITY)) {
			startMyMusicActivityForResult(currentActivity, requestCode);
		}
		else if(activityName.equals(PLAYLIST_ACTIVITY)) {
			startPlaylistActivityForResult(currentActivity, requestCode);
		}
		else if(activityName.equals(ALBUM_ACTIVITY)) {
			startAlbumActivityForResult(currentActivity, requestCode);
		}
		else if(activityName.equals(SETTING_VOLUME_ACTIVITY)) {
			startSettingVolumeActivityForResult(currentActivity, requestCode);
		}
		
	}
	
	/**
	 * Each helper builds an explicit Intent with the caller as context and adds no extras or
	 * flags.
	 */
	private static void startMainActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, MainActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startAbilicaProgramsActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, AbilicaProgramsActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startMyProgramsActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, MyProgramsActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startImageViewerActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, ImageViewerActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startMyMusicActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, MyMusicActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startAlbumActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, AlbumActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startPlaylistActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, PlaylistActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	private static void startSettingVolumeActivity(Activity currentActivity) {
		
		Intent myIntent = new Intent(currentActivity, SettingVolumeActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	/**
	 * The ForResult helpers mirror the plain ones but pass requestCode through, so the launched
	 * screen's result is delivered to currentActivity.
	 */
	private static void startMyMusicActivityForResult(Activity currentActivity, int requestCode) {
		
		Intent myIntent = new Intent(currentActivity, MyMusicActivity.class);
		currentActivity.startActivityForResult(myIntent, requestCode);
		
	}
	
	private static void startAlbumActivityForResult(Activity currentActivity, int requestCode) {
		
		Intent myIntent = new Intent(currentActivity, AlbumActivity.class);
		currentActivity.startActivityForResult(myIntent, requestCode);
		
	}
	
	private static void startPlaylistActivityForResult(Activity currentActivity, int requestCode) {
		
		Intent myIntent = new Intent(currentActivity, PlaylistActivity.class);
		currentActivity.startActivityForResult(myIntent, requestCode);
		
	}
	
	private static void startSettingVolumeActivityForResult(Activity currentActivity, int requestCode) {
		
		Intent myIntent = new Intent(currentActivity, SettingVolumeActivity.class);
		currentActivity.startActivityForResult(myIntent, requestCode);		
		
	}
	
	private static void startSettings(Activity currentActivity) {
		
		// The settings key is routed to SettingsPlainActivity here.
		Intent myIntent = new Intent(currentActivity, SettingsPlainActivity.class);
		currentActivity.startActivity(myIntent);
		
	}
	
	
}
