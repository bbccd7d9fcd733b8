/*
 * Builds a playback queue from the device's MediaStore albums and playlists and plays it through
 * one Android MediaPlayer. init fills the album and playlist maps from a ContentResolver. load
 * then restores the saved shuffle flag, source type and ids, dropping ids that are no longer in
 * those maps, so init must come before load. generatePlaylist turns the selected source into an
 * ordered list of file paths, shuffled when requested, and play, prepare, pause, resume and stop
 * drive the player over that list. The prepared and completion listeners share the isPlaying flag
 * and the current index with those methods, so each finished song advances to the next.
 */
package com.velvino.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.velvino.app.AppConstants;
import com.velvino.managers.musicItem.Album;
import com.velvino.managers.musicItem.Playlist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

/**
 * A single instance holds the player, the selection and the song maps; callers reach it through
 * getInstance.
 */
public class MusicManager {
	
	//members
	private MediaPlayer														mediaPlayer;
	
	//variables
	private boolean															isShuffle;
	/**
	 * -1 means no album is selected. The constructor and load use this value, and getSelectedAlbum
	 * returns null for it.
	 */
	private long															selectedAlbumId;
	/**
	 * Uses the same -1 convention as selectedAlbumId, but for MediaStore playlist ids.
	 */
	private long															selectedPlaylistId;
	/**
	 * Decides which source generatePlaylist reads and, through canPlay, whether any playback
	 * method acts.
	 */
	private SelectedType													selectedType;
		
	//albums, playlists
	private HashMap<Long, Playlist>											playlists;
	/**
	 * Keyed by MediaStore album id; initAlbums replaces the contents when its query succeeds.
	 */
	private HashMap<Long, Album>											albums;
	
	//play manage
	private int																currentPlayIndex;
	/**
	 * Ordered file paths to play. It stays null until generatePlaylist runs with an album,
	 * playlist or library selection, and play and prepare rely on it being set.
	 */
	private ArrayList<String>												playlist;
	
	//play info
	private boolean															isPlaying;
	
	//singleton
	private static MusicManager												instance;
	
	//settings file name
	private static final String												SETTING_FILE_NAME = "music.settings";
		
	//selected type
	public enum SelectedType {
		
		/**
		 * save writes these int values, not the ordinals, and load reads them back, so changing a
		 * value makes stored settings map to a different type.
		 */
		eNone(-1),
		ePlaylist(0),
		eAlbum(1),
		eLibrary(2),
		eNoMusic(3);
		
		private int value;
		private SelectedType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	//listeners
	
	private MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback starts as soon as the player is ready, but only while playback is wanted.
			// play sets isPlaying after issuing prepareAsync; prepare does not set it.
			if(isPlaying) {
				mediaPlayer.start();
			}
		}
	};
	
	private MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// stop removes this listener and clears isPlaying. play then re-attaches it, moves to
			// the next index and prepares that song, so each finished track chains into the next.
			stop();
			play();
		}
	};
	
	//private constructor
	
	private MusicManager() {
	
		// Starts with no selection, so canPlay is false and every playback call is ignored until a
		// source type is set or loaded.
		selectedType = SelectedType.eNone;
		isShuffle = false;
		selectedAlbumId = -1;
		selectedPlaylistId = -1;
		
		playlists = new HashMap<Long, Playlist>();
		albums = new HashMap<Long, Album>();
		
		// The player is created here, before any other method can run on the singleton.
		initMediaPlayer();
		
		// -1 means no song is chosen yet; play pre-increments it to 0, and prepare maps it to 0.
		currentPlayIndex = -1;
		
		isPlaying = false;
		
	}
	
	/**
	 * @brief initilize media player
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		// Only the prepared listener is set here. play and prepare attach the completion listener,
		// and stop removes it.
		mediaPlayer.setOnPreparedListener(onPrepared);
	}
	
	/**
	 * @brief get instance
	 */
	public static MusicManager getInstance() {
		
		// The instance is made on the first call and reused afterwards; its maps stay empty until
		// init runs.
		if(instance == null) {
			instance = new MusicManager();
		}
		
		return instance;
		
	}
	
	//setter, getter
	
	public SelectedType getSelectedType() {
		return selectedType;
	}
	
	public void setSelectedType(SelectedType selectedType) {
		this.selectedType = selectedType;
	}
	
	public boolean isShuffle() {
		return isShuffle;
	}
	
	public void setShuffle(boolean isShuffle) {
		this.isShuffle = isShuffle;
	}
	
	public long getSelectedPlaylistId() {
		return selectedPlaylistId;
	}
	
	public void setSelectedPlaylistId(long selectedPlaylistId) {
		this.selectedPlaylistId = selectedPlaylistId;
	}
	
	public long getSelectedAlbumId() {
		return selectedAlbumId;
	}
	
	public void setSelectedAlbumId(long selectedAlbumId) {
		this.selectedAlbumId = selectedAlbumId;
	}
	
	/**
	 * @brief get list all current playlists
	 */
	public ArrayList<Playlist> getPlaylists() {
		
		// Returns a new list, so callers can change it without touching the map. The Playlist
		// objects are shared, and their order follows HashMap iteration, which is not sorted.
		ArrayList<Playlist> result = new ArrayList<Playlist>();
		Set<Long> keys = playlists.keySet();
		
		for(Long key : keys) {
			result.add(playlists.get(key));
		}
		
		return result;
		
	}
	
	/**
	 * @brief get list all current albums
	 */
	public ArrayList<Album> getAlbums() {
		
		ArrayList<Album> result = new ArrayList<Album>();
		Set<Long> keys = albums.keySet();
		
		for(Long key : keys) {
			result.add(albums.get(key));
		}
		
		return result;
		
	}
	
	/**
	 * @brief get select playlist if user selected
	 */
	public Playlist getSelectedPlaylist() {
		
		// Returns null both when nothing is selected and when the id is missing from the map.
		if(selectedPlaylistId != -1) {
			return playlists.get(selectedPlaylistId);
		}
	
		return null;
		
	}
	
	/**
	 * @brief get select album if user selected
	 */
	public Album getSelectedAlbum() {
		
		if(selectedAlbumId != -1) {
			return albums.get(selectedAlbumId);
		}
		
		return null;
		
	}
	
	/**
	 * @brief initialize data
	 */
	public void init(ContentResolver resolver) {
		
		// Albums are read before playlists. Both must be filled before load, which checks saved
		// ids against them.
		initAlbums(resolver);
		initPlaylists(resolver);
		
	}
	
	/**
	 * @brief save my music settings
	 */
	public void save(Context context) {		
		
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier file, so only the latest values are kept.
			fos = context.openFileOutput(SETTING_FILE_NAME, Context.MODE_PRIVATE);
			DataOutputStream dos = new DataOutputStream(fos);
			
			// Writes a boolean, an int and two longs. load reads exactly this order, so both
			// methods must change together.
			dos.writeBoolean(isShuffle);
			dos.writeInt(selectedType.getValue());
			dos.writeLong(selectedAlbumId);
			dos.writeLong(selectedPlaylistId);
			
			// Closing dos also closes fos. The close in the finally block still runs if a write
			// throws before this point.
			dos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	/**
	 * @brief load my music settings
	 */
	public void load(Context context) {
	
		FileInputStream fis = null;
		try {
			// If the file is missing, openFileInput throws. The exception is printed and ignored,
			// and the fields keep their earlier values.
			fis = context.openFileInput(SETTING_FILE_NAME);
			DataInputStream dis = new DataInputStream(fis);
			
			isShuffle = dis.readBoolean();
			int selectValue = dis.readInt();
			// A stored value that matches no branch leaves selectedType at its previous value.
			if(selectValue ==  SelectedType.eNone.getValue()) {
				selectedType = SelectedType.eNone;
			}
			else if(selectValue ==  SelectedType.eAlbum.getValue()) {
				selectedType = SelectedType.eAlbum;
			}
			else if(selectValue ==  SelectedType.eLibrary.getValue()) {
				selectedType = SelectedType.eLibrary;
			}
			else if(selectValue ==  SelectedType.eNoMusic.getValue()) {
				selectedType = SelectedType.eNoMusic;
			}
			else if(selectValue ==  SelectedType.ePlaylist.getValue()) {
				selectedType = SelectedType.ePlaylist;
			}
		
			selectedAlbumId = dis.readLong();
			selectedPlaylistId = dis.readLong();
			
			// Ids are checked against the maps that init filled. For example, a saved playlist id
			// 42 that is no longer on the device becomes -1.
			if(!playlists.containsKey(selectedPlaylistId)) {
				selectedPlaylistId = -1;
			}
			
			if(!albums.containsKey(selectedAlbumId)) {
				selectedAlbumId = -1;
			}
			
			// A source type whose id was dropped falls back to eNone. canPlay then turns false, so
			// generatePlaylist never reads a missing entry.
			if((selectedPlaylistId == -1 && selectedType == SelectedType.ePlaylist) ||
			   (selectedAlbumId == -1 && selectedType == SelectedType.eAlbum)) {
				selectedType = MusicManager.SelectedType.eNone;
			}
			
			dis.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}
		
	}
	
	/**
	 * @brief generate playlist, will fill playlist from selected source
	 */
	public void generatePlaylist() {
		
		// Resets the index so the next play starts from the first entry. With eNone or eNoMusic,
		// the old playlist stays in place.
		currentPlayIndex = -1;
		
		if(selectedType == SelectedType.eAlbum) {			
			playlist = generatePlaylistFromAlbum();
		}
		else if(selectedType == SelectedType.ePlaylist) {
			playlist = generatePlaylistFromPlaylist();
		}
		else if(selectedType == SelectedType.eLibrary) {
			playlist = generatePlaylistFromAll();
		}
		
	}
	
	/**
	 * @brief generate playlist(or shufflelist) from selected playlist
	 * @return selected playlist songs
	 */
	private ArrayList<String> generatePlaylistFromPlaylist() {
		
		// The selected id must be in the map, because get returns null for a missing key and
		// getSongs would then be called on null. Without shuffle, the list from getSongs is
		// returned as is.
		ArrayList<String> songs = playlists.get(selectedPlaylistId).getSongs();
		
		if(isShuffle) {
			songs = getShufflePlaylist(songs);
		}
		
		return songs;
		
	}
	
	/**
	 * @brief generate playlist(or shufflelist) from selected album
	 * @return selected album songs
	 */
	private ArrayList<String> generatePlaylistFromAlbum() {
		
		ArrayList<String> songs = albums.get(selectedAlbumId).getSongs();
		
		if(isShuffle) {
			songs = getShufflePlaylist(songs);
		}
		
		return songs;		
		
	}
	
	/**
	 * @brief generate playlist(or shufflelist) from all albums
	 * @return songs of all albums
	 */
	private ArrayList<String> generatePlaylistFromAll() {
		
		ArrayList<String> songs = new ArrayList<String>();
		Set<Long> keys = albums.keySet();
		// Joins each album's songs in map iteration order, so the library order is not sorted.
		for(Long key : keys) {
			songs.addAll(albums.get(key).getSongs());
		}
		
		if(isShuffle) {
			songs = getShufflePlaylist(songs);
		}
		
		return songs;
		
	}
	
	/**
	 * Builds a new list and leaves the input unchanged; an empty input gives an empty result.
	 */
	private ArrayList<String> getShufflePlaylist(ArrayList<String> songs) {
		
		// Seeding from the clock gives a different order for calls made at different milliseconds.
		Random rand = new Random(System.currentTimeMillis());
		ArrayList<String> shufflePlaylist = new ArrayList<String>();
		ArrayList<String> remaining = new ArrayList<String>(songs);
		int songCount = songs.size();
		
		// Each song is taken once, so the shuffled list holds the same songs in another order.
		for(int i = 0; i < songCount; ++i) {
			// Picks from the songs still left, so with three songs the bound goes 3, 2, 1, and
			// each removed path is appended.
			int index = rand.nextInt(remaining.size());
			shufflePlaylist.add(remaining.remove(index));
		}
		
		return shufflePlaylist;
		
	}
	
	//play managament
	
	/**
	 * @brief play
	 */
	public void play() {
		
		// generatePlaylist must have run first, because playlist.size() is read outside the try
		// block.
		if(canPlay() == true) {
			
			// Advances before loading, so the first call after -1 plays index 0. Past the end, the
			// list is rebuilt (re-shuffled when shuffle is on) and playback wraps. With 3 songs,
			// index 2 becomes 3, which is >= 3, so the list is regenerated and the index is set to
			// 0.
			if(++currentPlayIndex >= playlist.size()) {
				generatePlaylist();
				
				currentPlayIndex = 0;
			}
			
			try {
				mediaPlayer.setOnCompletionListener(onCompletion);
				// reset returns the player to its idle state, which setDataSource needs after an
				// earlier song or a stop.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playlist.get(currentPlayIndex));
			}
			catch (Exception e) {
				// An unreadable path, or an empty list where get(0) throws, ends here with
				// isPlaying unchanged.
				Log.e(AppConstants.TAG, "Cann't load song: " + e.toString());
				return;
			}
			
			// Preparation finishes asynchronously; onPrepared then starts the song because
			// isPlaying is set just below.
			mediaPlayer.prepareAsync();
			
			isPlaying = true;
			
		}
		
	}
	
	/**
	 * @brief prepare player, but don't play
	 */
	public void prepare() {
		
		if(canPlay() == true) {
			
			// A playlist just generated (index -1) is prepared from its first song, so a new choice
			// plays once resumed. The synchronous prepare blocks the caller.
			if(currentPlayIndex == -1) {
				currentPlayIndex = 0;
			}
			// The bounds check skips loading when the list is empty or the index is past the end,
			// leaving the player as it was.
			if(currentPlayIndex >= 0 && currentPlayIndex < playlist.size()) {
				try {
					// The completion listener is attached here too, so once a resumed song ends,
					// play advances to the next one.
					mediaPlayer.setOnCompletionListener(onCompletion);
					mediaPlayer.reset();
					mediaPlayer.setDataSource(playlist.get(currentPlayIndex));
					mediaPlayer.prepare();
				}
				catch(Exception e) {
					Log.e(AppConstants.TAG, "Cann't load song");
				}
			}
			
		}
		
	}
	
	/**
	 * @brief stop
	 */
	public void stop() {
		
		if(canPlay() == true) {
			// With the listener removed, no chaining is active until play or prepare attaches it
			// again.
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.stop();
			
			isPlaying = false;
		}
		
	}
	
	/**
	 * @brief resume
	 */
	public void resume() {
	
		// Starts the player from its current state, so it needs a song already prepared by prepare
		// or paused earlier.
		if(canPlay() == true) {
			mediaPlayer.start();			
			isPlaying = true;
		}
		
	}
	
	/**
	 * @brief pause
	 */
	public void pause() {
		
		if(canPlay() == true) {
			mediaPlayer.pause();
			// Clearing isPlaying keeps a later onPrepared from starting playback.
			isPlaying = false;
		}
		
	}
	
	/**
	 * Depends only on the selection type, not on whether a playlist or song is loaded.
	 */
	private boolean canPlay() {
		
		return selectedType != SelectedType.eNoMusic &&
			   selectedType != SelectedType.eNone;
			   
	}
	
	/**
	 * @brief set volume for player
	 * @param volume is volume for both channels
	 */
	public void setVolume(float volume) {
		// Sends the same value to the left and right channels; MediaPlayer takes each as a scalar
		// from 0.0 to 1.0.
		if(mediaPlayer != null) {
			mediaPlayer.setVolume(volume, volume);
		}
	}
	
	//initialization
	
	/**
	 * @brief initialize playlists
	 */
	private void initPlaylists(ContentResolver resolver) {
		
		// Reads each playlist's id and name, then runs a second query per playlist for its member
		// file paths.
		Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		
		String[] playlistColumns = {
				MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME,
		  };
		Cursor playLists = resolver.query(uri, playlistColumns, null, null, null);
		  
		// The map is cleared only when the query returns a cursor, so a failed query keeps the
		// earlier playlists.
		if(playLists != null) {
			playlists.clear();
			
			for(boolean hasPlaylist = playLists.moveToFirst(); hasPlaylist; hasPlaylist = playLists.moveToNext()) {
				String playlistName = playLists.getString(playLists.getColumnIndex(MediaStore.Audio.Playlists.NAME));
				long playlistId = playLists.getLong(playLists.getColumnIndex(MediaStore.Audio.Playlists._ID));
				
				Playlist playlist = new Playlist(playlistId, playlistName);
				
				// uri is reused for this playlist's member query on external storage.
				uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
				
				String[] songColumns = {MediaStore.Audio.Playlists.Members.DATA};
				Cursor songs = resolver.query(uri, songColumns, null, null, null);
				if(songs != null) {
					for(boolean hasTrack = songs.moveToFirst(); hasTrack; hasTrack = songs.moveToNext()) {
						// DATA holds the file path that play later passes to setDataSource.
						String songPath =  songs.getString(songs.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
						playlist.addSong(songPath);
					}
					
					songs.close();
				}
				
				// A playlist is stored even when its member query fails or returns no rows, and
				// then it has an empty song list.
				playlists.put(playlistId, playlist);
				
			}
			
			playLists.close();
			
		}
			
	}
	
	/**
	 * @brief initialize albums
	 */
	private void initAlbums(ContentResolver resolver) {
		
		// Reads each album's id, title, art and artist, then queries the media table for that
		// album's song paths.
		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		
		String[] albumsColumns = {
				MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM,
				MediaStore.Audio.Albums.ALBUM_ART,
				MediaStore.Audio.Albums.ARTIST
		};
		
		// The local cursor is named albums, which is why the field is written as this.albums
		// below.
		Cursor albums = resolver.query(uri, albumsColumns, null, null, null);
		
		if(albums != null) {
			this.albums.clear();
			
			for(boolean hasPlaylist = albums.moveToFirst(); hasPlaylist; hasPlaylist = albums.moveToNext()) {
				
				String albumsName = albums.getString(albums.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
				long albumsId = albums.getLong(albums.getColumnIndex(MediaStore.Audio.Albums._ID));
				
				String albumsArt = albums.getString(albums.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
				String albumsArtist = albums.getString(albums.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
				
				Album album = new Album(albumsId, albumsName, albumsArtist, albumsArt);
				
				String[] songColumns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
				// Songs are matched by album id, so albums that share a name keep their own songs.
				String where = MediaStore.Audio.Media.ALBUM_ID + "=?";
				String[] whereValue = {String.valueOf(albumsId)};
				
				// Song rows are filtered by album id through a bound argument, so the id is passed
				// as a string value.
				Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
											  songColumns, where, whereValue, null);
				
				if(songs != null) {
					for(boolean hasTrack = songs.moveToFirst(); hasTrack; hasTrack = songs.moveToNext()) {
						String songPath =  songs.getString(songs.getColumnIndex(MediaStore.Audio.Media.DATA));
						album.addSong(songPath);
					}
					
					songs.close();
				}
				
				// Albums are keyed by id, so a later row with the same id would replace an earlier
				// one.
				this.albums.put(albumsId, album);
				
			}
			
			albums.close();
			
		}
		
	}
	
}
