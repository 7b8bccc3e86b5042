/*
 * Checks the walkthrough pager. Three pages are expected, and visiting each page must raise no
 * toast, which shows every page's images loaded. The start button must open LoginActivity and
 * finish the walkthrough. Forcing a page past the last one must show the image-load error toast.
 */
package com.taldatro.xselfie;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InfoActivityTest extends AppTestBase {

    @Test
    public void walkthroughShowsThreePagesAndButtonOpensLogin() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewPager pager = (ViewPager) info.findViewById(R.id.info_pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int page = 0; page < 3; page++) {
            // Without smooth scrolling each page is selected at once, so all three get
            // instantiated within the test.
            pager.setCurrentItem(page, false);
        }
        assertEquals(0, ShadowToast.shownToastCount());

        info.findViewById(R.id.info_start_button).performClick();
        assertEquals(LoginActivity.class, nextStarted(info));
        assertTrue(info.isFinishing());
    }

    @Test
    public void missingDrawableToasts() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        ViewPager pager = (ViewPager) info.findViewById(R.id.info_pager);
        // A fourth page has no "info_walkthrough4" drawables.
        pager.getAdapter().instantiateItem(pager, 3);
        assertEquals(string(R.string.info_image_load_error), ShadowToast.getTextOfLatestToast());
    }
}
