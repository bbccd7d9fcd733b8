/*
 * Runs a timed workout over a Program, or over a MyProgram when no Program is set. It repeats the
 * exercise list a set number of times, with a break after each exercise except the last. start
 * begins or resumes a Timer that ticks once a second. Each tick advances the elapsed and per-step
 * counters, notifies the delegate, and then ends either the break or the exercise once its time is
 * up. The delegate receives the video, finish and tick callbacks and must be set before start.
 */
package com.velvino.domain;

import android.util.Log;

import com.velvino.R;
import com.velvino.sound.SoundEngine;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.parse.ParseAnalytics;
import com.parse.ParseObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Training implements BaseDomain {

	private static final String TAG = "Training";

	/**
	 * Milliseconds between ticks.
	 */
	private final int DELAY_TIME = 1000;
	private Program program;
	private MyProgram myProgram;
	private Date date;
	private TrainingDelegate delegate;
	private Timer timer;
	private boolean isPaused = false;
	private boolean isBreak = false;

	// in seconds
	private double duration = 0;
	/**
	 * -1 means not yet started. Otherwise it is the index of the current exercise within the list,
	 * and it wraps back to 0 each round.
	 */
	private int completedExercises = -1;
	/**
	 * Counts finished exercises and breaks over the whole workout. It is advanced by
	 * completeBreak, complete and the finishing exercise, and never wraps.
	 */
	private int currentExerciseIndex = 0;

	/**
	 * Number of full passes through the exercise list, compared against times to decide when the
	 * workout ends.
	 */
	private int completedTimes = 0;
	private int times;
	// in seconds
	private int breakDuration;
	// in seconds
	private double stepDuration = 0;
	// in seconds
	private double totalDuration = 0;

	public int getProgressPoints() {
		return progressPoints;
	}

	public void setProgressPoints(int progressPoints) {
		this.progressPoints = progressPoints;
	}

	/**
	 * Encoded under the key "progressTimes".
	 */
	private int progressPoints = 0;

	public NSObject encode() {
		NSDictionary dictionary = new NSDictionary();
		dictionary.put("completedExercises",
				String.valueOf(this.completedExercises));
		dictionary.put("currentExerciseIndex",
				String.valueOf(this.currentExerciseIndex));
		dictionary.put("times", String.valueOf(this.times));
		dictionary.put("breakDuration", String.valueOf(this.breakDuration));
		dictionary.put("progressTimes", String.valueOf(this.progressPoints));
		// Requires program to be set; a training that has only a MyProgram cannot be encoded here.
		dictionary.put("program", this.program.encode());
		return dictionary;
	}

	/**
	 * Parses the counters back from strings, so a missing key or a non-numeric value throws.
	 * program becomes an empty Program rather than the stored one, and completedTimes, the
	 * durations and the flags are not restored.
	 */
	public void decode(NSObject object) {
		NSDictionary dictionary = (NSDictionary) object;

		String string = ((NSString) dictionary.objectForKey("completedExercises"))
				.toString();
		this.completedExercises = Integer.parseInt(string);

		string = ((NSString) dictionary.objectForKey("currentExerciseIndex"))
				.toString();
		currentExerciseIndex = Integer.parseInt(string);

		string = ((NSString) dictionary.objectForKey("times")).toString();
		times = Integer.parseInt(string);

		string = ((NSString) dictionary.objectForKey("breakDuration"))
				.toString();
		breakDuration = Integer.parseInt(string);

		string = ((NSString) dictionary.objectForKey("progressTimes"))
				.toString();
		progressPoints = Integer.parseInt(string);

		program = new Program();
	}

	public void decode(ParseObject parseObject) {

	}
	public boolean isPaused() {
		return isPaused;
	}

	public void setPaused(boolean pause) {
		isPaused = pause;
	}

	public boolean isBreak() {
		return isBreak;
	}

	public void setBreak(boolean aBreak) {
		isBreak = aBreak;
	}


	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}


	public TrainingDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(TrainingDelegate delegate) {
		this.delegate = delegate;
	}

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	/**
	 * -1 maps to the first exercise so it can be shown before start. When both programs are set,
	 * program is used.
	 */
	public Exercise currentExercise() {
		if (program != null) {
			return completedExercises == -1 ? program.getExercises().get(0)
					: program.getExercises().get(completedExercises);
		} else {
			return completedExercises == -1 ? myProgram.getExercises().get(0)
					.getExercise() : myProgram.getExercises()
					.get(completedExercises).getExercise();
		}
	}

	/**
	 * The Date holds milliseconds since the epoch and is used as a duration: total 130 and
	 * duration 40 give Date(90000), which reads 1:30 when formatted in UTC. A negative duration
	 * before the first tick counts as 0.
	 */
	public Date getTotalRemaining() {
		double time = totalDuration - Math.max(duration, 0.0);
		time = Math.max(0, time);

		return new Date((long) (time * 1000));
	}

	/**
	 * During an exercise this is the exercise time left; during a break it is the break time left.
	 * A 30 s exercise at step 12 gives 18 s.
	 */
	public Date getBreakRemaining() {

		double time = Math.max(0.0, !isBreak ? (currentExercise()
				.getSecondsDuration() - Math.max(stepDuration, 0.0))
				: breakDuration - stepDuration);

		return new Date((long) (time * 1000));
	}

	public int getBreakDuration() {
		return breakDuration;
	}

	public void setBreakDuration(int breakDuration) {
		this.breakDuration = breakDuration;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public double getDuration() {
		return duration;
	}

	public double getStepDuration() {
		return stepDuration;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Fraction of the current phase still remaining, falling from 1 to 0 as stepDuration grows. A
	 * 30 s exercise at step 12 gives 0.6.
	 */
	public double getBreakCoefficient() {
		return !isBreak ? (currentExercise().getSecondsDuration() - Math.max(stepDuration, 0.0))
				/ currentExercise().getSecondsDuration()
				: (breakDuration - stepDuration) / breakDuration;
	}

	/**
	 * Exercises per round multiplied by the number of rounds.
	 */
	public int getTotalExercises() {
		if (program != null) {
			return program.getExercises().size() * times;
		} else {
			return myProgram.getExercises().size() * times;
		}
	}

	public int getCompletedExercises() {
		return completedExercises;
	}

	public int getCurrentExerciseIndex() {
		return currentExerciseIndex;
	}

	/**
	 * The first call sets everything up through firstInit; later calls resume the video unless a
	 * break is running. timer must hold the new Timer before the task is constructed, because the
	 * task captures it as its owner.
	 */
	public synchronized void start() {
		if (completedExercises == -1) {
			firstInit();
		} else if (!isBreak) {
			delegate.onContinueVideo();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		// A single tick; each task schedules the next one itself.
		timer.schedule(new UpdateTimerTask(), DELAY_TIME);

	}

	/**
	 * Setting timer to null makes a tick already in progress find it is no longer current, so it
	 * does not reschedule. The counters are kept, so start resumes from them.
	 */
	public synchronized void stop() {
		delegate.onPauseVideo();
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * Has an effect only during a break.
	 */
	public void complete() {
		if (isBreak) {
			currentExerciseIndex++;
		}
	}

	/**
	 * Takes the seconds spent on this step back out of the overall elapsed time so they are not
	 * counted twice, then restarts the step at zero.
	 */
	public void restartExercise() {
		duration = duration - stepDuration;
		stepDuration = 0;
	}

	private void completeExercise() {
		// Runs on the tick where stepDuration passed the exercise length, so the subtraction keeps
		// the overshoot: 31 − 30 = 1.
		stepDuration -= currentExercise().getSecondsDuration();
		duration = Math.min(totalDuration, duration);

		if (program != null) {
			// completedExercises now points at the next exercise. With 3 exercises and times 2,
			// the third exercise of round two wraps it to 0 and makes completedTimes 2, which
			// finishes the workout.
			completedExercises++;
			if (completedExercises >= program.getExercises().size()) {
				completedTimes++;
				completedExercises = 0;
			}
		} else {
			if (myProgram != null) {
				completedExercises++;
				if (completedExercises >= myProgram.getExercises().size()) {
					completedTimes++;
					completedExercises = 0;
				}
			}
		}

		if (completedTimes >= times) {
			currentExerciseIndex++;
			delegate.onFinish();
		} else {
			Log.e(TAG, "break start");
			// The double beep plays only when a real break follows.
			if (breakDuration > 0) {
				SoundEngine.sharedEngine().playEffect(R.raw.doublebeep);
				Log.e(TAG, "completeExercise: doublebeep");
			}

			isBreak = true;
			// completedExercises has already advanced, so the next exercise's video loads during
			// the break.
			sendLoadVideo();
			delegate.onVisStart();
		}
	}

	/**
	 * Keeps the overshoot the same way completeExercise does, then plays the video that was loaded
	 * when the break began.
	 */
	private void completeBreak() {
		Log.e(TAG, "completBreak beep");
		SoundEngine.sharedEngine().playEffect(R.raw.beep);
		currentExerciseIndex++;
		stepDuration -= breakDuration;
		isBreak = false;
		delegate.onPlayVideo();
	}

	/**
	 * Re-schedules itself after each tick instead of using a fixed-rate timer, so ticks drift by
	 * the time handleSecond takes. Only the timer it was scheduled on, while still current, gets
	 * the next tick, so a stop or start during a tick leaves one ticker.
	 */
	private class UpdateTimerTask extends TimerTask {
		/**
		 * Read when the task is constructed, which in both start and run happens after timer holds
		 * the Timer to continue on.
		 */
		private final Timer owner = timer;

		public void run() {
			handleSecond();
			synchronized (Training.this) {
				if (timer == owner) {
					timer.schedule(new UpdateTimerTask(), DELAY_TIME);
				}
			}
		}
	}

	private boolean handleBreakTime() {

		if (!isBreak) {
			return false;
		}

		// A break of zero or less ends on the first tick after it starts. Otherwise a 10 s break
		// ends on the tick where stepDuration reaches 11.
		if (stepDuration <= breakDuration && breakDuration > 0) {
			return true;
		}

		completeBreak();
		return true;
	}

	private boolean handleExerciseTime() {
		if (isBreak) {
			return false;
		}

		// The comparison is inclusive, so a 30 s exercise ends on the tick where stepDuration
		// becomes 31.
		if (stepDuration <= currentExercise().getSecondsDuration()) {
			return true;
		}

		completeExercise();
		return true;
	}

	/**
	 * Both counters advance one second per tick, and the delegate is told before the phase checks.
	 * The break check runs first and short-circuits, so at most one phase ends per tick.
	 */
	private boolean handleSecond() {
		duration++;
		stepDuration++;
		if (stepDuration < 0) {
			duration = 0;
		}
		delegate.onHandleSecond();
		return handleBreakTime() || handleExerciseTime();
	}

	private void sendLoadVideo() {
		Log.e("DENNE______", "ny video");

		Map<String, String> dimensions = new HashMap<String, String>();
		// The exercise's ParseObject must be set; its object id tags the analytics event.
		dimensions.put("exercise", currentExercise().getParseObject().getObjectId());
		ParseAnalytics.trackEvent("PlayVideo", dimensions);

		delegate.onLoadVideo(currentExercise().getVideo());
	}

	/**
	 * Sets both counters to -1 so the first tick brings them to 0. totalDuration adds each
	 * exercise plus a break for every round, then drops the final break, which never runs:
	 * exercises of 30 and 20 s with 10 s breaks over 2 rounds give (40 + 30) × 2 − 10 = 130 s.
	 */
	private void firstInit() {
		Log.e(TAG, "firstInit beep");
		SoundEngine.sharedEngine().playEffect(R.raw.beep);
		this.totalDuration = 0;
		this.duration = -1.0;
		this.stepDuration = -1.0;

		if (program != null) {
			for (Exercise exercise : program.getExercises()) {
				totalDuration += (exercise.getSecondsDuration() + breakDuration)
						* this.times;
			}
		} else {
			if (myProgram != null) {
				for (MyExercise myExercise : myProgram.getExercises()) {
					Exercise exercise = myExercise.getExercise();

					this.totalDuration += (exercise.getSecondsDuration() + breakDuration)
							* this.times;
				}
			}
		}

		totalDuration = totalDuration - breakDuration;
		// Marks the training as started, so later start calls resume instead of setting up again.
		this.completedExercises = 0;
		sendLoadVideo();
		this.delegate.onPlayVideo();
		this.delegate.onHandleSecond();
		date = new Date();
	}

	public MyProgram getMyProgram() {
		return myProgram;
	}

	public void setMyProgram(MyProgram myProgram) {
		this.myProgram = myProgram;
	}
}
