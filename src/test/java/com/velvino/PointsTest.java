/*
 * Tests that points are the whole minutes of the summed history durations, and that level, colour
 * name, points to the next level, bar share, gradients and the level-change flag follow from that
 * total. Each test gets a fresh AppModel set on AppFacade, and addHistory recalculates points
 * after every added history.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;
import com.parse.ParseUser;
import com.velvino.app.AppFacade;
import com.velvino.app.AppModel;
import com.velvino.domain.History;

import org.junit.Before;
import org.junit.Test;

/** Points are whole minutes of history; levels, bar shares and level changes follow from them. */
public class PointsTest extends AppTest {

    private AppModel model;

    /**
     * A new model before each test keeps histories and the level-change flag from carrying over
     * between tests.
     */
    @Before
    public void newModel() {
        model = new AppModel();
        AppFacade.getInstance().setModel(model);
    }

    private void addHistory(int seconds) {
        History history = new History();
        history.setDuration(seconds);
        model.getHistorys().add(history);
        // Points are recalculated on each add, so the level change is judged against the previous
        // total.
        AppFacade.getInstance().calculatePoints();
    }

    @Test
    public void pointsAreWholeMinutesOfAllHistories() {
        // The durations are summed before flooring: 1799 + 901 = 2700 s = 45 points, whereas
        // flooring each gives 29 + 15 = 44.
        addHistory(1799);
        addHistory(901);
        assertEquals(45, AppFacade.getInstance().getPoints());
        assertEquals("BLUE", AppFacade.getInstance().getColorLevelName());
        // The next level starts at 60 points, 15 above 45.
        assertEquals(15, AppFacade.getInstance().getPointsToNextLevel());
        assertEquals(0.204f, AppFacade.getInstance().getPointProgressPercent(), 0.0005f);
        assertEquals(R.drawable.color_gradient_4, AppFacade.getInstance().getColorGradient());
        assertEquals(R.drawable.progress_gradient_22, AppFacade.getInstance().getProgressGradient(5));
    }

    @Test
    public void levelBoundsBelongToTheLevelTheyStart() {
        // Zero points is level 0; 1 to 9 is level 1, and each bound such as 10 or 500 opens a new
        // level, capped at 8.
        assertEquals(0, model.getPointLevel(0));
        assertEquals(1, model.getPointLevel(1));
        assertEquals(1, model.getPointLevel(9));
        assertEquals(2, model.getPointLevel(10));
        assertEquals(7, model.getPointLevel(499));
        assertEquals(8, model.getPointLevel(500));
        assertEquals(8, model.getPointLevel(100000));
    }

    @Test
    public void theTopLevelHasNoNextLevel() {
        // 500 minutes reaches the top level, where no next level is left.
        addHistory(500 * 60);
        assertEquals("YELLOW", AppFacade.getInstance().getColorLevelName());
        assertEquals(0, AppFacade.getInstance().getPointsToNextLevel());
        // the bar stands at the start of the top level's share
        assertEquals(0.922f, AppFacade.getInstance().getPointProgressPercent(), 0.001f);
    }

    @Test
    public void crossingABoundSetsTheLevelChange() {
        // 30 s floors to 0 points, so the level stays 0 and no change is flagged.
        addHistory(30);
        assertFalse(AppFacade.getInstance().isChangeLevel());
        // The total is now 60 s, that is 1 point, which crosses into level 1.
        addHistory(30);
        assertTrue(AppFacade.getInstance().isChangeLevel());
        AppFacade.getInstance().setChangeLevel(false);
        // 120 s makes 2 points, still level 1, so the cleared flag stays false.
        addHistory(60);
        assertFalse(AppFacade.getInstance().isChangeLevel());
    }

    @Test
    public void pointsFollowTheHistoriesThatArriveAfterAStart() throws Exception {
        startSignedIn();
        ParseObject earlier = new ParseObject("HistoryProgram");
        earlier.put("user", ParseUser.getCurrentUser());
        // 150 s floors to 2 points.
        earlier.put("duration", 150);
        earlier.put("completed", true);
        earlier.put("deleted", false);
        earlier.saveInBackground();
        assertTrue(await(() -> earlier.getObjectId() != null));

        restartMain();
        // Loading histories on start sets points without flagging a level change.
        assertTrue(await(() -> AppFacade.getInstance().getPoints() == 2));
        assertFalse(AppFacade.getInstance().isChangeLevel());
    }
}
