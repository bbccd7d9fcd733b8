/*
 * Drives Training directly, with no screen. Two exercises of 2 s and 1 s are put into a new
 * Program, and the timer is started and stopped at once. The private handleSecond method is then
 * called by reflection to advance it one second at a time. The delegate counts onFinish calls and
 * ignores the video callbacks, so the moment of finishing can be checked exactly. Remaining time
 * comes from getTotalRemaining in milliseconds.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.velvino.domain.Exercise;
import com.velvino.domain.Program;
import com.velvino.domain.Training;
import com.velvino.domain.TrainingDelegate;
import com.velvino.sound.SoundEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** The timer's rules, second by second. */
public class TrainingTest extends AppTest {

    /**
     * Counts onFinish calls; it must stay 0 until the last second.
     */
    private int finished;

    private final TrainingDelegate delegate = new TrainingDelegate() {
        public void onFinish() { finished++; }
        public void onHandleSecond() { }
        public void onContinueVideo() { }
        public void onPauseVideo() { }
        public void onPlayVideo() { }
        public void onStopVideo() { }
        public void onVisStart() { }
        public void onLoadVideo(ParseFile video) { }
    };

    /** Two exercises of 2 s and 1 s, with the given break and repeats, started and held still. */
    private Training training(int breakSeconds, int times) throws Exception {
        startMain();
        // The double beep is preloaded into the sound engine before the training starts.
        SoundEngine.sharedEngine().preloadEffect(RuntimeEnvironment.getApplication(), R.raw.doublebeep);
        Program program = Program.newProgram();
        for (int seconds : new int[] {2, 1}) {
            Exercise exercise = new Exercise();
            exercise.setDuration(seconds);
            // Each exercise gets a Parse object without data whose id is e followed by its
            // seconds, so e2 and e1.
            exercise.setParseObject(ParseObject.createWithoutData("Exercise", "e" + seconds));
            program.getExercises().add(exercise);
        }
        Training training = new Training();
        training.setProgram(program);
        training.setBreakDuration(breakSeconds);
        training.setTimes(times);
        training.setDelegate(delegate);
        training.start();
        training.stop();
        return training;
    }

    /** One second of the training's clock. */
    private static void tick(Training training, int seconds) throws Exception {
        Method handleSecond = Training.class.getDeclaredMethod("handleSecond");
        handleSecond.setAccessible(true);
        // Each invoke is one second of the clock; a failure inside handleSecond surfaces wrapped
        // in an InvocationTargetException.
        for (int i = 0; i < seconds; i++) handleSecond.invoke(training);
    }

    private static long remaining(Training training) {
        // Whole seconds, with any fraction of a second dropped by the integer division.
        return training.getTotalRemaining().getTime() / 1000;
    }

    @Test
    public void exercisesAndBreaksTakeTurnsAndTheLastBreakIsNotCounted() throws Exception {
        Training training = training(1, 2);
        // (2 + 1) + (1 + 1) per round, two rounds, without the last break
        assertEquals(9, remaining(training));
        assertEquals(2, training.currentExercise().getDuration());

        tick(training, 4);
        // the 2 s exercise is over: a break before the 1 s one
        assertTrue(training.isBreak());
        assertEquals(1, training.currentExercise().getDuration());
        assertEquals(6, remaining(training));
        tick(training, 1);
        assertFalse(training.isBreak());
        // Index 1 is the second exercise, now running after its break.
        assertEquals(1, training.getCurrentExerciseIndex());
        tick(training, 1);
        // the second round starts after a break
        assertTrue(training.isBreak());
        assertEquals(2, training.currentExercise().getDuration());
        // Four more ticks reach the last exercise without finishing; onFinish fires on the tick
        // after.
        tick(training, 4);
        assertEquals(0, finished);
        tick(training, 1);
        assertEquals(1, finished);
        // Two exercises over two rounds use indices 0 to 3, so the index ends at 4, one past the
        // last, with 0 seconds remaining.
        assertEquals(4, training.getCurrentExerciseIndex());
        assertEquals(0, remaining(training));
    }

    @Test
    public void pausingKeepsTheRemainingTime() throws Exception {
        Training training = training(0, 1);
        tick(training, 2);
        long before = remaining(training);
        // While paused, 1500 ms of real time pass without changing the remaining time, a start and
        // stop cycle leaves it too, and the next tick takes exactly one second off.
        training.setPaused(true);
        Host.pass(1500);
        assertEquals(before, remaining(training));
        training.start();
        training.stop();
        assertEquals(before, remaining(training));
        tick(training, 1);
        assertEquals(before - 1, remaining(training));
    }

    @Test
    public void restartingAnExerciseGivesBackItsSeconds() throws Exception {
        Training training = training(0, 1);
        tick(training, 2);
        long before = remaining(training);
        // Restart sets the step duration back to 0 and gives one second back to the remaining
        // total.
        training.restartExercise();
        assertEquals(0.0, training.getStepDuration(), 0);
        assertEquals(before + 1, remaining(training));
    }
}
