/*
 * Plays whole games through the UI against the GameServer that StandInTest starts. A team joins
 * room KAMPUS1 through RoomTest's helpers and answers tasks by feeding frames through
 * QrActivityTest.scan. The tests then check the clock, hints, pass and fail messages, the stats
 * saved in the OyunAyarlari preferences and the room's live scoreboard. Delayed UI work runs by
 * advancing the main looper's clock with idleFor, while server replies are awaited with waitFor.
 * The expected texts assume that KAMPUS1 has two tasks, with the codes KAPI-1 and KULE-2.
 */
package com.miriro.oryantringoyunu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends StandInTest {

    /**
     * The same preferences file that the app's screens read and write, so tests can seed the
     * player and read back the stats.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("OyunAyarlari", Context.MODE_PRIVATE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Advances the looper clock, which runs posted work such as clock ticks and the messages that
     * hide after 2 seconds, without real waiting.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** From the launcher: joins the open room as this team, waits for the start and opens the game. */
    private static GameActivity startGame(String team, int avatar) throws InterruptedException {
        // Written before any screen is built, so the game picks up this team name and avatar when
        // it later saves the score.
        prefs().edit().putString("KULLANICI_ADI", team).putInt("AVATAR_INDEX", avatar).apply();
        Intent start = RoomTest.startWhenReady(RoomTest.waitingRoom("KAMPUS1"));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
        // The task label only reads " GÖREV-1 " after the tasks have come back from the server.
        waitFor(() -> text(game.getWindow().getDecorView(), R.id.taskTxt).equals(" GÖREV-1 "));
        return game;
    }

    /** Taps the camera button, scans a QR code of {@code code} and hands the result back to the game. */
    private static void answer(GameActivity game, String code) throws Exception {
        // With the permission already granted, the camera button starts the scanner instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game.findViewById(R.id.cameraBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(QrActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Robolectric records startActivityForResult in its plain started-activity queue as well,
        // so that entry is popped here to keep a later getNextStartedActivity from seeing it.
        shadowOf(game).getNextStartedActivity();
        QrActivity qr = QrActivityTest.scan(scan.intent, code);
        // Delivers the scanner's result code and intent to the game as its activity result.
        shadowOf(game).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    /** Answers both of the room's tasks right, which ends the game. */
    private static void answerAllTasks(GameActivity game) throws Exception {
        answer(game, "KAPI-1");
        // Two seconds lets the success message pass and the next task appear, as the qr test below
        // shows.
        idleFor(2);
        answer(game, "KULE-2");
        idleFor(2);
    }

    private static GameActivity playWholeGame(String team, int avatar, int thinkSeconds) throws Exception {
        GameActivity game = startGame(team, avatar);
        // Adds this many seconds to the playing time before any answer, so two games can differ in
        // recorded time.
        idleFor(thinkSeconds);
        answerAllTasks(game);
        return game;
    }

    @Test
    public void firstTaskShowsWithRunningClockAndHint() throws Exception {
        GameActivity game = startGame("Kartallar", 1);
        assertEquals("Kütüphanenin kapısında ne yazıyor?", text(game.getWindow().getDecorView(), R.id.questTxt));
        String before = text(game.getWindow().getDecorView(), R.id.timeTxt);
        idleFor(3);
        // The clock reads mm:ss, so substring(3) takes the seconds; this holds only below one
        // minute. For example, 00:01 before and 00:04 three seconds later gives 4 >= 1 + 2,
        // allowing for ticks a little longer than a second.
        int elapsed = Integer.parseInt(text(game.getWindow().getDecorView(), R.id.timeTxt).substring(3));
        assertTrue("the clock counts, a tick a little over a second", elapsed >= Integer.parseInt(before.substring(3)) + 2);
        game.findViewById(R.id.hintBtn).performClick();
        assertEquals("İPUCU: Kütüphane girişi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrAnswerPassesOnlyWithTheTasksCodeInAnyCase() throws Exception {
        GameActivity game = startGame("Kartallar", 1);
        game.findViewById(R.id.cameraBtn).performClick();
        // Request code 101 is the permission request, started in place of the scanner.
        assertEquals("without the permission it is asked for", 101, shadowOf(game).getNextStartedActivityForResult().requestCode);
        shadowOf(game).getNextStartedActivity();

        // KULE-2 belongs to the second task, so the answer fails, the fail text hides after 2 s
        // and the first task stays.
        answer(game, "KULE-2");
        assertEquals(View.VISIBLE, game.findViewById(R.id.failTxt).getVisibility());
        idleFor(2);
        assertEquals(View.GONE, game.findViewById(R.id.failTxt).getVisibility());
        assertEquals(" GÖREV-1 ", text(game.getWindow().getDecorView(), R.id.taskTxt));

        // Lower case still passes, so the code comparison ignores case.
        answer(game, "kapi-1");
        assertEquals(View.VISIBLE, game.findViewById(R.id.successTxt).getVisibility());
        idleFor(2);
        assertEquals(" GÖREV-2 ", text(game.getWindow().getDecorView(), R.id.taskTxt));
        assertEquals("Saat kulesinin altına bakın.", text(game.getWindow().getDecorView(), R.id.questTxt));
        game.findViewById(R.id.hintBtn).performClick();
        assertEquals("İPUCU: Bu soru için ipucu yok.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishStopsTheClockSavesStatsAndKeepsTheBestTime() throws Exception {
        GameActivity game = playWholeGame("Kartallar", 5, 0);
        long time = prefs().getLong("SON_SURE", 0);
        assertTrue(time > 0);
        // The finish text carries a saving notice until the server answers the score request.
        waitFor(() -> !text(game.getWindow().getDecorView(), R.id.questTxt).contains("kaydediliyor"));
        String congratulations = text(game.getWindow().getDecorView(), R.id.questTxt);
        assertEquals(String.format("🏆 TEBRİKLER! 🏆\n\nSkorunuz kaydedildi.\nSüre: 00:%02d", time), congratulations);
        // Three more seconds leave the text unchanged, which shows the clock stopped at the
        // finish.
        idleFor(3);
        assertEquals(congratulations, text(game.getWindow().getDecorView(), R.id.questTxt));
        assertEquals(1, prefs().getInt("TOPLAM_OYUN", 0));
        assertEquals(time, prefs().getLong("EN_IYI_SURE", 0));

        // The second game is at least 10 s slower, so the count rises to 2 but the best time keeps
        // the first game's value.
        playWholeGame("Kartallar", 5, 10);
        assertEquals(2, prefs().getInt("TOPLAM_OYUN", 0));
        assertTrue(prefs().getLong("SON_SURE", 0) >= time + 10);
        assertEquals(time, prefs().getLong("EN_IYI_SURE", 0));
    }

    @Test
    public void scoreThatTheServerDidNotSaveIsNotShownAsSaved() throws Exception {
        GameActivity game = startGame("Kartallar", 5);
        // With the server down, the score request fails, and the finish text must say so instead
        // of claiming the score was saved.
        server.stop();
        answerAllTasks(game);
        waitFor(() -> text(game.getWindow().getDecorView(), R.id.questTxt).contains("\n\nSkor kaydedilemedi! (Bağlantı Hatası)\nSüre"));
    }

    @Test
    public void liveScoreboardListsTheRoomsScoresFastestFirstWithAvatars() throws Exception {
        // Seventy seconds pushes this time past a minute, so the row reads 01:ss with slow - 60
        // seconds; for example, 72 gives "01:12".
        playWholeGame("Yavaşlar", 3, 70);
        long slow = prefs().getLong("SON_SURE", 0);
        GameActivity game = playWholeGame("Kartallar", 5, 0);
        long fast = prefs().getLong("SON_SURE", 0);
        ListView list = game.findViewById(R.id.scoreList);
        // The scoreboard refreshes over time, so each poll advances the looper by 5 s before
        // counting the rows.
        waitFor(() -> {
            idleFor(5);
            return list.getChildCount() == 2;
        });
        assertEquals(String.format("1. Kartallar (00:%02d)", fast), text(list.getChildAt(0), R.id.txtScoreInfo));
        assertEquals(String.format("2. Yavaşlar (01:%02d)", slow - 60), text(list.getChildAt(1), R.id.txtScoreInfo));
        ImageView avatar = list.getChildAt(1).findViewById(R.id.imgAvatar);
        // Avatar index 3, saved with the slow team's score, is drawn as avatar3.
        assertEquals(R.drawable.avatar3, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
