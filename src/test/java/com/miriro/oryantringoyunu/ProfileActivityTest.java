/*
 * Tests the profile screen against the OyunAyarlari preferences that it shares with the game. The
 * areas covered are the team name saved on back or on pause, the avatar picker dialog and the
 * formatted play statistics. Each test builds a fresh ProfileActivity after seeding the
 * preferences, so that its creation reads the seeded values.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The same file name that the app and GameTest use, so values written here are what the screen
     * shows.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("OyunAyarlari", Context.MODE_PRIVATE);

    @Test
    public void nameIsSavedOnBackButBlankNameNeverOnPause() {
        ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup();
        TextView name = c.get().findViewById(R.id.usernameEdit);
        // With no saved name, the field shows this default.
        assertEquals("Misafir Oyuncu", name.getText().toString());
        // The surrounding spaces must be trimmed away before the name is saved.
        name.setText("  Kartallar ");
        c.get().findViewById(R.id.backBtn).performClick();
        assertEquals("Kartallar", prefs.getString("KULLANICI_ADI", null));
        assertTrue(c.get().isFinishing());

        // The second screen starts from the saved "Kartallar"; a blank name at pause must leave
        // that value alone.
        c = Robolectric.buildActivity(ProfileActivity.class).setup();
        ((TextView) c.get().findViewById(R.id.usernameEdit)).setText("   ");
        c.pause();
        assertEquals("Kartallar", prefs.getString("KULLANICI_ADI", null));
    }

    @Test
    public void avatarChosenInTheDialogIsSavedAndShown() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ImageView image = profile.findViewById(R.id.userimage);
        image.performClick();
        // The avatar strip is found by walking the dialog's views, since the test has no id for
        // it.
        HorizontalScrollView strip = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        LinearLayout avatars = (LinearLayout) strip.getChildAt(0);
        assertEquals(16, avatars.getChildCount());
        // Child 4 is the fifth avatar, saved as index 5 and shown as avatar5, so indices in the
        // preferences count from 1.
        avatars.getChildAt(4).performClick();
        assertEquals(5, prefs.getInt("AVATAR_INDEX", 0));
        assertEquals(R.drawable.avatar5, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statsAreFormattedAndMissingTimesShowDashes() {
        // 125 seconds is 2 minutes and 5 seconds, which shows as 02:05; with no EN_IYI_SURE saved,
        // the best time shows dashes.
        prefs.edit().putInt("TOPLAM_OYUN", 3).putLong("SON_SURE", 125).apply();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Toplam Oynanan: 3", text(profile, R.id.totalgame));
        assertEquals("En Sonki Süre: 02:05", text(profile, R.id.lasttime));
        assertEquals("En İyi Süre: --:--", text(profile, R.id.besttime));
    }

    private static String text(ProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first match in child order, or null when there is none.
     */
    private static HorizontalScrollView find(android.view.View v) {
        if (v instanceof HorizontalScrollView) return (HorizontalScrollView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                HorizontalScrollView found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
