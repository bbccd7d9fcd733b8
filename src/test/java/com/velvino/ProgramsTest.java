/*
 * Robolectric tests of the program categories screen: a category row is clicked, the started
 * AbilicaProgramsActivity is built from that intent, and the program names shown are joined for
 * comparison, checking sort order and language.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velvino.app.AppFacade;
import com.velvino.domain.Setting;
import com.velvino.ui.section.circle.AbilicaTypeActivity;
import com.velvino.ui.section.circle.programs.AbilicaProgramsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProgramsTest extends AppTest {

    /**
     * Clicks a category row and builds the program list activity from the intent that click
     * started, asserting its target first.
     */
    static Activity openCategory(int row) throws Exception {
        AbilicaTypeActivity types = Robolectric.buildActivity(AbilicaTypeActivity.class).setup().get();
        ListView list = (ListView) types.findViewById(R.id.programs_list);
        // The row's view, position and id are all the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(types).getNextStartedActivity();
        assertEquals(AbilicaProgramsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AbilicaProgramsActivity.class, intent).setup().get();
    }

    static String names(Activity programs) throws Exception {
        ListView list = (ListView) programs.findViewById(R.id.abilica_programs_list);
        // Waits until the adapter has rows, since the programs may load after setup.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's name text followed by ";", so "Upper body;Strong legs;" means two rows in
            // that order.
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText()).append(";");
        }
        return names.toString();
    }

    @Test
    public void categoriesListTheirProgramsInSortOrder() throws Exception {
        startMain();
        assertEquals("Upper body;Strong legs;", names(openCategory(0)));
        assertEquals(2, AppFacade.getInstance().getModel().getBaseMenPrograms().size());
        assertEquals("Core and balance;", names(openCategory(1)));
    }

    @Test
    public void programNamesFollowTheChosenLanguage() throws Exception {
        startMain();
        Setting setting = new Setting();
        // Setting language "no" makes the same category show its programs' names in that language.
        setting.setLanguage("no");
        AppFacade.getInstance().getModel().setSetting(setting);
        assertEquals("Overkropp;Sterke bein;", names(openCategory(0)));
    }
}
