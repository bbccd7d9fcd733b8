/*
 * Checks the exercise info screen reached the way a user reaches it. The test signs in, opens
 * Upper body's exercise list and lays it out. It taps the first row with real touch events and
 * builds the info activity from the intent that tap started. It then checks the description, waits
 * for the flipped pictures to show their colours, and checks that the video button opens a screen
 * whose video URI ends in the exercise's file.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.ui.section.circle.programs.exercises.info.AbilicaExerciseInfoActivity;
import com.velvino.ui.section.circle.programs.exercises.info.video.AbilicaVideoInfoActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExerciseInfoTest extends AppTest {

    /** A tap as the finger gives it: down and up at the same place. */
    static void tap(View view, float x, float y) {
        // Down and up share one down time, so the view reads them as a single gesture; the up
        // follows 50 ms later at the same point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int color(ImageView view) {
        // Only the top-left pixel is read, which is enough for pictures of one flat colour. A
        // drawable that is not a BitmapDrawable makes the cast throw, and await passes that
        // exception on, so the test fails at once instead of polling.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void infoShowsTheExerciseFlipsItsPicturesAndPlaysItsVideo() throws Exception {
        startSignedIn();
        AbilicaExercisesActivity exercises = WorkoutTest.openUpperBody();
        // Before a measure and layout pass the list has no child views, so getChildAt(0) would
        // return null and there would be no row to aim the tap at.
        Host.layOut(exercises);
        ListView list = (ListView) exercises.findViewById(R.id.abilica_exercises_list);
        View firstRow = list.getChildAt(0);
        tap(list, firstRow.getWidth() / 2f, firstRow.getTop() + firstRow.getHeight() / 2f);

        // Building from the started intent runs the full lifecycle with that intent, so the extras
        // the row put in reach the info screen.
        Activity info = Host.build(shadowOf(exercises).getNextStartedActivity());
        assertEquals(AbilicaExerciseInfoActivity.class, info.getClass());
        assertEquals("How to do Plank.", WorkoutTest.text(info, R.id.description));
        ImageView first = (ImageView) info.findViewById(R.id.first_flip_image_view);
        ImageView second = (ImageView) info.findViewById(R.id.second_flip_image_view);
        // Plank shows red, then blue
        assertTrue(await(() -> color(first) == 0xFFC82828));
        // the flip turns the second picture in, showing the next image
        assertTrue(await(() -> second.getVisibility() == View.VISIBLE && color(second) == 0xFF2850C8));

        info.findViewById(R.id.video_button).performClick();
        Activity video = Host.build(shadowOf(info).getNextStartedActivity());
        assertEquals(AbilicaVideoInfoActivity.class, video.getClass());
        String uri = shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString();
        assertNotNull(uri);
        assertTrue(uri, uri.endsWith("video.mp4"));
        info.findViewById(R.id.back_button_info).performClick();
    }
}
