/*
 * Plays short effects through one shared SoundPool and longer clips through MediaPlayer, behind a
 * singleton. Effects are cached per raw resource id as SoundPool sample ids, and only the latest
 * effect stream and long effect are tracked, because each play stops the previous one. A separate
 * sound track runs on soundPlayer, remembered by its resource id so it can be restarted. Volumes
 * stay null until set, and null means full volume.
 */
package com.velvino.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.velvino.app.AppConstants;
import com.velvino.ui.section.circle.programs.exercises.workout.WorkoutActivity;

import java.io.IOException;
import java.util.HashMap;

public class SoundEngine {

	/**
	 * Created lazily under the class lock; after purgeSharedEngine the next sharedEngine call
	 * builds a new engine with a new SoundPool.
	 */
	static SoundEngine _sharedEngine = null;


	private MediaPlayer longEffectPlayer;
	private boolean isLongEffect;
	HashMap<Integer, Integer> effectsMap = new HashMap<Integer, Integer> ();
	
	/**
	 * At most five streams play at once, on the music stream.
	 */
	SoundPool sp = new SoundPool (5, AudioManager.STREAM_MUSIC, 0);

	/**
	 * -1 means no sound track is active; otherwise it is the resource id of the one started last.
	 */
	int lastSndId = -1;
    private MediaPlayer soundPlayer;
    private Context context;

    Float prevEffectsVolume = 1.0f;
	Float prevSoundsVolume = null;
	
	Float effectsVolume = null;
	Float soundsVolume = null;
	
	boolean mute = false;	
	private int streamId = -1; 
	
	public static SoundEngine sharedEngine() {
		synchronized (SoundEngine.class) {
			if (_sharedEngine == null)
				_sharedEngine = new SoundEngine ();
		}
		
		return _sharedEngine;
	}
	
	public static void purgeSharedEngine() {
		synchronized (SoundEngine.class) {
			_sharedEngine = null;
		}
	}
	
	/**
	 * A volume passed while muted is dropped, not kept for after unmute.
	 */
	public void setEffectsVolume (Float volume) {	
		if (!mute)
			effectsVolume = volume;
	}
	
	public Float getEffectsVolume () {
		return effectsVolume;
	}
	
	public void setSoundVolume (Float volume) {	
		if (!mute) {
			soundsVolume = volume;
            // Needs playSound to have run once, since soundPlayer is only assigned there.
            soundPlayer.setVolume(soundsVolume, soundsVolume);
        }
	}
	
	public Float getSoundsVolume (){
		return soundsVolume;
	}
	
	/**
	 * Muting stops only the sound track; effects and long effects keep playing and later play
	 * calls are not blocked.
	 */
	public void mute () {
		if (!mute) {
			if (lastSndId != -1)
				soundPlayer.stop();
			mute = true;
		}
	}
	
	public void unmute () {
		if (mute) {	
			mute = false;
		}
	}
	
	public boolean isMute() {
		return mute;
	}
	
	public void preloadEffect (Context app, int resId) {
		synchronized (effectsMap) {
			Integer sndId = effectsMap.get (resId);
			if (sndId == null) {
				// Loading here puts the sample in the map ahead of time, so a later playEffect
				// finds it instead of loading it at play time.
				sndId = sp.load (app, resId, 0);
				effectsMap.put (resId, sndId);
			}
		}
	}

	public void playEffect (Context app, int resId) {

		stopEffect();
		Integer sndId = -1;
		
		synchronized (effectsMap) {
			sndId = effectsMap.get (resId);
			if (sndId == null) {
				sndId = sp.load (app, resId, 0);
				effectsMap.put (resId, sndId);
			}
		}		
		// Plays once at full left and right volume, priority 0, normal rate, then sets this stream
		// to effectsVolume if one was set.
		streamId = sp.play (sndId, 1.0f, 1.0f, 0, 0, 1.0f);
		if (effectsVolume != null)
			sp.setVolume (streamId, effectsVolume, effectsVolume);
	}
	
	
	public void playEffect (int resId) {

        Log.e("SoundEngine","play: "+resId);
		stopEffect();
		Integer sndId = -1;
		
		synchronized (effectsMap) {
			sndId = effectsMap.get (resId);
			if (sndId == null) {
                Log.e("sound", "sndId==null");
				sndId = sp.load(WorkoutActivity.getAppContext(), resId, 0);
				effectsMap.put (resId, sndId);
			}
		}
		streamId = sp.play (sndId, 1.0f, 1.0f, 0, 0, 1.0f);
		if (effectsVolume != null)
			sp.setVolume (streamId, effectsVolume, effectsVolume);
	}
	
	public void stopEffect () {
		if (streamId != -1)
			sp.stop (streamId);
		if (isLongEffect){
			longEffectPlayer.stop();
			longEffectPlayer.release();
			isLongEffect = false;
		}
	}
	
	public void playLongEffect (Context app, int resId) {
		stopEffect();
		// Long effects use MediaPlayer and take soundsVolume, not effectsVolume.
		longEffectPlayer = MediaPlayer.create (app, resId);
		isLongEffect = true;
		
		try {			
			longEffectPlayer.prepare ();
		} catch (IllegalStateException e) {
			Log.e (AppConstants.TAG, "SoundManager: bad state");			
		} catch (IOException e) {
			Log.e (AppConstants.TAG,  "SoundManager: cann't prepare sound\n " + e.getLocalizedMessage ());			
		}		
		
		longEffectPlayer.start ();

		if (soundsVolume != null)
			longEffectPlayer.setVolume (soundsVolume, soundsVolume);
	}
	
	public void preloadSound (Context ctxt, int resId) {
		
	}
	
	public void playSound (Context ctxt, int resId, boolean loop) {
		
		context = ctxt;
		if(lastSndId != -1) 
			stopSound();
		soundPlayer = MediaPlayer.create (ctxt, resId);		
		
		lastSndId = resId;

		try {			
			soundPlayer.prepare ();
		} catch (IllegalStateException e) {
			Log.e (AppConstants.TAG, "SoundManager: bad state");			
		} catch (IOException e) {
			Log.e (AppConstants.TAG,  "SoundManager: cann't prepare sound\n " + e.getLocalizedMessage ());			
		}		
		soundPlayer.start ();		

		if (soundsVolume != null)
			soundPlayer.setVolume (soundsVolume, soundsVolume);

		// Looping is only switched on when asked for; otherwise the track plays once.
		if (loop)
			soundPlayer.setLooping (true);
	}
	
	public void stopSound (){

		if(lastSndId != -1) {
            soundPlayer.stop();
            soundPlayer.release();
            lastSndId = -1;
        }
	}
	
	public void pauseSound () {
		
	}
	public void resumeSound() {

        if(lastSndId != -1){
            // Restarts the last track from the beginning through playSound, which stops the old
            // player first, and never loops even if the first play did.
            this.playSound(context,lastSndId,false);
        }
    }
	
	public void realesSound (int resId) {
		
	}
	
	public void realesAllSounds () {
		
	}
	
	public void realesAllEffects () {
		sp.release ();
	}	
}
