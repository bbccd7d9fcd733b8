/*
 * Runs a workout full screen. It plays the current exercise's video, shows the total time left and
 * the step time left with a shrinking bar, and returns to WorkoutActivity when the accelerometer
 * reports the device held upright. A Training object passed in a static field, together with a
 * static pause flag, drives the screen. This activity registers as its delegate, and the training
 * calls back to load, play, stop or pause video, tick each second and finish. Most callbacks post
 * their work with runOnUiThread. Video is synced to the training's step position once, in
 * onPrepared, by seeking; onSeekComplete then plays or holds it. Finishing, or confirming an early
 * exit, saves a history entry, hands the training to the next screen and clears the static.
 */
package com.velvino.ui.section.circle.programs.exercises.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.dataManagement.dataManagers.HistoryDataManager;
import com.velvino.domain.Exercise;
import com.velvino.domain.History;
import com.velvino.domain.MyExercise;
import com.velvino.domain.Training;
import com.velvino.domain.TrainingDelegate;
import com.velvino.managers.FontsManager;
import com.velvino.managers.MusicManager;
import com.velvino.ui.section.circle.programs.exercises.endTraining.EndTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.levelUp.LevelUpActivity;
import com.velvino.ui.section.circle.programs.exercises.loseTraining.LoseTrainingActivity;
import com.velvino.utils.DateUtils;
import com.velvino.utils.ScreenUtils;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;

public class FullScreenWorkoutActivity extends Activity implements TrainingDelegate, SensorEventListener,MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener
{

    protected static final String TAG = "WorkoutActivity";

    private ImageButton playButton;
    private TextView subtitle;
    private TextView exerciseTime;
    private TextView totalTime;

    private VideoView videoView;

    private ImageView progressBar;
    /**
     * This is the full bar length in pixels, set once in onCreate and scaled by the break
     * coefficient in updateProgressTimer.
     */
    private int progressBarWidth;

    /**
     * Static so the pause state survives the handoff between this screen and WorkoutActivity. It
     * is read in onCreate, initVideoView and onPrepared before the training's own flag is
     * consulted.
     */
    private static boolean isPaused;
    /**
     * Keeps onSensorChanged from starting the handoff more than once; onResume resets it.
     */
    private boolean orientationChange;

    private static Training training;

    /**
     * Captured in onPrepared, so it is null until the first video is prepared. onPlayVideo checks
     * for that before seeking.
     */
    private MediaPlayer mediaPlayeren;
    private Timer timerSeek;
    private ProgressDialog progressDialog;

    private SensorManager sensorManager = null;

    /**
     * Used in two ways: compared with stepDuration * 10, which is at least 10 only when the step
     * is one second or more in, and used as a 10 ms seek target.
     */
    private static final int MIN_SEEK_TIME = 10;

    /**
     * Must run before the activity is created, because onCreate reads training straight away.
     */
    public static void startActivity(Activity pParentActivity, Training pTraining, boolean pause)
    {
        training = pTraining;
        isPaused = pause;
        Log.e("---FULL ACTIVITY", "activity Step: " + training.getStepDuration() + " pause: " + pause + " pause: " + isPaused + " pause: " + training.isPaused());

        Intent activityIntent = new Intent(pParentActivity, FullScreenWorkoutActivity.class);
        pParentActivity.startActivity(activityIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.workout_full_screen_view);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        playButton = (ImageButton) findViewById(R.id.play_button);
        playButton.setOnClickListener(onPlay);
        // Shows the resume icon when starting paused and the pause icon otherwise.
        playButton.setBackgroundResource(isPaused ? R.drawable.button_video_resume : R.drawable.button_video_pause);

        videoView = (VideoView) findViewById(R.id.video_view);

        progressBar = (ImageView) findViewById(R.id.exercise_progress_bar);
        progressBar.setBackgroundResource(AppFacade.getInstance().getProgressGradient());

        exerciseTime = (TextView) findViewById(R.id.exercise_progress_time);
        exerciseTime.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        totalTime = (TextView) findViewById(R.id.total_time);
        totalTime.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

        Display display = getWindowManager().getDefaultDisplay();
        // For example, a 1280px display at density 2 loses 120px, leaving a 1160px bar.
        progressBarWidth = display.getWidth() - ScreenUtils.convertDpToPixels(this, 60);

        subtitle = (TextView) findViewById(R.id.subtitle_big);

        // Less than one second into a non-break step (for example 0.4 s gives 4 < 10), the
        // exercise restarts rather than seeking almost to zero.
        if((training.getStepDuration() * 10) < MIN_SEEK_TIME && !training.isBreak())
        {
            training.restartExercise();;
        }

        Log.e("---ON CREATE", "activity Step: " + training.getStepDuration() + " pause: " + isPaused + " pause: " + isPaused + " pause: " + training.isPaused());
        updateTimers();

        // From here on, the training's callbacks reach this instance, so timers and video follow
        // the training.
        training.setDelegate(this);

        initVideoView();
    }

    @Override
    protected void onResume()
    {
        // Uses the first accelerometer in the list; a device without one registers nothing.
        if (!sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty())
        {
            sensorManager.registerListener(this, sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Cleared so that the upright check can hand off again after the screen returns to the
        // foreground.
        orientationChange = false;

        super.onResume();
    }

    @Override
    protected void onPause()
    {

        if (training != null)
        {
            Log.e("onPause", "activity Step: " + training.getStepDuration());
        }
        // Going to the background stops the training timer and the music; the check skips this
        // when already paused.
        if (training != null && !training.isPaused())
        {
            pause();
        }

        // Stops sensor events while not in the foreground; onResume registers again.
        sensorManager.unregisterListener(this);

        if (timerSeek != null)
        {
            timerSeek.cancel();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        onExit();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent pEvent)
    {
        if (!orientationChange)
        {
            float x = pEvent.values[0];
            float y = pEvent.values[1];
            // Device held upright: switch back to the portrait workout screen
            boolean isChangeLandscape = false;
            // A tilt of at most ±0.5 on x and a reading of at least 8 on y in either direction
            // counts as upright. For example, x=0.2 and y=9.6 switch screens; x=1.0 does not.
            if (x >= -0.5 && x <= 0.5)
            {
                if (y <= -8.0 || y >= 8.0)
                {
                    isChangeLandscape = true;
                }
            }
            if (isChangeLandscape)
            {
                // Unregistering and setting the flag first means events that arrive during the
                // handoff are ignored.
                sensorManager.unregisterListener(this);

                orientationChange = true;
                // The current pause state is saved before pause() forces a pause, so
                // WorkoutActivity opens paused only if the user had paused.
                isPaused = training.isPaused();
                pause();
                Log.e("---ROTATE FRA FULL", "seekComplete: " + mediaPlayeren.getCurrentPosition() + ", Step: " + training.getStepDuration());
                WorkoutActivity.startActivity(this, training, isPaused);
                finish();
            }
        }
    }

    @Override
    public void onLoadVideo(final ParseFile pVideo)
    {
        Log.e("FullScreenWorkOutActivity", pVideo.getName());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                onHandleSecond();
                onHandleSecond();

                if (training.getCompletedExercises() > 0 && training.isBreak())
                {
                }

                // The video for playback is read again from the current exercise rather than taken
                // from the parameter. The subtitle is shown only for catalog programs.
                ParseFile pVideo = null;
                if (training.getProgram() != null)
                {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(Html.fromHtml(training.currentExercise().getSubtitle()));
                    pVideo = training.currentExercise().getVideo();
                }
                else if (training.getMyProgram() != null)
                {
                    subtitle.setVisibility(View.GONE);
                    pVideo = training.currentExercise().getVideo();
                }

                String path = "";
                if (pVideo != null)
                {
                    // Returns the cached local file's path, or the remote URL when the data cannot
                    // be cached.
                    path = getVideoPath(pVideo);
                }
                Log.i(TAG, "Path: " + path);

                VideoView videoView = (VideoView) findViewById(R.id.video_view);

                if (path != "")
                {
                    Uri uri = Uri.parse(path);
                    // Stopping first releases the previous exercise's playback before the new URI
                    // is set.
                    videoView.stopPlayback();
                    videoView.setVideoURI(uri);
                    videoView.postInvalidate();
                }
                else
                {
                    Uri uri = Uri.parse(pVideo.getUrl());
                    videoView.stopPlayback();
                    videoView.setVideoURI(uri);
                    videoView.postInvalidate();
                }

            }
        });
    }

    @Override
    public void onStopVideo()
    {
        Log.e("onStopVideo", "activity Step: " + training.getStepDuration());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                videoView.stopPlayback();
            }
        });
    }


    @Override
    public void onPlayVideo()
    {
        Log.e("onPlayVideo", "activity Step: " + training.getStepDuration());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("Play", "video start: " + training.getStepDuration());
                updateTimers();
                onHandleSecond();
                if (mediaPlayeren!= null)
                {
                    // Seeks 10 ms in; when the seek finishes, onSeekComplete starts the video
                    // unless the step is a break or the training is paused.
                    mediaPlayeren.seekTo(MIN_SEEK_TIME);
                }

                Log.e("Play", "video run");

                // Set again so that a newly loaded video's player is captured and gets the seek
                // listener. The one-time position seek in onPrepared is not repeated.
                videoView.setOnPreparedListener(FullScreenWorkoutActivity.this);
            }
        });

    }

    @Override
    public void onVisStart()
    {
        Log.e("onVisStart", "activity Step: " + training.getStepDuration());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Starts playback and posts a pause 700 ms later on the UI thread, so only a short
                // stretch plays.
                videoView.start();

                Log.e("Pause", "pause start");

                videoView.setOnPreparedListener(FullScreenWorkoutActivity.this);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Pauser", "2 sek");
                        videoView.pause();
                    }
                }, 700);

            }
        });

    }

    @Override
    public void onFinish()
    {
        // Called on the training's timer thread; the screen and training are handed on from the UI
        // thread, where the other training callbacks also read training.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.e("onFinish", "activity Step: " + training.getStepDuration());
                // Music and timer are stopped, then a completed entry is saved, before the next
                // screen is chosen. The training is passed on before the static is cleared.
                MusicManager.getInstance().stop();
                training.stop();
                saveTraining(true);

                if (!AppFacade.getInstance().isChangeLevel())
                {
                    EndTrainingActivity.startActivity(FullScreenWorkoutActivity.this, training);
                }
                else
                {
                    LevelUpActivity.startActivity(FullScreenWorkoutActivity.this, training);
                }
                training = null;
                finish();
            }
        });
    }

    @Override
    public void onHandleSecond()
    {
        Log.e("onHandleSecond", "activity Step: " + training.getStepDuration());
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                updateTimers();
            }
        });
    }

    @Override
    public void onPauseVideo()
    {
        Log.e("onPauseVideo", "activity Step: " + training.getStepDuration());
        // Unlike most callbacks, this one calls the view directly instead of posting to the UI
        // thread.
        videoView.pause();
    }

    @Override
    public void onContinueVideo()
    {
        Log.e("onContinueVideo", "activity Step: " + training.getStepDuration());
        videoView.start();
    }

    private View.OnClickListener onPlay = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (training.isPaused())
            {
                resume();
            }
            else
            {
                pause();
            }
            // The icon is set from the training's state after toggling, not from the button's
            // previous look.
            playButton.setBackgroundResource(training.isPaused() ? R.drawable.button_video_resume : R.drawable.button_video_pause);
        }
    };

    private void initVideoView()
    {
        ParseFile pVideo = null;

        if (training.getProgram() != null)
        {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(Html.fromHtml(training.currentExercise().getSubtitle()));
            pVideo = training.currentExercise().getVideo();
        }
        else if (training.getMyProgram() != null)
        {
            subtitle.setVisibility(View.GONE);
            pVideo = training.currentExercise().getVideo();
        }

        Log.e("initVideoView1", "time: " + training.getStepDuration());
        String path = getVideoPath(pVideo);
        Log.i(TAG, "Path: " + path);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        if (path != "")
        {
            videoView.setVideoPath(path);

        }

        // onPrepared makes the one-time seek to the training's position and decides whether to
        // play or pause.
        videoView.setOnPreparedListener(this);

        if (!training.isBreak())
        {
            Log.e("video", "video");
            if (!isPaused)
            {
                // The indeterminate dialog appears only for a running, non-break step and is
                // cancelled in onPrepared.
                progressDialog = ProgressDialog.show(FullScreenWorkoutActivity.this, "", "Please wait...", true);
            }
        }
        Log.e("initVideoView4", "activity Step: " + training.getStepDuration());
    }

    private void updateTimers()
    {
        Log.e("updateTimers", "activity Step: " + training.getStepDuration());
        totalTime.setText(DateUtils.shortStringFromDate(training.getTotalRemaining()));
        // The exercise label shows the break remaining time, and the bar below is sized from the
        // break coefficient.
        exerciseTime.setText(DateUtils.shortStringFromDate(training.getBreakRemaining()));
        updateProgressTimer();
    }

    private void updateProgressTimer()
    {
        Log.e("updateProgressTimer", "activity Step: " + training.getStepDuration());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The right margin is width × (1 − coefficient). For example, 1160px at 0.25 gives 1160 −
        // 290 = 870, leaving 290px visible.
        params.setMargins(0, 0, (int) (progressBarWidth - (progressBarWidth * training.getBreakCoefficient())), 0);
        progressBar.setLayoutParams(params);
        progressBar.postInvalidate();
    }

    private void pause()
    {
        Log.e("psue", "activity Step: " + training.getStepDuration());
        // The keep-screen-on flag is dropped while paused so the display may sleep; resume adds it
        // back.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MusicManager.getInstance().pause();
        // The guard stops the timer only once, even when pause is reached from several paths, such
        // as onPause after onExit.
        if (training != null && !training.isPaused())
        {
            training.stop();
            training.setPaused(true);
        }
    }

    private void resume()
    {
        Log.e("resume" , "activity Step: " + training.getStepDuration());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MusicManager.getInstance().resume();
        // The timer starts without checking the state; onPlay calls this only when the training is
        // paused.
        training.start();
        training.setPaused(false);
    }

    private void saveTraining(boolean pComplete)
    {
        Log.e("saveTraining", "activity Step: " + training.getStepDuration());
        // The in-memory history list is updated before calculatePoints, so the points include this
        // session. The same entry is also stored through HistoryDataManager.
        training.complete();
        History history = History.getHistory(training);
        history.setCompleted(pComplete);

        HistoryDataManager.insert(this, history);
        AppFacade.getInstance().getHistorys().add(history);
        AppFacade.getInstance().calculatePoints();
    }

    private void onExit()
    {
        Log.e("onExit", "activity Step: " + training.getStepDuration());
        // The training is paused first so the timer does not run while the dialog is open.
        // Choosing NO leaves it paused until play is pressed.
        if (!training.isPaused())
        {
            pause();
            playButton.setBackgroundResource(R.drawable.button_video_resume);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage("Training is not complete, are you sure you want to exit?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                exit();
            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface pDialog, int which)
            {
                pDialog.cancel();
            }
        });
        dialog.show();
    }

    private void exit()
    {
        MusicManager.getInstance().stop();
        saveTraining(false);

        // A level change leads to the level-up screen even on an early exit; otherwise the result
        // screen for an unfinished training opens.
        if (!AppFacade.getInstance().isChangeLevel())
        {
            LoseTrainingActivity.startActivity(this, training);
        }
        else
        {
            LevelUpActivity.startActivity(this, training);
        }
        // Cleared only after the next screen has received the training through its own
        // startActivity.
        training = null;
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer pMediaPlayer)
    {
        Log.e("onPrepen", "activity Step: " + training.getStepDuration());
        Log.e("---onPrepared", "activity Step: " + training.getStepDuration() + " pause: " + isPaused + " pause: " + isPaused + " pause: " + training.isPaused());
        mediaPlayeren = pMediaPlayer;
        mediaPlayeren.setOnSeekCompleteListener(this);


        Log.e("FullScreen - onPrepared1", "time: " + training.getStepDuration());
        Log.e("FullScreen - onPrepared2", "time: " + training.getStepDuration());
        if (!prepareOnce)
        {
            // One-time sync: one second or more into the step, the video seeks to the same point
            // in milliseconds (2.5 s becomes 2500 ms); otherwise it seeks to 10 ms.
            if ((training.getStepDuration() * 10) >= MIN_SEEK_TIME)
            {
                mediaPlayeren.seekTo((int) (training.getStepDuration() * 1000));

            }
            else
            {
                mediaPlayeren.seekTo(MIN_SEEK_TIME);
            }

            if (progressDialog != null)
            {
                progressDialog.cancel();
            }

            // Follows the static flag from startActivity, so a screen handed over while paused
            // stays paused after loading.
            if (!isPaused)
            {
                resume();
            }
            else
            {
                pause();
            }
            prepareOnce = true;
        }
    }

    /**
     * The flag is per instance, so each new screen after a handoff performs its own first seek.
     */
    private boolean prepareOnce = false;
    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        Log.e("onSeekComplete", "seekComplete: " + mp.getCurrentPosition());

        // During a break the video holds at the seeked frame; otherwise it plays only while the
        // training runs.
        if(!training.isBreak())
        {
            Log.e("onSeekComplete", "start: " + mp.getCurrentPosition());
            if (!training.isPaused())
            {
                videoView.start();

            }
        }
        else
        {
            Log.e("onSeekComplete", "pause: " + mp.getCurrentPosition());
            videoView.pause();
        }
    }

    // Uses the cached copy if present, otherwise caches the loaded data or falls back to the remote URL
    private String getVideoPath(ParseFile video)
    {
        String filename = video.getName();
        String path;

        Log.i("Saving ParseFile", "file: " + filename + " size: ");
        File localFile = new File(getExternalCacheDir(), filename);

        // The external cache directory is created if absent, before the file is written.
        if (getExternalCacheDir().exists())
        {
            Log.i("temp finnes i woa", "jippi");
        }
        else
        {
            Log.i("temp ikke i woa", "dritt");
            getExternalCacheDir().mkdir();
        }

        // Any existing cached file with the same name is reused without checking its contents.
        if (localFile.exists())
        {
            Log.i(TAG, "file.exists");
            path = localFile.getAbsolutePath();
        }
        else if (video.isDataAvailable())
        {
            Log.i(TAG, "dataIsAvailible");
            try
            {
                Log.i(TAG, "Outputstream");
                // Any failure here deletes the partial copy and falls through to the remote URL.
                FileOutputStream fos = new FileOutputStream(localFile);
                try
                {
                    // getData can throw ParseException, which the catch below handles.
                    fos.write(video.getData());
                }
                finally
                {
                    fos.close();
                }
                if (localFile.exists())
                {
                    Log.i(TAG, "file.exists");
                    // On a successful write, the local copy is returned at once.
                    return localFile.getAbsolutePath();
                }
                else
                {
                    Log.i(TAG, "file does not exist");
                }
            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG, "File not found" + e);
            }
            catch (IOException ex)
            {
                Log.e("Download", "Error IO: " + ex.getLocalizedMessage());
                localFile.delete();
            }
            catch (ParseException ex)
            {
                Log.e("Download", "Error Parse: " + ex.getLocalizedMessage());
                localFile.delete();
            }
            path = video.getUrl();
        }
        else
        {
            Log.e("Download", "Error File is not offline: ");
            // With no loaded data to cache, the video streams from its remote URL.
            path = video.getUrl();
        }

        return path;
    }
}
