/*
 * Tests the user's own programs. One test builds a program from exercises picked out of a base
 * program, reorders them, saves it, runs it and finds it listed. Another checks that the program
 * picker lists each program once on every visit. A third reorders, deletes, opens and renames own
 * programs, then checks the result by reopening the list and reading the backend. Rows are tapped
 * and dragged with raw touch events at row centres, which needs a layout pass first. The history
 * and music tests use names and ownProgram too.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velvino.app.AppFacade;
import com.velvino.dataManagement.dataManagers.ProgramsDataManager;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Program;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.circle.myPrograms.MyProgramsActivity;
import com.velvino.ui.section.circle.myPrograms.createProgram.CreateProgramActivity;
import com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise.SelectExerciseActivity;
import com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise.SelectProgramActivity;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyProgramsTest extends AppTest {

    static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Each call sends one event with its own down time at x 100, inside the row's width.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    /** Row centre, in the list's own coordinates. */
    static float rowY(ListView list, int position) {
        // Child views are indexed from the first visible row, so the position is shifted by
        // getFirstVisiblePosition; a row off screen gives null and the call fails.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row.getTop() + row.getHeight() / 2f;
    }

    static void tapRow(Activity activity, ListView list, int position) {
        Host.layOut(activity);
        float y = rowY(list, position);
        touch(list, MotionEvent.ACTION_DOWN, y);
        touch(list, MotionEvent.ACTION_UP, y);
    }

    /** Drags the row's move handle and drops it on the row at another position, or below the last row for -1. */
    static void drag(Activity activity, ListView list, int from, int to) {
        // The handle is pressed at y 5 in its own coordinates. The screen is laid out again before
        // the target row's centre is read, since the press may change the rows.
        Host.layOut(activity);
        touch(list.getChildAt(from).findViewById(R.id.move_button), MotionEvent.ACTION_DOWN, 5);
        Host.layOut(activity);
        // For -1 the drop point is 5 px above the list's bottom edge, below the last row when the
        // rows do not fill the list.
        float y = to < 0 ? list.getHeight() - 5 : rowY(list, to);
        touch(list, MotionEvent.ACTION_MOVE, y);
        touch(list, MotionEvent.ACTION_UP, y);
    }

    /**
     * Names are joined with a trailing ";", for example "Create New;Alpha;", so the whole list can
     * be compared as one string.
     */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(WorkoutTest.text(list.getAdapter().getView(i, null, list), R.id.name)).append(";");
        }
        return names.toString();
    }

    static MyProgramsActivity openMyPrograms() throws Exception {
        AbilicaTypeActivity types = Robolectric.buildActivity(AbilicaTypeActivity.class).setup().get();
        WorkoutTest.click((ListView) types.findViewById(R.id.programs_list), 2);
        MyProgramsActivity myPrograms = (MyProgramsActivity) Host.build(shadowOf(types).getNextStartedActivity());
        // Time is passed so the list's load has arrived before callers read its rows.
        Host.pass(1500);
        return myPrograms;
    }

    @Test
    public void createAProgramFromPickedExercisesRunItAndFindItListed() throws Exception {
        startSignedIn();
        // Opening Upper body loads the base men's programs into the model, which the picker and
        // getBaseMenPrograms read.
        WorkoutTest.openUpperBody(); // the men's programs are known now
        MyProgramsActivity myPrograms = openMyPrograms();
        ListView programList = (ListView) myPrograms.findViewById(R.id.my_program_list);
        assertEquals("Create New;", names(programList));

        tapRow(myPrograms, programList, 0);
        ActivityController<CreateProgramActivity> createController =
                Robolectric.buildActivity(CreateProgramActivity.class, shadowOf(myPrograms).getNextStartedActivity()).setup();
        CreateProgramActivity create = createController.get();
        ((EditText) create.findViewById(R.id.name_edit_text)).setText("Morning");
        ((EditText) create.findViewById(R.id.description_edit_text)).setText("Quick start");
        create.findViewById(R.id.add_exercise_button).performClick();
        // The create screen is paused as the picker starts over it, and resumed later so it shows
        // the exercises picked meanwhile.
        createController.pause();

        SelectProgramActivity selectProgram = (SelectProgramActivity) Host.build(shadowOf(create).getNextStartedActivity());
        ListView programs = (ListView) selectProgram.findViewById(R.id.abilica_programs_list);
        assertEquals("Upper body;Strong legs;", names(programs));
        Program upperBody = AppFacade.getInstance().getModel().getBaseMenPrograms().get(0);
        // The program's exercises arrive in the background; clicking before both are loaded would
        // open an incomplete list.
        assertTrue(await(() -> upperBody.getExercises().size() == 2));
        WorkoutTest.click(programs, 0);
        SelectExerciseActivity selectExercise = (SelectExerciseActivity) Host.build(shadowOf(selectProgram).getNextStartedActivity());
        ListView exercises = (ListView) selectExercise.findViewById(R.id.exercise_list);
        assertEquals("1. Plank;2. Push-up;", names(exercises));
        // Push-up is picked before Plank, so the new program starts in that order, and the two
        // together total 5 seconds.
        exercises.getAdapter().getView(1, null, exercises).findViewById(R.id.select_exercise_button).performClick();
        exercises.getAdapter().getView(0, null, exercises).findViewById(R.id.select_exercise_button).performClick();
        idle();
        selectExercise.findViewById(R.id.add_exercise_button).performClick();
        assertTrue(selectExercise.isFinishing());

        createController.resume();
        assertEquals("0 min 5 sec", WorkoutTest.text(create, R.id.total_time_value));
        ListView picked = (ListView) create.findViewById(R.id.create_program_list);
        assertEquals(2, picked.getAdapter().getCount());
        // Moving the second row to the top and then dropping the top row below the last one ends
        // in Plank, Push-up, the order the saved program's list must show.
        drag(create, picked, 1, 0);
        drag(create, picked, 0, -1); // dropped below the last row, it goes back to the end
        create.findViewById(R.id.save_button).performClick();
        assertTrue(create.isFinishing());
        // Saving is expected to close both the create screen and the own-programs list and to open
        // the new program's exercise list.
        assertTrue(myPrograms.isFinishing());

        AbilicaExercisesActivity exerciseList = (AbilicaExercisesActivity) Host.build(shadowOf(create).getNextStartedActivity());
        assertEquals("1. Plank;2. Push-up;", names((ListView) exerciseList.findViewById(R.id.abilica_exercises_list)));
        WorkoutTest.runToTheEnd(exerciseList);
        // The stored history row of the run must name the MyProgram class, showing that the
        // workout was recorded against the own program.
        assertTrue(await(() -> WorkoutTest.historyRows().contains("\"className\":\"MyProgram\"")));

        ListView reloaded = (ListView) openMyPrograms().findViewById(R.id.my_program_list);
        assertEquals("Create New;Morning;", names(reloaded));
        assertEquals("Quick start", WorkoutTest.text(reloaded.getAdapter().getView(1, null, reloaded), R.id.description));
    }

    static MyProgram ownProgram(String name, Program from) {
        // Each base exercise is wrapped in a MyExercise, in the base program's order; nothing is
        // stored here, so callers insert the program themselves.
        MyProgram program = MyProgram.newProgram();
        program.setName(name);
        program.setDescription(name + " description");
        for (int i = 0; i < from.getExercises().size(); i++) {
            MyExercise exercise = new MyExercise();
            exercise.setExercise(from.getExercises().get(i));
            program.getExercises().add(exercise);
        }
        return program;
    }

    @Test
    public void theProgramPickerListsEachProgramOnceOnEveryVisit() throws Exception {
        startSignedIn();
        MyProgramsActivity myPrograms = openMyPrograms();
        tapRow(myPrograms, (ListView) myPrograms.findViewById(R.id.my_program_list), 0);
        Activity create = Host.build(shadowOf(myPrograms).getNextStartedActivity());
        for (int visit = 0; visit < 2; visit++) {
            create.findViewById(R.id.add_exercise_button).performClick();
            ListView programs = (ListView) Host.build(shadowOf(create).getNextStartedActivity()).findViewById(R.id.abilica_programs_list);
            assertTrue(await(() -> programs.getAdapter() != null));
            // Time is passed for both the cached and the network answer to arrive; the count must
            // still be 3, on the first visit and on the second.
            Host.pass(1500); // the cached and the network answer
            assertEquals(3, programs.getAdapter().getCount());
        }
    }

    /** An own program "Alpha" of Upper body's exercises, saved and opened from the own-programs list. */
    static AbilicaExercisesActivity openOwnProgram() throws Exception {
        WorkoutTest.openUpperBody();
        MyProgram program = ownProgram("Alpha", AppFacade.getInstance().getModel().getBaseMenPrograms().get(0));
        ProgramsDataManager.insert(org.robolectric.RuntimeEnvironment.getApplication(), program);
        // An object id appears only once the backend has stored the program, so the list opened
        // next can load it.
        assertTrue(await(() -> program.getParseObject().getObjectId() != null));
        MyProgramsActivity myPrograms = openMyPrograms();
        tapRow(myPrograms, (ListView) myPrograms.findViewById(R.id.my_program_list), 1);
        return (AbilicaExercisesActivity) Host.build(shadowOf(myPrograms).getNextStartedActivity());
    }

    @Test
    public void reorderDeleteOpenAndEditOwnPrograms() throws Exception {
        startSignedIn();
        WorkoutTest.openUpperBody();
        Program upperBody = AppFacade.getInstance().getModel().getBaseMenPrograms().get(0);
        for (String name : new String[] {"Alpha", "Beta", "Gamma"}) {
            MyProgram program = ownProgram(name, upperBody);
            ProgramsDataManager.insert(org.robolectric.RuntimeEnvironment.getApplication(), program);
            assertTrue(await(() -> program.getParseObject().getObjectId() != null));
        }
        MyProgramsActivity myPrograms = openMyPrograms();
        ListView list = (ListView) myPrograms.findViewById(R.id.my_program_list);
        assertEquals("Create New;Alpha;Beta;Gamma;", names(list));

        // The save button works as an Edit toggle, and its label then reads Done.
        myPrograms.findViewById(R.id.save_button).performClick(); // Edit
        assertEquals("Done", WorkoutTest.text(myPrograms, R.id.save_button_name));
        drag(myPrograms, list, 3, 1);
        assertEquals("Create New;Gamma;Alpha;Beta;", names(list));
        // Row 3 is Beta after the move; the deletion ends in the background, so the names are
        // polled.
        list.getAdapter().getView(3, null, list).findViewById(R.id.delete_button).performClick();
        assertTrue(await(() -> names(list).equals("Create New;Gamma;Alpha;")));
        myPrograms.findViewById(R.id.save_button).performClick(); // Done saves the order
        Host.pass(1500);

        MyProgramsActivity again = openMyPrograms();
        ListView reloaded = (ListView) again.findViewById(R.id.my_program_list);
        assertEquals("Create New;Gamma;Alpha;", names(reloaded));

        tapRow(again, reloaded, 2);
        AbilicaExercisesActivity alpha = (AbilicaExercisesActivity) Host.build(shadowOf(again).getNextStartedActivity());
        assertEquals("1. Plank;2. Push-up;", names((ListView) alpha.findViewById(R.id.abilica_exercises_list)));
        alpha.findViewById(R.id.button_edit_plus).performClick();
        CreateProgramActivity edit = (CreateProgramActivity) Host.build(shadowOf(alpha).getNextStartedActivity());
        EditText name = (EditText) edit.findViewById(R.id.name_edit_text);
        assertEquals("Alpha", name.getText().toString());
        assertEquals(2, ((ListView) edit.findViewById(R.id.create_program_list)).getAdapter().getCount());
        name.setText("Alpha 2");
        edit.findViewById(R.id.save_button).performClick();
        Host.pass(1500);
        // saved again, the program keeps its row (and takes sort 0 like a new one)
        String edited = names((ListView) openMyPrograms().findViewById(R.id.my_program_list));
        // A program saved again takes sort 0, which can tie with Gamma's, so either order is
        // accepted.
        assertTrue(edited, edited.equals("Create New;Alpha 2;Gamma;") || edited.equals("Create New;Gamma;Alpha 2;"));
        // A master-key read of the stored programs confirms that the deleted Beta is gone from the
        // backend and not only from the screen.
        assertFalse(backend("classes/MyProgram").contains("\"Beta\""));
    }
}
