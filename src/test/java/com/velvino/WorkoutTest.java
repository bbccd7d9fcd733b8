/*
 * Plays real workouts of the Upper body program from end to end. It opens the program from the
 * types screen, sets breaks and rounds with the pickers, starts the workout screen, lets the first
 * video load through Host.prepareVideo, and then either waits for the workout to finish or leaves
 * it early. The static helpers are also called from the results, start and program tests to reach
 * the screens after a workout, in the order openUpperBody, a start helper, then waiting on the
 * workout. The history rows written for the signed-in user are read back from the backend as JSON
 * through historyRows.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.parse.ParseUser;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.ui.section.circle.programs.exercises.endTraining.EndTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.loseTraining.LoseTrainingActivity;
import com.velvino.ui.section.circle.programs.exercises.workout.FullScreenWorkoutActivity;
import com.velvino.ui.section.circle.programs.exercises.workout.WorkoutActivity;
import com.velvino.ui.section.myMusic.MyMusicActivity;
import com.velvino.ui.section.settings.volume.SettingVolumeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

public class WorkoutTest extends AppTest {

    /** Programs tab, men, the first program ("Upper body": Plank 3 s, Push-up 2 s): its exercise list. */
    static AbilicaExercisesActivity openUpperBody() throws Exception {
        // Row 0 of the programs list opens the men's programs, and row 0 of that list is Upper
        // body. Each list is awaited because its rows load from the backend.
        AbilicaTypeActivity types = Robolectric.buildActivity(AbilicaTypeActivity.class).setup().get();
        click((ListView) types.findViewById(R.id.programs_list), 0);
        Activity programs = Host.build(shadowOf(types).getNextStartedActivity());
        ListView list = (ListView) programs.findViewById(R.id.abilica_programs_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        click(list, 0);
        // Host.next returns the intent the programs screen started, and the exercises screen is
        // built from it.
        AbilicaExercisesActivity exercises = (AbilicaExercisesActivity) Host.build(Host.next(programs));
        ListView exerciseList = (ListView) exercises.findViewById(R.id.abilica_exercises_list);
        // Two rows mean Plank and Push-up have loaded; later steps read them by index.
        await(() -> exerciseList.getAdapter().getCount() == 2);
        return exercises;
    }

    /** Sets the break to 0 s and starts: the workout screen. */
    static WorkoutActivity startWithoutBreaks(AbilicaExercisesActivity exercises) throws Exception {
        exercises.findViewById(R.id.seconds_button).performClick();
        // Six taps on minus take the default 30 s break down to 0 in steps of 5 s.
        for (int i = 0; i < 6; i++) exercises.findViewById(R.id.seconds_minus_button).performClick();
        exercises.findViewById(R.id.start_button).performClick();
        return (WorkoutActivity) Host.build(shadowOf(exercises).getNextStartedActivity());
    }

    /** Starts without breaks and lets the first video load: the running workout. */
    static WorkoutActivity startPlaying(AbilicaExercisesActivity exercises) throws Exception {
        WorkoutActivity workout = startWithoutBreaks(exercises);
        VideoView video = (VideoView) workout.findViewById(R.id.video_view);
        // Host.prepareVideo is called only after a URI has been set on the video view.
        assertTrue(await(() -> shadowOf(video).getVideoURIString() != null));
        Host.prepareVideo(video);
        return workout;
    }

    /** Runs a workout of the program to its end: the screen that follows it. */
    static Intent runToTheEnd(AbilicaExercisesActivity exercises) throws Exception {
        WorkoutActivity workout = startPlaying(exercises);
        // The 5 s workout runs on the real clock, so finishing is awaited; the intent read
        // afterwards is the screen the workout started as it closed.
        assertTrue(await(workout::isFinishing));
        return shadowOf(workout).getNextStartedActivity();
    }

    static Intent runUpperBody() throws Exception {
        return runToTheEnd(openUpperBody());
    }

    static void click(ListView list, int row) {
        // The row view is built from the adapter and passed with the row number as both position
        // and id, as a tap on that row would be.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Reading from the decor view searches the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The user's history rows as the backend holds them. */
    static String historyRows() throws Exception {
        // The same pointer query as for settings, run on the HistoryProgram class.
        return backend("classes/HistoryProgram?where={\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}");
    }

    static SensorEvent accelerometer(float x, float y, float z) {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Values are in m/s²: 9.8 along x is gravity across the device, as when it is held in
        // landscape, and 9.8 along y is as when it is held upright.
        return SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).build();
    }

    @Test
    public void exerciseListPickersAndStart() throws Exception {
        startSignedIn();
        AbilicaExercisesActivity exercises = openUpperBody();
        ListView list = (ListView) exercises.findViewById(R.id.abilica_exercises_list);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1. Plank", text(first, R.id.name));
        // Durations are shown as m:ss, so Plank's 3 s reads 0:03 min.
        assertEquals("0:03 min", text(first, R.id.duration));
        assertEquals("2. Push-up", text(list.getAdapter().getView(1, null, list), R.id.name));
        // (3 + 30) + (2 + 30) - the last break
        assertEquals("0 min 35 sec", text(exercises, R.id.total_time_text));

        // Plus buttons show only for the picker that is open; seconds opens the break picker, and
        // times switches to rounds, hiding the seconds plus button.
        assertEquals(View.INVISIBLE, exercises.findViewById(R.id.seconds_plus_button).getVisibility());
        exercises.findViewById(R.id.seconds_button).performClick();
        assertEquals(View.VISIBLE, exercises.findViewById(R.id.seconds_plus_button).getVisibility());
        // Seven taps, one more than needed from 30 s, show that the break stops at 0.
        for (int i = 0; i < 7; i++) exercises.findViewById(R.id.seconds_minus_button).performClick();
        assertEquals("0", text(exercises, R.id.seconds_text));
        exercises.findViewById(R.id.times_button).performClick();
        assertEquals(View.INVISIBLE, exercises.findViewById(R.id.seconds_plus_button).getVisibility());
        for (int i = 0; i < 25; i++) exercises.findViewById(R.id.times_plus_button).performClick();
        // Twenty-five taps from the default single round stop at 20, the upper bound.
        assertEquals("20", text(exercises, R.id.times_text));
        exercises.findViewById(R.id.times_minus_button).performClick();
        assertEquals("19", text(exercises, R.id.times_text));
        // 19 rounds of 3 + 2 s with no break give 95 s, shown as 1 min 35 sec.
        assertEquals("1 min 35 sec", text(exercises, R.id.total_time_text));
        exercises.findViewById(R.id.seconds_button).performClick();
        // One plus tap sets a 5 s break. The 38 exercises have 37 breaks between them, so 95 + 185
        // gives 280 s.
        exercises.findViewById(R.id.seconds_plus_button).performClick();
        // 19 rounds of 3 + 2 s with a 5 s break after each exercise but the last
        assertEquals("4 min 40 sec", text(exercises, R.id.total_time_text));

        exercises.findViewById(R.id.music_button).performClick();
        assertEquals(MyMusicActivity.class.getName(), shadowOf(exercises).getNextStartedActivity().getComponent().getClassName());
        exercises.findViewById(R.id.start_button).performClick();
        WorkoutActivity workout = (WorkoutActivity) Host.build(shadowOf(exercises).getNextStartedActivity());
        // The counter counts exercises over all rounds: 2 times 19 gives 38.
        assertEquals("Exercise 1/38", text(workout, R.id.exercise_name_text));
        workout.findViewById(R.id.pause_button).performClick(); // its timer stops
    }

    @Test
    public void aFinishedWorkoutIsSavedAndASecondOneStartsWithoutDownloading() throws Exception {
        startSignedIn();
        Intent next = runUpperBody();
        assertEquals(EndTrainingActivity.class.getName(), next.getComponent().getClassName());
        // The saved row is awaited; it holds completed true, the 5 s duration, and pointers to the
        // Program and HistoryExercise classes.
        assertTrue(await(() -> historyRows().contains("\"completed\":true")));
        assertTrue(historyRows().contains("\"duration\":5"));
        assertTrue(historyRows().contains("\"className\":\"Program\""));
        assertTrue(historyRows().contains("\"className\":\"HistoryExercise\""));

        // the videos are on the phone now: the next workout plays at once, also on a phone without an accelerometer
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Every accelerometer is removed, so the second workout has to start without one.
        for (Sensor sensor : sensors.getSensorList(Sensor.TYPE_ACCELEROMETER)) shadowOf(sensors).removeSensor(sensor);
        WorkoutActivity again = startWithoutBreaks(openUpperBody());
        assertNotNull(shadowOf((VideoView) again.findViewById(R.id.video_view)).getVideoURIString());
        // With the videos on the device, the download holder is gone and a video URI is set right
        // away.
        assertEquals(View.GONE, again.findViewById(R.id.download_holder).getVisibility());
        again.findViewById(R.id.pause_button).performClick(); // its timer stops
    }

    @Test
    public void aWorkoutOfTwoRoundsShowsEachExercisesSubtitleToItsEnd() throws Exception {
        startSignedIn();
        AbilicaExercisesActivity exercises = openUpperBody();
        exercises.findViewById(R.id.times_button).performClick();
        // One plus tap makes two rounds, so the counter runs to 4.
        exercises.findViewById(R.id.times_plus_button).performClick();
        WorkoutActivity workout = startPlaying(exercises);
        // The subtitle is checked at each exercise change, with its text as the failure message.
        // The third exercise is Plank again, from the second round.
        assertTrue(text(workout, R.id.subtitle), text(workout, R.id.subtitle).contains("Do Plank slowly"));
        assertTrue(await(() -> text(workout, R.id.exercise_name_text).equals("Exercise 2/4")));
        assertTrue(text(workout, R.id.subtitle), text(workout, R.id.subtitle).contains("Do Push-up slowly"));
        assertTrue(await(() -> text(workout, R.id.exercise_name_text).equals("Exercise 3/4")));
        assertTrue(text(workout, R.id.subtitle), text(workout, R.id.subtitle).contains("Do Plank slowly"));
        assertTrue(await(workout::isFinishing));
        // Two rounds of 5 s give a saved duration of 10.
        assertTrue(await(() -> historyRows().contains("\"duration\":10")));
    }

    @Test
    public void timerPauseScreensTurningAndLeavingEarly() throws Exception {
        startSignedIn();
        WorkoutActivity workout = startWithoutBreaks(openUpperBody());
        // Until the first video is on the device, a progress dialog and a download title are
        // shown.
        assertEquals("Downloading first video!", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(text(workout, R.id.exercise_download_title).startsWith("Downloading "));
        VideoView video = (VideoView) workout.findViewById(R.id.video_view);
        assertTrue(await(() -> shadowOf(video).getVideoURIString() != null));
        Host.prepareVideo(video);
        assertEquals("Exercise 1/2", text(workout, R.id.exercise_name_text));
        assertTrue(await(() -> text(workout, R.id.exercise_progress_time).equals("00:00:02")));
        // Outside a break the header reads Exercise Remaining, and the total shows 00:00:04.
        assertEquals("Exercise Remaining:", text(workout, R.id.break_remaining_header));
        assertEquals("00:00:04", text(workout, R.id.total_time));

        workout.findViewById(R.id.pause_button).performClick();
        // Two seconds pass while paused, and the total stays at 00:00:04.
        Host.pass(2000);
        assertEquals("00:00:04", text(workout, R.id.total_time));
        workout.onSeekComplete(new MediaPlayer()); // a seek that ends while paused leaves the video still
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());

        workout.findViewById(R.id.sound_button).performClick();
        // Sound and music each open their screen for a result; a RESULT_OK from music is fed back
        // before resuming.
        assertEquals(SettingVolumeActivity.class.getName(), shadowOf(workout).getNextStartedActivityForResult().intent.getComponent().getClassName());
        workout.findViewById(R.id.music_button).performClick();
        assertEquals(MyMusicActivity.class.getName(), shadowOf(workout).getNextStartedActivityForResult().intent.getComponent().getClassName());
        shadowOf(workout).receiveResult(new Intent(workout, MyMusicActivity.class), Activity.RESULT_OK, null);
        workout.findViewById(R.id.resume_button).performClick();
        // After resume the total counts down again, to 00:00:03.
        assertTrue(await(() -> text(workout, R.id.total_time).equals("00:00:03")));

        // turned to landscape: the full-screen workout goes on, and back again
        workout.onSensorChanged(accelerometer(9.8f, 0, 0));
        // Landscape starts the full-screen workout, which has its own video view that must be
        // prepared.
        Activity full = Host.build(shadowOf(workout).getNextStartedActivity());
        assertEquals(FullScreenWorkoutActivity.class, full.getClass());
        VideoView fullVideo = (VideoView) full.findViewById(R.id.video_view);
        Host.prepareVideo(fullVideo);
        full.findViewById(R.id.play_button).performClick(); // paused here
        ((FullScreenWorkoutActivity) full).onSeekComplete(new MediaPlayer());
        // A seek that ends while paused leaves the full-screen video paused too; a second play tap
        // resumes it before the device is turned upright.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(fullVideo).getCurrentVideoState());
        full.findViewById(R.id.play_button).performClick();
        ((FullScreenWorkoutActivity) full).onSensorChanged(accelerometer(0, 9.8f, 0));
        // Upright starts the normal workout again, still on the first of the two exercises.
        WorkoutActivity back = (WorkoutActivity) Host.build(shadowOf(full).getNextStartedActivity());
        assertEquals("Exercise 1/2", text(back, R.id.exercise_name_text));

        drainStarted();
        back.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Back during a workout asks for confirmation, and the positive button leaves it.
        assertEquals("Training is not complete, are you sure you want to exit?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity lose = Host.build(shadowOf(back).getNextStartedActivity());
        assertEquals(LoseTrainingActivity.class, lose.getClass());
        // Leaving early saves a history row with completed false, and none of the two exercises
        // counts as done.
        assertTrue(await(() -> historyRows().contains("\"completed\":false")));
        assertEquals("0 out of 2 exercises!", text(lose, R.id.training_result_text));
        lose.findViewById(R.id.back_to_program_button).performClick();
        // Back to program reopens the exercise list and finishes the lose screen.
        assertEquals(AbilicaExercisesActivity.class.getName(), shadowOf(lose).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lose.isFinishing());
    }
}
