/*
 * Walks the room-joining flow from the launcher to the game. The flow covers typing a code, the
 * server lookup, the waiting room that learns whether the room is open, and its start button.
 * GameTest chains the static helpers join, waitingRoom and startWhenReady to reach a running game,
 * so they must keep stopping at these same steps. The tests expect the data file to hold an open
 * room KAMPUS1 named Kampüs Turu and a closed room PARK2, and no room with the code YOK9.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomTest extends StandInTest {

    /** Opens the join screen from the launcher, types the code, taps confirm and returns the screen. */
    static JoinRoomActivity join(String code) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.joinroomBtn).performClick();
        // Built from the intent that the launcher actually started, so this also checks what the
        // button sends.
        JoinRoomActivity join = Robolectric.buildActivity(JoinRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) join.findViewById(R.id.input_code)).setText(code);
        join.findViewById(R.id.confirmBtn).performClick();
        return join;
    }

    /** Joins the room with this code and opens the waiting room that the join screen starts. */
    static CodeConfirmActivity waitingRoom(String code) throws InterruptedException {
        JoinRoomActivity join = join(code);
        // A one-element array lets the lambda keep the intent it popped, since a popped intent
        // cannot be read twice.
        Intent[] next = new Intent[1];
        // The join screen starts the waiting room only after the server answers, so this polls
        // instead of checking once.
        waitFor(() -> (next[0] = shadowOf(join).getNextStartedActivity()) != null);
        assertEquals(CodeConfirmActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(CodeConfirmActivity.class, next[0]).setup().get();
    }

    /** Waits until the room opens ("HAZIR!"), taps start and returns the intent that it starts. */
    static Intent startWhenReady(CodeConfirmActivity room) throws InterruptedException {
        TextView countdown = room.findViewById(R.id.countdownTxt);
        // The countdown reads HAZIR! only once the server reports the room as open.
        waitFor(() -> countdown.getText().toString().equals("HAZIR!"));
        room.findViewById(R.id.startBtn).performClick();
        return shadowOf(room).getNextStartedActivity();
    }

    @Test
    public void emptyCodeShowsFieldErrorAndSendsNothing() {
        // A code of only spaces counts as empty: it gives a field error and no toast, so no lookup
        // was made.
        JoinRoomActivity join = join("   ");
        assertEquals("Lütfen oda kodunu giriniz", ((TextView) join.findViewById(R.id.input_code)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void knownCodeOpensTheWaitingRoomWithTheRoomsName() throws InterruptedException {
        CodeConfirmActivity room = waitingRoom("KAMPUS1");
        assertEquals("Kampüs Turu", ((TextView) room.findViewById(R.id.roomID)).getText().toString());
    }

    @Test
    public void unknownCodeToasts() throws InterruptedException {
        JoinRoomActivity join = join("YOK9");
        waitFor(() -> "Bu koda sahip bir oda bulunamadı!".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code must start no screen.
        assertNull(shadowOf(join).getNextStartedActivity());
    }

    @Test
    public void closedRoomKeepsStartLocked() throws InterruptedException {
        CodeConfirmActivity room = waitingRoom("PARK2");
        // A real-time pause gives the background status request time to return; idle then runs its
        // reply on the main thread, which must leave the start button locked.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.locked3, drawableOf(room));
        // Clicking the start button while it is locked starts nothing.
        room.findViewById(R.id.startBtn).performClick();
        assertNull(shadowOf(room).getNextStartedActivity());
    }

    @Test
    public void openRoomUnlocksStartWhichOpensTheGame() throws InterruptedException {
        CodeConfirmActivity room = waitingRoom("KAMPUS1");
        Intent game = startWhenReady(room);
        assertEquals(R.drawable.unlocked, drawableOf(room));
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Kampüs Turu", game.getStringExtra("ODA_ISMI"));
        // The waiting room closes once it has started the game.
        assertTrue(room.isFinishing());
    }

    private static int drawableOf(Activity room) {
        return shadowOf(((ImageButton) room.findViewById(R.id.startBtn)).getDrawable()).getCreatedFromResId();
    }
}
