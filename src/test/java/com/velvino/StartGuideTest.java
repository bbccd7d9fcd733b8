/*
 * Checks the start guide: each tap shows the next of five guide images, and a tap on the last one,
 * or cancel at any time, finishes the activity. It runs on the plain Robolectric runner and does
 * not extend AppTest.
 */
package com.velvino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.velvino.ui.section.splash.StartGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGuideTest {

    @Test
    public void tapsStepThroughTheGuideAndTheLastOneCloses() {
        StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
        ImageView image = (ImageView) guide.findViewById(R.id.start_guide_1);
        int[] pages = {R.drawable.guide_2, R.drawable.guide_3, R.drawable.guide_4, R.drawable.guide_5};
        for (int i = 0; i < pages.length; i++) {
            // the image itself and the next button both step on
            (i % 2 == 0 ? image : guide.findViewById(R.id.next_guide_button)).performClick();
            // The drawable's source resource shows which page is on screen; after step i it is
            // pages[i], from guide_2 up to guide_5.
            assertEquals(pages[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            assertFalse(guide.isFinishing());
        }
        // The fifth image is the last, so this tap closes the guide.
        image.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void cancelClosesTheGuide() {
        StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class).setup().get();
        guide.findViewById(R.id.cancel_guide_button).performClick();
        assertTrue(guide.isFinishing());
    }
}
