/*
 * Lets the user set two volumes with seek bars on a 0–100 scale, backed by 0.0–1.0 values in the
 * app model. onCreate fills the bars from the model. onBack converts them back, sends the first to
 * the system music stream and the second to MusicManager, saves the model and returns RESULT_OK.
 */
package com.velvino.ui.section.settings.volume;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.SeekBar;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.managers.MusicManager;
import com.core.ui.activity.BackPageActivity;

public class SettingVolumeActivity extends BackPageActivity {
    private SeekBar videoVolume;
    private SeekBar audioVolume;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState, "Settings");
        setMainView(R.layout.setting_volume_view);
        this.videoVolume = (SeekBar)this.findViewById(R.id.video_volume);
        this.videoVolume.setMax(100);
        // The model holds a fraction and the bar holds a percent, so for example 0.37 becomes
        // progress 37.
        this.videoVolume.setProgress((int) (AppFacade.getInstance().getModel().getVideoVolume() * 100.0f));
        this.audioVolume = (SeekBar)this.findViewById(R.id.audio_volume);
        this.audioVolume.setMax(100);
        this.audioVolume.setProgress((int) (AppFacade.getInstance().getModel().getAudioVolume() * 100.0f));
    }

    @Override
    protected void onBack() {
        // Progress 37 becomes 0.37f. The same fraction is stored in the model and used to scale
        // the system stream.
        float vol = this.videoVolume.getProgress() / 100.0f;
        AppFacade.getInstance().getModel().setVideoVolume(vol);
        AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // The stream's maximum index is scaled by the fraction and truncated, so with a maximum of
        // 15, 15 × 0.37 = 5.55 gives index 5. Flags of 0 change the volume without showing any
        // system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol), 0);

        vol = this.audioVolume.getProgress() / 100.0f;
        AppFacade.getInstance().getModel().setAudioVolume(vol);
        MusicManager.getInstance().setVolume(vol);

        // This runs after both setters so that the saved model holds both new values.
        AppFacade.getInstance().save(this);

        setResult(Activity.RESULT_OK);
    }
}
