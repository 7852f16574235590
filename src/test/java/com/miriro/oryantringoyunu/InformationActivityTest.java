/*
 * Checks that the information screen's sections fold independently: details start hidden, a click
 * on title3 shows only detail3 while detail4 stays hidden, and a second click hides detail3 again.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void titleOpensAndClosesOnlyItsOwnText() {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        View title = info.findViewById(R.id.title3);
        assertEquals(View.GONE, info.findViewById(R.id.detail3).getVisibility());
        title.performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.detail3).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.detail4).getVisibility());
        title.performClick();
        assertEquals(View.GONE, info.findViewById(R.id.detail3).getVisibility());
    }
}
