/*
 * Checks the history tab and the history info screen against workouts actually run through the
 * app. The first test runs Upper body and reads the row and the totals. It runs a second workout
 * while the tab is paused, deletes a row after a swipe, waits for the stored deletion, and checks
 * that a new tab lists one row and shares through the Facebook popup. The second test opens the
 * info screen for a finished training and for a training of an own program, and checks that
 * tapping a row opens exercise info.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torletor.facebook.FacebookPopup;
import com.velvino.app.AppFacade;
import com.velvino.domain.History;
import com.velvino.domain.Training;
import com.velvino.ui.section.circle.programs.exercises.info.AbilicaExerciseInfoActivity;
import com.velvino.ui.section.history.HistoryActivity;
import com.velvino.ui.section.history.historyInfo.HistoryInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryTest extends AppTest {

    /** A quick swipe across the list, from x1 to x2. */
    static void swipe(View list, float x1, float x2) {
        // Down, move and up carry the same down time and the same y, so the list reads them as one
        // sideways gesture lasting 40 ms, a fast swipe.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 40, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 40, 0));
    }

    static View row(ListView list, int position) {
        // A fresh view is asked for with no view to reuse, so the result shows the adapter's
        // current state, such as whether a delete button is offered, whatever the list has on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theTabListsWorkoutsWithTotalsAndDeletesThem() throws Exception {
        startSignedIn();
        WorkoutTest.runUpperBody();
        ActivityController<HistoryActivity> tab = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = tab.get();
        ListView list = (ListView) history.findViewById(R.id.history_list);
        // The tab loads its rows in the background, so the count is polled until the one workout
        // arrives.
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        View first = row(list, 0);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), WorkoutTest.text(first, R.id.date_text));
        assertEquals("Upper body", WorkoutTest.text(first, R.id.name_text));
        assertEquals("0", WorkoutTest.text(first, R.id.time_min_text));
        assertEquals("5", WorkoutTest.text(first, R.id.time_sec_text));
        assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.name_text)).getCurrentTextColor());
        // One run of Upper body counts 5 seconds, so after the second run below the total is
        // expected to read 0 min 10 sec.
        assertEquals("Total time: 0 min 5 sec", WorkoutTest.text(history, R.id.total_time_text));
        assertEquals("Total points earned: 0", WorkoutTest.text(history, R.id.total_point_earned_text));
        assertEquals("Points until next level: 1", WorkoutTest.text(history, R.id.points_to_next_level_text));
        ImageView gradient = (ImageView) history.findViewById(R.id.color_gradient);
        // The gradient is checked by the resource it was created from, not by its pixels.
        assertEquals(R.drawable.color_gradient_1, shadowOf(gradient.getDrawable()).getCreatedFromResId());

        // a workout done while the tab is open shows when the tab comes back
        tab.pause();
        WorkoutTest.runUpperBody();
        tab.resume();
        // No waiting here: the test expects resume to reload the list and totals before it
        // returns.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Upper body", WorkoutTest.text(row(list, 1), R.id.name_text));
        assertEquals("Total time: 0 min 10 sec", WorkoutTest.text(history, R.id.total_time_text));

        // Rows need places on screen before a touch can reach them.
        Host.layOut(history);
        // After a left-to-right swipe, row 1 is expected to offer a delete button; the reverse
        // swipe after the delete must leave the remaining row without one.
        swipe(list, 50, 500);
        View deletable = row(list, 1);
        assertNotNull(deletable.findViewById(R.id.delete_button));
        deletable.findViewById(R.id.delete_button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        swipe(list, 500, 50);
        assertNull(row(list, 0).findViewById(R.id.delete_button));

        // the deleted one does not come back
        assertTrue(await(() -> WorkoutTest.historyRows().contains("\"deleted\":true")));
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView reloaded = (ListView) again.findViewById(R.id.history_list);
        // Time is passed so the rebuilt tab's load has finished before its rows are counted.
        Host.pass(1500);
        assertEquals(1, reloaded.getAdapter().getCount());

        again.findViewById(R.id.share_button).performClick();
        // The popup's intent is read back from the shadow rather than started, so its target class
        // and message extra can be checked.
        Intent share = shadowOf(again).getNextStartedActivity();
        assertEquals(FacebookPopup.class.getName(), share.getComponent().getClassName());
        assertEquals("Yohoo, I am BLACK\n", share.getStringExtra("message"));
    }

    @Test
    public void infoListsTheExercisesOfAFinishedTraining() throws Exception {
        startSignedIn();
        WorkoutTest.runUpperBody();
        History finished = AppFacade.getInstance().getHistorys().get(0);
        // A bare activity serves only as the caller, so the intent that startActivity records can
        // be read back from its shadow.
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryInfoActivity.startActivity(parent, History.getHistory(finished.getTraining()));
        Activity info = Host.build(shadowOf(parent).getNextStartedActivity());
        ListView list = (ListView) info.findViewById(R.id.history_info_list);
        assertEquals("1. Plank", WorkoutTest.text(row(list, 0), R.id.name));
        assertEquals("2. Push-up", WorkoutTest.text(row(list, 1), R.id.name));
        // Rows past the first keep black text, as the first row's name does on the history tab.
        assertEquals(Color.BLACK, ((TextView) row(list, 1).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals("0 min 5 sec", WorkoutTest.text(info, R.id.duration_value));
        assertEquals("0", WorkoutTest.text(info, R.id.point_earned_value));

        WorkoutTest.click(list, 1);
        assertEquals(AbilicaExerciseInfoActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // a training of an own program has no program of the app's
        Training own = new Training();
        own.setMyProgram(MyProgramsTest.ownProgram("Morning", finished.getTraining().getProgram()));
        HistoryInfoActivity.startActivity(parent, History.getHistory(own));
        Activity ownInfo = Host.build(shadowOf(parent).getNextStartedActivity());
        ListView ownList = (ListView) ownInfo.findViewById(R.id.history_info_list);
        assertEquals("2. Push-up", WorkoutTest.text(row(ownList, 1), R.id.name));
        WorkoutTest.click(ownList, 1);
        assertEquals(AbilicaExerciseInfoActivity.class.getName(), shadowOf(ownInfo).getNextStartedActivity().getComponent().getClassName());
    }
}
