/*
 * Runs a timed workout screen: a Training object drives the session and calls back into this
 * activity, as its TrainingDelegate, to load, play, pause and stop the exercise video and to
 * refresh the timers, title and progress bar. Session state arrives through static fields that
 * startActivity sets before the activity is created, so one of the startActivity overloads must
 * run first. On a first start the activity walks the program's exercise videos one at a time,
 * saving each, and only then starts music and the training timer; otherwise it reopens the current
 * exercise's video and seeks to the elapsed step time. Exiting and finishing both save a History
 * record and hand the training to an end, lose or level-up screen, then set training to null. An
 * accelerometer listener hands the session to FullScreenWorkoutActivity when the device is turned
 * sideways.
 */
package com.velvino.ui.section.circle.programs.exercises.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.velvino.managers.ActivityManager;
import com.velvino.managers.FontsManager;
import com.velvino.managers.MusicManager;
import com.velvino.ui.section.circle.programs.exercises.endTraining.EndTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.levelUp.LevelUpActivity;
import com.velvino.ui.section.circle.programs.exercises.loseTraining.LoseTrainingActivity;
import com.velvino.utils.DateUtils;
import com.velvino.utils.ScreenUtils;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ProgressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity containing workout session
 */
public class WorkoutActivity extends Activity implements TrainingDelegate, SensorEventListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    protected static final String TAG = "WorkoutActivity";
    /**
     * One request code is shared by the volume and music screens, so onActivityResult handles both
     * returns the same way.
     */
    private static final int MY_MUSIC_CODE = 0;
    /**
     * Milliseconds; onPlayVideo seeks the prepared player here, which triggers onSeekComplete to
     * start or hold the video.
     */
    private static final int MIN_SEEK_TIME = 10;

    /**
     * These statics are written by startActivity before the Intent is sent and read in onCreate,
     * so they carry the session into the new instance; a second instance would see the same
     * values.
     */
    private static boolean isFirstStart;
    private static boolean isPaused;
    private static Training training;
    private static ProgressDialog dialog;
    /**
     * Set to true by exit(); startActivity and onCreate both reset it to false.
     */
    private static boolean canceled;
    /**
     * Application context captured in onCreate; getAppContext returns null until the first
     * instance has been created.
     */
    private static Context context;
    private SensorManager sensorManager = null;
    private TextView title;
    private ImageView progressBar;
    private int progressBarWidth;
    private TextView exerciseTime;
    private TextView totalTime;
    private VideoView videoView;
    private ImageButton soundButton;
    private RelativeLayout exitButton;
    private RelativeLayout pauseButton;
    private RelativeLayout resumeButton;
    private RelativeLayout myMusicButton;
    private ImageButton playVideoButton;
    private TextView breakRemainingHeader;
    private TextView downloadTitle;
    private ImageView downloadBar;
    private int downloadBarWidth;
    private RelativeLayout downloadHolder;
    private ParseFile downloadingFile;
    /**
     * Index of the next exercise video that download() handles; it only grows, and once it reaches
     * the exercise count the download stage is over.
     */
    private int downloading = 0;
    private ProgressDialog progressDialog;
    private boolean activateButtons;
    /**
     * Guards onSensorChanged so that one sideways reading hands the session to the full-screen
     * activity only once; onResume resets it.
     */
    private boolean orientationChanged;
    private TextView subtitle;
    private MediaPlayer mediaPlayeren;
    /**
     * Pauses first so the timer and music are stopped while the volume screen is open; the return
     * is handled in onActivityResult.
     */
    private View.OnClickListener onSound = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pause();
            ActivityManager.startActivityForResult(WorkoutActivity.this, MY_MUSIC_CODE, "SettingVolumeActivity");
        }
    };

    private View.OnClickListener onExit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onExit();
        }
    };

    private View.OnClickListener onMyMusic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityManager.startActivityForResult(WorkoutActivity.this, MY_MUSIC_CODE, "MyMusicActivity");
        }
    };

    private View.OnClickListener onPause = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pause();
        }
    };
    private View.OnClickListener onResume = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resume();
        }
    };
    /**
     * Makes onPrepared seek and apply the pause state only for the first preparation in this
     * instance; later preparations after onLoadVideo only re-register the seek listener.
     */
    private boolean prepareOnce = false;
    private ProgressCallback progressCallback = new ProgressCallback() {
        @Override
        public void done(Integer percentDone) {
            Log.e(TAG, "Downloading:(" + (downloading + 1) + ") " + percentDone);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Percent becomes a fraction of the bar width that is used as the right margin; for
            // example, 40 percent of a 1000 px bar gives a 400 px margin.
            double fakt = percentDone.intValue() / 100.0;
            double percent = downloadBarWidth * fakt;
            int per = (int) Math.round(percent);
            params.setMargins(0, 0, per, 0);
            downloadBar.setLayoutParams(params);
            downloadBar.postInvalidate();
        }
    };
    /**
     * Method launches workout session from parent activity
     *
     * @param parentActivity - parent activity
     */
    public static void startActivity(Activity parentActivity, Training training) {
        // Fresh session: isFirstStart true makes onCreate run the download path before the
        // training starts.
        WorkoutActivity.training = training;
        isPaused = false;
        isFirstStart = true;
        canceled = false;
        Intent myIntent = new Intent(parentActivity, WorkoutActivity.class);
        parentActivity.startActivity(myIntent);
    }

    /**
     * Reopens an already running session, for example after the full-screen view; isFirstStart
     * false makes onCreate reload the current video instead of downloading, and isPaused decides
     * whether onPrepared resumes or pauses.
     */
    public static void startActivity(Activity parentActivity, Training training, boolean isPaused) {
        WorkoutActivity.training = training;
        WorkoutActivity.isPaused = isPaused;
        isFirstStart = false;
        canceled = false;
        Intent myIntent = new Intent(parentActivity, WorkoutActivity.class);
        parentActivity.startActivity(myIntent);
    }

    public static Context getAppContext() {
        return WorkoutActivity.context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else so getAppContext works while the rest of onCreate runs.
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_view);
        canceled = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /**
         * Setup sensor service.
         */
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        /**
         * Set exercise name.
         */
        title = (TextView) findViewById(R.id.exercise_name_text);
        title.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));


        /**
         * Setup and prepare exercice progress bar.
         */
        progressBar = (ImageView) findViewById(R.id.exercise_progress_bar);
        progressBar.setBackgroundResource(AppFacade.getInstance().getProgressGradient());
        Display display = getWindowManager().getDefaultDisplay();

        // Usable bar width is the screen width minus 20 dp; on a 1080 px screen at 3x density that
        // is 1080 - 60 = 1020 px, the maximum right margin for updateBreakCoefficient.
        progressBarWidth = display.getWidth() - ScreenUtils.convertDpToPixels(this, 20);


        /**
         * Setup exercise and total solvings time.
         */
        exerciseTime = (TextView) findViewById(R.id.exercise_progress_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        totalTime.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        breakRemainingHeader = (TextView) findViewById(R.id.break_remaining_header);

        /**
         * Setup workout video view.
         */
        videoView = (VideoView) findViewById(R.id.video_view);

        /**
         * Setup buttons.
         */
        soundButton = (ImageButton) findViewById(R.id.sound_button);
        soundButton.setOnClickListener(onSound);
        soundButton.setVisibility(View.VISIBLE);
        exitButton = (RelativeLayout) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(onExit);
        myMusicButton = (RelativeLayout) findViewById(R.id.music_button);
        myMusicButton.setOnClickListener(onMyMusic);
        pauseButton = (RelativeLayout) findViewById(R.id.pause_button);
        pauseButton.setOnClickListener(onPause);
        resumeButton = (RelativeLayout) findViewById(R.id.resume_button);
        resumeButton.setOnClickListener(onResume);
        playVideoButton = (ImageButton) findViewById(R.id.play_button);
        playVideoButton.setOnClickListener(onResume);

        /**
         * Set download state.
         */
        downloadTitle = (TextView) findViewById(R.id.exercise_download_title);
        downloadTitle.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        downloadBar = (ImageView) findViewById(R.id.exercise_download_bar);
        downloadBar.setBackgroundResource(AppFacade.getInstance().getProgressGradient());
        downloadBarWidth = display.getWidth() - ScreenUtils.convertDpToPixels(this, 20);
        downloadHolder = (RelativeLayout) findViewById(R.id.download_holder);
        subtitle = (TextView) findViewById(R.id.subtitle);

        // Registering the delegate before the timers are read lets the training call back into
        // this instance from here on.
        training.setDelegate(this);

        if (!isFirstStart) {
            Log.e(TAG, "!isFirstStart");
            // A step under one second old (stepDuration * 10 < 10 means stepDuration < 1.0) is
            // restarted, unless it is a break.
            if ((training.getStepDuration() * 10) < 10.0 && !training.isBreak()) {
                training.restartExercise();
            }

            if (training.isPaused()) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
            updateTimers();
            updateTitle();

            // The video path seeks and resumes in onPrepared, so the training is not started here
            // directly.
            initVideoView();
        } else {
            // Controls stay hidden until playbackIsReady reveals them, which happens once the
            // second video step begins or the whole list is done.
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            playVideoButton.setVisibility(View.GONE);
            Log.e(TAG, "isFirstStart");
            updateTimers();
            updateTitle();
            showProgress();
            // Lets playbackIsReady reveal the controls once only; it is never set on the reopen
            // path.
            activateButtons = true;
            download();
        }
    }

    @Override
    protected void onResume() {
        // register this activity as accelerometer listener
        // A phone without an accelerometer keeps the portrait screen.
        if (!sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
            // Only the first accelerometer is used; onPause unregisters it, so readings only
            // arrive while the screen is in front.
            sensorManager.registerListener(this, sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Cleared so a new sideways tilt after returning can trigger the full-screen handoff
        // again.
        orientationChanged = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // unregister listener
        if (training != null && !training.isPaused()) {
            pause();
        }
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as the exit button, so leaving always records
        // an incomplete History.
        onExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        if (requestCode == MY_MUSIC_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // After the music or volume screen returns OK, music is prepared again and the
                // video is moved back to the current step; stepDuration is in seconds, so 12.5
                // becomes 12500 ms.
                MusicManager.getInstance().prepare();
                videoView.seekTo((int) (training.getStepDuration() * 1000));
            }
        }
    }

    @Override
    public void onLoadVideo(ParseFile video) {
        // Training callbacks can arrive off the UI thread, so all view work is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTitle();
                onHandleSecond();

                if (training.getCompletedExercises() > 0 && training.isBreak()) {
                }
                // The video argument is not used; this local shadows it and the clip comes from
                // training.currentExercise() for either a program or a user program.
                ParseFile video = null;

                if (training.getProgram() != null) {
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(Html.fromHtml(training.currentExercise().getSubtitle()));
                    video = training.currentExercise().getVideo();
                } else if (training.getMyProgram() != null) {
                    subtitle.setVisibility(View.GONE);
                    video = training.currentExercise().getVideo();
                }

                String path = "";

                if (video != null) {
                    // getVideoPath returns a saved file's absolute path when one exists, or the
                    // file's URL otherwise.
                    path = getVideoPath(video);
                }

                Log.i(TAG, "Path: " + path);
                VideoView videoView = (VideoView) findViewById(R.id.video_view);

                if (path != "") {
                    Uri uri = Uri.parse(path);
                    // Stopping first releases the previous clip; the new URI prepares again and
                    // calls onPrepared, where prepareOnce skips the first-run seek.
                    videoView.stopPlayback();
                    videoView.setVideoURI(uri);
                    videoView.postInvalidate();
                } else {
                    Uri uri = Uri.parse(video.getUrl());
                    videoView.stopPlayback();
                    videoView.setVideoURI(uri);
                    videoView.postInvalidate();
                }
            }
        });
    }

    @Override
    public void onStopVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title is refreshed because the exercise index may have moved when the
                // training stops its video.
                updateTitle();
                videoView.stopPlayback();
            }
        });
    }

    @Override
    public void onPlayVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "video start: " + training.getStepDuration());
                updateTitle();
                onHandleSecond();
                Log.e(TAG, "break: " + training.getBreakDuration());

                // mediaPlayeren is only set once onPrepared has run; the seek fires
                // onSeekComplete, which starts the video during an exercise or keeps it paused
                // during a break.
                if(mediaPlayeren != null){
                    mediaPlayeren.seekTo(MIN_SEEK_TIME);
                }
                Log.e(TAG, "video run");
                videoView.setOnPreparedListener(WorkoutActivity.this);
            }
        });
    }

    @Override
    public void onVisStart() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // During a break (break duration above zero) the video runs for 700 ms and then
                // pauses; the Handler is created on the UI thread here, so the delayed pause also
                // runs there.
                videoView.start();
                Log.e(TAG, "onVisStart: pause start");
                videoView.setOnPreparedListener(WorkoutActivity.this);

                if (training.getBreakDuration() > 0) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "onVisStart: pause start");
                            videoView.pause();
                        }
                    }, 700);
                }
            }
        });

    }

    @Override
    public void onFinish() {
        // Called on the training's timer thread; the screen and training are handed on from the UI
        // thread, where the other training callbacks also read training.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // saveTraining(true) runs before the hand-off so the History record and points are
                // updated first; training is then nulled so late onHandleSecond posts do nothing.
                training.stop();
                saveTraining(true);
                MusicManager.getInstance().stop();

                // The level-change flag picks the level-up screen over the normal end screen, the
                // same choice exit() makes.
                if (!AppFacade.getInstance().isChangeLevel()) {
                    EndTrainingActivity.startActivity(WorkoutActivity.this, training);
                } else {
                    LevelUpActivity.startActivity(WorkoutActivity.this, training);
                }
                training = null;
                finish();
            }
        });
    }

    @Override
    public void onHandleSecond() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted ticks can arrive after onFinish or exit() has set training to null, so
                // the null check stops updateTimers from reading it.
                if (training != null) {
                    updateTimers();
                }
            }
        });
    }

    @Override
    public void onPauseVideo() {
        // Unlike the other callbacks, these two act on the VideoView directly without posting to
        // the UI thread.
        videoView.pause();
    }

    @Override
    public void onContinueVideo() {
        videoView.start();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!orientationChanged) {

            // assign directions
            float acceletationX = event.values[0];
            float acceletationZ = event.values[2];

            // device turned to landscape: switch to full screen workout
            if ((acceletationX < -8 || acceletationX > 8) && acceletationZ < 5) {
                sensorManager.unregisterListener(this);
                orientationChanged = true;
                // The pause state is read before pause() forces it to true, so the full-screen
                // activity receives whether the user had paused.
                isPaused = training.isPaused();
                pause();
                FullScreenWorkoutActivity.startActivity(this, training, isPaused);
                // Finishing runs onPause, which sees the training already paused and only
                // unregisters the sensor.
                finish();
            }
        }
    }

    /**
     * Reopen path: loads the current exercise's video and waits for onPrepared, which seeks,
     * closes the dialog and resumes or pauses.
     */
    private void initVideoView() {
        Log.e(TAG, "init");
        ParseFile video = null;

        if (training.getProgram() != null) {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(Html.fromHtml(training.currentExercise().getSubtitle()));
            video = training.currentExercise().getVideo();
        } else if (training.getMyProgram() != null) {
            subtitle.setVisibility(View.GONE);
            video = training.currentExercise().getVideo();
        }

        String path = getVideoPath(video);
        Log.i(TAG, "Path: " + path);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);

        // When the path string is not the same object as the empty literal it is set as the video
        // path; getVideoPath returns either a file path or the file's URL.
        if (path != "") {
            videoView.setVideoPath(path);
        }
        videoView.setOnPreparedListener(this);

        if (!training.isBreak()) {
            Log.e(TAG, "video");
            // The wait dialog is shown only for a running exercise; onPrepared cancels it when the
            // video is ready.
            if (!isPaused) {
                progressDialog = ProgressDialog.show(this, "", "Please wait...", true);
            }
        }
    }

    private void onExit() {
        // The training is paused before asking, so the timer and music are stopped while the
        // dialog is up; NO only closes the dialog and leaves it paused.
        if (!training.isPaused()) {
            pause();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage("Training is not complete, are you sure you want to exit?");

        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exit();
            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void exit() {
        canceled = true;

        // Cancels the transfer that download() is running, so its callback does not keep going;
        // download() also returns early once training is null.
        if (downloadingFile != null) {
            Log.i(TAG, "exit og downloading file finnes");
            downloadingFile.cancel();
        } else {
            Log.i(TAG, "exit - ingen fil");
        }

        // Recorded as not complete; saveTraining must run before training is handed on and set to
        // null.
        saveTraining(false);
        MusicManager.getInstance().stop();

        if (!AppFacade.getInstance().isChangeLevel()) {
            LoseTrainingActivity.startActivity(this, training);
        } else {
            LevelUpActivity.startActivity(this, training);
        }
        training = null;
        finish();
    }

    /**
     * Shows the paused controls and lets the screen turn off; the training null check is needed
     * because onPause and the sensor handoff can call this late.
     */
    private void pause() {
        soundButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);
        myMusicButton.setVisibility(View.VISIBLE);
        playVideoButton.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MusicManager.getInstance().pause();

        if (training != null) {
            // stop() halts the training timer and setPaused(true) records it, which onPause,
            // onSeekComplete and onExit read later.
            training.stop();
            training.setPaused(true);
        }
    }

    /**
     * Mirror of pause(); training must be non-null here, as there is no null check.
     */
    private void resume() {
        soundButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        resumeButton.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);
        myMusicButton.setVisibility(View.GONE);
        playVideoButton.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MusicManager.getInstance().resume();
        training.start();
        training.setPaused(false);
    }

    /**
     * Used once, when every video has been handled in download(); unlike resume() it starts music
     * playback from the beginning.
     */
    private void startTraining() {
        MusicManager.getInstance().play();
        training.start();
    }

    /**
     * Update exercise and total timers.
     */
    private void updateTimers() {
        totalTime.setText(DateUtils.shortStringFromDate(training.getTotalRemaining()));
        // The exercise timer always shows getBreakRemaining, whether the step is a break or an
        // exercise; only the header text changes.
        exerciseTime.setText(DateUtils.shortStringFromDate(training.getBreakRemaining()));
        breakRemainingHeader.setText(training.isBreak() ? "Break Remaining:" : "Exercise Remaining:");
        updateBreakCoefficient();
    }

    /**
     * Update progress bar according to duration coefficient.
     */
    private void updateBreakCoefficient() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Right margin = width × (1 − coefficient); with a 1020 px bar and a coefficient of 0.25
        // the margin is 765 px, so 255 px of the bar shows. A coefficient of 0 hides the bar and 1
        // fills it.
        params.setMargins(0, 0, (int) (progressBarWidth - (progressBarWidth * training.getBreakCoefficient())), 0);
        progressBar.setLayoutParams(params);
        progressBar.postInvalidate();
    }

    /**
     * Update workout title text.
     */
    private void updateTitle() {
        // Index is zero-based; index 2 of 8 exercises shows "Exercise 3/8".
        title.setText(String.format("Exercise %d/%d", training.getCurrentExerciseIndex() + 1, training.getTotalExercises()));
    }

    /**
     * Save training history into database.
     *
     * @param isComplete - boolean describing whether training is complete.
     */
    private void saveTraining(boolean isComplete) {
        // complete() runs before History.getHistory so the record is built from the completed
        // training; the entry goes to the database and to the in-memory list before points are
        // recalculated.
        training.complete();
        History history = History.getHistory(training);
        history.setCompleted(isComplete);
        history.setDeleted(false);
        HistoryDataManager.insert(this, history);
        AppFacade.getInstance().getHistorys().add(history);
        AppFacade.getInstance().calculatePoints();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayeren = mp;
        mediaPlayeren.setOnSeekCompleteListener(this);
        // The seek goes to the elapsed step time in ms when at least one second has passed, for
        // example 7.2 s becomes 7200; under one second it seeks to 10 ms. onSeekComplete then
        // starts or holds playback.
        if (!prepareOnce) {
            if ((training.getStepDuration() * 10) >= 10.0) {
                mediaPlayeren.seekTo((int) (training.getStepDuration() * 1000));
            } else {
                mediaPlayeren.seekTo(10);
            }

            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // The static isPaused from startActivity decides the starting state; on a first start
            // it is false, so this resumes.
            if (!isPaused) {
                resume();
            } else {
                pause();
            }
            prepareOnce = true;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.e(TAG, "seekComplete: " + mp.getCurrentPosition());
        // Seeking into an exercise restarts playback unless the user paused; seeking into a break
        // always holds the frame.
        if (!training.isBreak()) {
            Log.e(TAG, "start: " + mp.getCurrentPosition());
            if (!training.isPaused()) {
                videoView.start();
            }
        } else {
            Log.e(TAG, "pause: " + mp.getCurrentPosition());
            videoView.pause();
        }
    }

    /**
     * Handles videos one at a time by recursion: each saved or failed transfer increments
     * downloading and calls download() again, and a video already in memory recurses at once
     * without waiting. After the last one it reveals the controls and starts the training.
     */
    private void download() {
        Log.e(TAG, "Downloading nr: " + downloading);
        // Background callbacks can return after exit() or onFinish has cleared training, which
        // ends the chain here.
        if (training == null) {
            return;
        } else if (downloading > 0) {
            Log.i(TAG, "Downloading > 0");
            // From the second step on, the controls are revealed and the first-video dialog from
            // showProgress is closed, so the workout can be controlled while later videos load.
            playbackIsReady();
            dialog.cancel();
            dialog.dismiss();
        }
        if (training.getProgram() != null) {
            // Shows the one-based step; when downloading equals the size it reads, for example,
            // "Downloading 9/8" until playbackIsReady hides it.
            downloadTitle.setText("Downloading " + (downloading + 1) + "/" + training.getProgram().getExercises().size());

            if (downloading < training.getProgram().getExercises().size()) {
                Exercise exercise = training.getProgram().getExercises().get(downloading);
                final ParseFile file = exercise.getVideo();
                final String name = file.getName();
                Log.e(TAG, "name: " + name);
                // isDataAvailable means the bytes are already held in memory, so the step is
                // skipped without saving.
                if (file.isDataAvailable()) {
                    Log.e(TAG, "Data is availible");
                    downloading++;
                    download();
                } else {
                    Log.e(TAG, "Downloading");
                    file.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            // A failed download is not saved; that video streams from its URL.
                            if (e == null) {
                                saveFile(name, data);
                            }
                            downloading++;
                            download();
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(Integer i) {
                            downloadProgress(i);
                        }
                    });
                }
            } else {
                playbackIsReady();
                startTraining();
            }
        } else if (training.getMyProgram() != null) {

            downloadTitle.setText("Downloading " + (downloading + 1) + "/" + training.getMyProgram().getExercises().size());

            if (downloading < training.getMyProgram().getExercises().size()) {
                MyExercise myExercise = training.getMyProgram().getExercises().get(downloading);
                Exercise exercise = myExercise.getExercise();
                // Kept in a field so exit() can cancel this transfer.
                downloadingFile = exercise.getVideo();
                final String name = downloadingFile.getName();
                Log.e(TAG, "name: " + name);
                if (downloadingFile.isDataAvailable()) {
                    Log.e(TAG, "Data is availible");
                    downloading++;
                    download();
                } else {
                    Log.e(TAG, "Downloading");
                    downloadingFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            // A failed download is not saved; that video streams from its URL.
                            if (e == null) {
                                saveFile(name, data);
                            }
                            downloading++;
                            download();
                        }
                    }, new ProgressCallback() {
                        @Override
                        public void done(Integer i) {
                            downloadProgress(i);
                        }
                    });
                }
            } else {
                playbackIsReady();
                startTraining();
            }
        }
    }

    private void playbackIsReady() {
        // The controls are revealed only once, on a first start, no matter how many download steps
        // call this.
        if (activateButtons) {
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            playVideoButton.setVisibility(View.VISIBLE);
            activateButtons = false;
        }

        if(training != null && training.getMyProgram() != null) {
            // The download bar and title are hidden only once every exercise has been handled.
            if (downloading >= training.getMyProgram().getExercises().size()) {
                downloadHolder.setVisibility(View.GONE);
                downloadTitle.setVisibility(View.GONE);
                downloadBar.setVisibility(View.GONE);
            }
        } else if(training != null && training.getProgram() != null) {
            if (downloading >= training.getProgram().getExercises().size()) {
                downloadHolder.setVisibility(View.GONE);
                downloadTitle.setVisibility(View.GONE);
                downloadBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Right margin grows with percent: 30 percent on a 1020 px bar gives round(306.0) = 306 px.
     */
    public void downloadProgress(Integer integer) {
        Log.e(TAG, "Downloading:(" + (downloading + 1) + ") " + integer);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        double fakt = integer.intValue() / 100.0;
        double precent = downloadBarWidth * fakt;
        int per = (int) Math.round(precent);

        params.setMargins(0, 0, per, 0);
        downloadBar.setLayoutParams(params);
        downloadBar.postInvalidate();
    }

    private void saveFile(String name, byte[] data) {
        Log.e(TAG, "file: " + name + " size: " + data.length);
        // The File built under the external cache dir only supplies the name; the bytes go through
        // openFileOutput with MODE_PRIVATE, which writes to the app's private storage and replaces
        // any file of that name.
        File file = new File(getExternalCacheDir(), name);
        if (getExternalCacheDir().exists()) {
            Log.e(TAG, "Directory finnes");
        } else {
            Log.e(TAG, "Directory finnes ikke");
            getExternalCacheDir().mkdir();
        }
        try {
            FileOutputStream fileOutputStream = openFileOutput(file.getName(), Context.MODE_PRIVATE);
            try {
                fileOutputStream.write(data);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            // A write failure is only logged; the chain in download() still goes on to the next
            // video.
            Log.e(TAG, "Error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Get video file path.
     *
     * @param video - parse video file.
     * @return the path to file if loaded successfully, otherwise full video url is returned.
     */
    private String getVideoPath(ParseFile video) {
        // video must be non-null. The lookup order is an existing file in the external cache dir,
        // then the in-memory bytes written to that file, and otherwise the file's URL for
        // streaming.
        String name = video.getName();
        Log.i(TAG, "Get file: " + name + " size: ");
        File file = new File(getExternalCacheDir(), name);
        // Creates the cache directory if it is missing, so the file write below has a place to go.
        if (getExternalCacheDir().exists()) {
            Log.i(TAG, "Directory finnes");
        } else {
            Log.i(TAG, "dritt");
            getExternalCacheDir().mkdir();
        }

        if (file.exists()) {
            Log.i(TAG, "file.exists");
            return file.getAbsolutePath();
        } else if (video.isDataAvailable()) {
            Log.i(TAG, "dataIsAvailible");
            try {
                Log.i(TAG, "Outputstream");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    fileOutputStream.write(video.getData());
                } finally {
                    fileOutputStream.close();
                }
                if (file.exists()) {
                    Log.i(TAG, "file.exists");
                    return file.getAbsolutePath();
                } else {
                    Log.i(TAG, "file does not exist");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "File not found" + e);
            } catch (IOException e) {
                Log.e(TAG, "Error IO: " + e.getLocalizedMessage());
            } catch (ParseException e) {
                Log.e(TAG, "Error Parse: " + e.getLocalizedMessage());
            }
            // Any write or read failure falls back to the URL, so playback can still stream.
            return video.getUrl();
        } else {
            Log.e(TAG, "Error File is not offline: ");
            return video.getUrl();
        }
    }

    /**
     * Show preparing video progress dialog.
     */
    public void showProgress() {
        // Stored in the static dialog field that download() cancels at the start of its second
        // step; it can also be cancelled by the user.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Downloading first video!");
        dialog.show();
    }
}
