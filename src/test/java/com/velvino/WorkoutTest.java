package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.circle.programs.AbilicaProgramsActivity;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.ui.section.circle.programs.exercises.workout.WorkoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WorkoutTest extends AppTest {

    /** Programs tab, men, the first program: its exercise list. */
    private AbilicaExercisesActivity openFirstMensProgram() throws Exception {
        startSignedIn();
        AbilicaTypeActivity types = Robolectric.buildActivity(AbilicaTypeActivity.class).setup().get();
        click((ListView) types.findViewById(R.id.programs_list), 0);
        Activity programs = Host.build(shadowOf(types).getNextStartedActivity());
        ListView list = (ListView) programs.findViewById(R.id.abilica_programs_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        click(list, 0);
        AbilicaExercisesActivity exercises = (AbilicaExercisesActivity) Host.build(Host.next(programs));
        ListView exerciseList = (ListView) exercises.findViewById(R.id.abilica_exercises_list);
        await(() -> exerciseList.getAdapter().getCount() == 2);
        return exercises;
    }

    static void click(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void exercisesListWithDurationsAndTotalTime() throws Exception {
        AbilicaExercisesActivity exercises = openFirstMensProgram();
        ListView list = (ListView) exercises.findViewById(R.id.abilica_exercises_list);
        System.out.println("ROW0 " + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText()
            + " " + ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.duration)).getText());
        System.out.println("TOTAL " + text(exercises, R.id.total_time_text) + " / " + text(exercises, R.id.seconds_text) + " / " + text(exercises, R.id.times_text));
        exercises.findViewById(R.id.seconds_button).performClick();
        for (int i = 0; i < 6; i++) exercises.findViewById(R.id.seconds_minus_button).performClick();
        System.out.println("TOTAL " + text(exercises, R.id.total_time_text) + " / " + text(exercises, R.id.seconds_text));
        exercises.findViewById(R.id.start_button).performClick();
        Intent intent = shadowOf(exercises).getNextStartedActivity();
        WorkoutActivity workout = Robolectric.buildActivity(WorkoutActivity.class, intent).setup().get();
        System.out.println("DL " + text(workout, R.id.exercise_download_title) + " " + text(workout, R.id.exercise_name_text));
        VideoView video = (VideoView) workout.findViewById(R.id.video_view);
        await(() -> shadowOf(video).getVideoURIString() != null);
        System.out.println("VIDEO " + shadowOf(video).getVideoURIString());
        Host.prepareVideo(video);
        for (int i = 0; i < 10; i++) {
            Host.pass(1000);
            System.out.println("T " + text(workout, R.id.exercise_name_text) + " " + text(workout, R.id.exercise_progress_time) + " " + text(workout, R.id.total_time) + " " + text(workout, R.id.break_remaining_header) + " fin=" + workout.isFinishing());
        }
        Intent end = shadowOf(workout).getNextStartedActivity();
        System.out.println("END " + end);
        await(() -> backend("classes/HistoryProgram").contains("duration"));
        System.out.println("HIST " + backend("classes/HistoryProgram"));
    }
}
