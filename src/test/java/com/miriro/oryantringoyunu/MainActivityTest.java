/*
 * Checks that each launcher button starts its intended screen, and that each started screen can be
 * built from that exact intent without failing in its setup.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuOpensJoinRoomProfileAndInformation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        opens(main, R.id.joinroomBtn, JoinRoomActivity.class);
        opens(main, R.id.accountBtn, ProfileActivity.class);
        opens(main, R.id.infoBtn, InformationActivity.class);
    }

    private static void opens(Activity main, int button, Class<? extends Activity> screen) {
        main.findViewById(button).performClick();
        // Pops the intent recorded by this click; the buttons are clicked one after another, so
        // each pop sees only the latest one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building the target from the started intent makes a crash in its creation fail this
        // test.
        Robolectric.buildActivity(screen, next).setup();
    }
}
