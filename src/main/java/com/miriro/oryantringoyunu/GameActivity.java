/*
 * Runs one round for a room: it downloads the room's task list, shows one question at a time, and
 * advances only when a scanned QR value matches the task's code. Network calls each run on a new
 * thread and post their results back through a main-looper Handler, so gorevListesi, scoresDisplay
 * and the views change only on the main thread. A one-second Handler loop counts elapsed seconds
 * from the moment tasks arrive, and a five-second loop refreshes the room's leaderboard. When the
 * index passes the last task, updateUI stops the timer, posts the score, stores local statistics
 * and shows a congratulation text that sendFinalScore later edits in place.
 */
package com.miriro.oryantringoyunu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameActivity extends AppCompatActivity {

    private static final String DATA_URL = "https://game-server.example/oyun_verileri.php";
    private static final String SCORE_GET_URL = "https://game-server.example/api_skor_getir.php";
    private static final String SCORE_SAVE_URL = "https://game-server.example/api_skor_kaydet.php";
    /**
     * Placeholder line inside the final congratulation text; showScoreSaved finds it by exact
     * match and swaps in the server result, so both uses must stay identical.
     */
    private static final String SCORE_SAVING = "Skorunuz kaydediliyor...";

    // --- SKORBOARD VE UI ---
    private ListView scoreList;
    /**
     * Backing list of scoreAdapter; it is refilled in place (clear, then addAll), so the adapter
     * keeps working on the same list object.
     */
    private final ArrayList<ScoreItem> scoresDisplay = new ArrayList<>();
    private ScoreAdapter scoreAdapter;

    // --- UI ELEMANLARI ---
    private TextView taskTxt, questTxt, timeTxt, hintTxt;
    private ScrollView gameContent;
    private ImageButton cameraBtn, hintBtn;

    // --- OYUN MANTIĞI ---
    private final ArrayList<GorevModel> gorevListesi = new ArrayList<>();
    /**
     * Index into gorevListesi of the task on screen; when it reaches gorevListesi.size(), the
     * round is finished.
     */
    private int currentLevelIndex = 0;
    private String currentTeamName = "Misafir Takım";
    private String currentRoomName = "";
    /**
     * Read from preferences in onCreate (default 1) and sent with the final score as avatar_id.
     */
    private int currentAvatarIndex = 1;

    // Kamerayı aç ve sonucu dinle
    private final ActivityResultLauncher<Intent> qrResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // A cancelled scan, or a result without data, shows nothing and leaves the level
                // unchanged.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    String okunanDeger = result.getData().getStringExtra("QR_RESULT_KEY");
                    if(okunanDeger != null) okunanDeger = okunanDeger.trim();

                    // Doğru cevabı bul
                    if (!gorevListesi.isEmpty() && currentLevelIndex < gorevListesi.size()) {
                        String dogruCevap = gorevListesi.get(currentLevelIndex).getKareKod();

                        // Ignores letter case, and surrounding spaces on the scanned side only, so
                        // a scanned " abc " matches a code of "ABC"; a null scan counts as wrong.
                        if (okunanDeger != null && okunanDeger.equalsIgnoreCase(dogruCevap)) {
                            showSuccessTransition();
                        } else {
                            showFailTransition();
                        }
                    }
                }
            });

    // --- TIMER ---
    private long secondsElapsed = 0;
    /**
     * Guards timerRunnable: once this is false, a run that is already queued returns without
     * counting or reposting.
     */
    private boolean isTimerRunning = false;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerRunnable = new Runnable() {
        @Override public void run() {
            if (isTimerRunning) {
                // The first run happens as soon as startTimer posts, so the count reaches 1 at
                // once and the clock shows 00:01 before a full second has passed.
                secondsElapsed++;
                updateTimerText();
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    // --- CANLI SKORBOARD ÇEKME DÖNGÜSÜ ---
    private final Handler scoreHandler = new Handler(Looper.getMainLooper());
    private final Runnable scoreRunnable = new Runnable() {
        @Override public void run() {
            fetchLiveScores(); // Skorları çek
            // Reposts itself unconditionally; only removeCallbacks in onDestroy ends the loop, and
            // each pass starts a new request thread.
            scoreHandler.postDelayed(this, 5000); // 5 Saniyede bir tekrarla
        }
    };

    // --- MODEL SINIFLARI ---
    static class ScoreItem {
        String text;
        /**
         * Suffix of a drawable name: getView looks up "avatar" followed by this number.
         */
        int avatarIndex; // Resim numarası

        ScoreItem(String text, int avatarIndex) {
            this.text = text;
            this.avatarIndex = avatarIndex;
        }
    }

    public class ScoreAdapter extends ArrayAdapter<ScoreItem> {
        public ScoreAdapter(Context context, ArrayList<ScoreItem> avatarsAndTexts) {
            super(context, 0, avatarsAndTexts);
        }

        /**
         * Reuses convert when the ListView hands one back and inflates item_score only otherwise,
         * so one row view is rebound for different items.
         */
        public View getView(int pos, View convert, ViewGroup parent) {
            if (convert == null) {
                convert = LayoutInflater.from(getContext()).inflate(R.layout.item_score, parent, false);
            }

            ScoreItem item = getItem(pos);
            TextView txtInfo = convert.findViewById(R.id.txtScoreInfo);
            ImageView imgAvatar = convert.findViewById(R.id.imgAvatar);

            if (item != null) {
                txtInfo.setText(item.text);

                // Gelen sayıyı (örn: 1) isme dönüştürüyoruz (örn: "avatar1")
                String resName = "avatar" + item.avatarIndex;
                // getIdentifier returns 0 when no drawable has that name; for example an index of
                // 7 with no avatar7 resource sends the row to the avatar1 fallback.
                int resId = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());

                if (resId != 0) {
                    imgAvatar.setImageResource(resId);
                } else {
                    // Eğer resim bulunamazsa varsayılanı (avatar1) göster
                    int defId = getContext().getResources().getIdentifier("avatar1", "drawable", getContext().getPackageName());
                    imgAvatar.setImageResource(defId);
                }
            }
            return convert;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // --- AYARLARI YÜKLE ---
        SharedPreferences prefs = getSharedPreferences("OyunAyarlari", MODE_PRIVATE);
        currentTeamName = prefs.getString("KULLANICI_ADI", "Misafir Takım");
        currentAvatarIndex = prefs.getInt("AVATAR_INDEX", 1); // Avatarı da hafızadan al

        // --- UI BAĞLANTILARI ---
        taskTxt = findViewById(R.id.taskTxt);
        questTxt = findViewById(R.id.questTxt);
        hintTxt = findViewById(R.id.hintTxt);
        timeTxt = findViewById(R.id.timeTxt);
        gameContent = findViewById(R.id.gameContent);
        cameraBtn = findViewById(R.id.cameraBtn);
        hintBtn = findViewById(R.id.hintBtn);

        // ListView Ayarları
        scoreList = findViewById(R.id.scoreList);
        scoreAdapter = new ScoreAdapter(this, scoresDisplay);
        scoreList.setAdapter(scoreAdapter);

        // May be null when the intent carries no room name; in that case neither the task download
        // nor the score loop starts, which keeps null out of the later URLEncoder.encode calls.
        currentRoomName = getIntent().getStringExtra("ODA_ISMI");
        timeTxt.setText("00:00");

        if (currentRoomName != null) {
            questTxt.setText("Sorular Yükleniyor...");
            fetchGameData(currentRoomName);
            scoreHandler.post(scoreRunnable);
        } else {
            questTxt.setText("Hata: Oda bilgisi bulunamadı.");
        }

        hintBtn.setOnClickListener(v -> {
            // Shows the task's konum value as the hint; parseData turns missing fields into empty
            // strings through optString, and those land on the no-hint message.
            if (!gorevListesi.isEmpty() && currentLevelIndex < gorevListesi.size()) {
                String ipucu = gorevListesi.get(currentLevelIndex).getKonum();
                if (ipucu == null || ipucu.isEmpty()) ipucu = "Bu soru için ipucu yok.";
                Toast.makeText(this, "İPUCU: " + ipucu, Toast.LENGTH_LONG).show();
            }
        });

        cameraBtn.setOnClickListener(v -> {
            // Without the camera permission, this tap only asks for it (request code 101) and does
            // not open QrActivity; a tap after the permission is granted opens it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, QrActivity.class);
                qrResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            }
        });
    }

    // --- CANLI SKORLARI ÇEK ---
    private void fetchLiveScores() {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(SCORE_GET_URL); // API bağlantısı
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(3000);

                // Hangi odanın skorlarının istendiğini gönderiyoruz
                String postData = "oda_adi=" + URLEncoder.encode(currentRoomName, "UTF-8");

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(postData.getBytes(StandardCharsets.UTF_8));
                }

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while((line = reader.readLine()) != null) result.append(line);
                    reader.close();

                    JSONObject json = new JSONObject(result.toString());

                    // Any status other than success, or a body that is not JSON, leaves the
                    // previous leaderboard on screen; the exception is only logged.
                    if (json.optString("status").equals("success")) {
                        JSONArray data = json.getJSONArray("data");
                        ArrayList<ScoreItem> tempScores = new ArrayList<>();

                        // Rows keep the server's order and are numbered from 1; for example
                        // sure_saniye 125 gives 125 / 60 = 2 and 125 % 60 = 5, shown as "1. name
                        // (02:05)"; avatar_id falls back to 1 when absent.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            String team = obj.optString("takim_adi");
                            int seconds = obj.optInt("sure_saniye");
                            int avtId = obj.optInt("avatar_id", 1); // Sunucudan avatar ID'yi al

                            long m = seconds / 60;
                            long s = seconds % 60;
                            String timeF = String.format(Locale.getDefault(), "%02d:%02d", m, s);

                            // Listeye ekle
                            tempScores.add(new ScoreItem((i + 1) + ". " + team + " (" + timeF + ")", avtId));
                        }

                        // Ekrana Bas
                        new Handler(Looper.getMainLooper()).post(() -> {
                            scoresDisplay.clear();
                            scoresDisplay.addAll(tempScores);
                            scoreAdapter.notifyDataSetChanged(); // Listeyi yenile
                        });
                    }
                }
            } catch (Exception e) {
                Log.e("Score", "Hata", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    // --- SKOR GÖNDER (POST) ---
    private void sendFinalScore() {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(SCORE_SAVE_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // secondsElapsed no longer changes here, because updateUI stopped the timer before
                // calling this.
                String postData = "oda_adi=" + URLEncoder.encode(currentRoomName, "UTF-8") +
                        "&takim_adi=" + URLEncoder.encode(currentTeamName, "UTF-8") +
                        "&sure=" + secondsElapsed +
                        "&avatar_id=" + currentAvatarIndex;

                try (OutputStream os = conn.getOutputStream()) {
                    os.write(postData.getBytes(StandardCharsets.UTF_8));
                }
                int responseCode = conn.getResponseCode();
                // Called on the request thread; showScoreSaved moves the text change to the main
                // thread.
                showScoreSaved(responseCode == HttpURLConnection.HTTP_OK ? "Skorunuz kaydedildi." : "Skor kaydedilemedi! (Sunucu Hatası: " + responseCode + ")");
            } catch (Exception e) {
                Log.e("Score", "Kayıt Hatası", e);
                showScoreSaved("Skor kaydedilemedi! (Bağlantı Hatası)");
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    private void fetchGameData(String odaIsmi) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(DATA_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);
                // Uses a 5-second connect timeout; the response body is read in full as UTF-8.
                String postData = "oda_adi=" + URLEncoder.encode(odaIsmi, "UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(postData.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) result.append(line);
                    reader.close();
                    // parseData runs on this background thread and posts its own list change to
                    // the main thread.
                    parseData(result.toString());
                } else {
                    showError("Sunucu Hatası: " + conn.getResponseCode());
                }
            } catch (Exception e) {
                showError("Bağlantı Hatası: " + e.getMessage());
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    /**
     * Expects {"status":"success","data":[...]}, where each item carries id, soru, konum and
     * kare_kod. A non-success status shows the server's message, and a parse failure shows a
     * generic error.
     */
    private void parseData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optString("status").equals("success")) {
                JSONArray dataArray = jsonObject.getJSONArray("data");
                ArrayList<GorevModel> yeniListe = new ArrayList<>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject obj = dataArray.getJSONObject(i);
                    yeniListe.add(new GorevModel(obj.optString("id"), obj.optString("soru"), obj.optString("konum"), obj.optString("kare_kod")));
                }
                // The task list is swapped and the timer started on the main thread, where the
                // scan and hint handlers read gorevListesi.
                new Handler(Looper.getMainLooper()).post(() -> {
                    gorevListesi.clear();
                    gorevListesi.addAll(yeniListe);
                    if (!gorevListesi.isEmpty()) {
                        // The clock starts only once tasks exist; an empty room shows a message
                        // and is never timed.
                        startTimer();
                        updateUI();
                    } else {
                        questTxt.setText("Bu odada hiç soru yok!");
                    }
                });
            } else {
                showError(jsonObject.optString("message"));
            }
        } catch (Exception e) {
            showError("Veri işleme hatası.");
        }
    }

    private void showError(String message) {
        // Callable from any thread; the Toast is always shown from the main looper.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(GameActivity.this, message, Toast.LENGTH_LONG).show());
    }

    // The congratulations say the score is being saved until the server has answered.
    private void showScoreSaved(String status) {
        // Replaces only the exact SCORE_SAVING text. This posted task runs after updateUI has
        // finished writing the congratulation, since both run on the main looper. If the text no
        // longer contains the placeholder, nothing changes.
        new Handler(Looper.getMainLooper()).post(() -> questTxt.setText(questTxt.getText().toString().replace(SCORE_SAVING, status)));
    }

    private void startTimer() {
        // A second call while the timer runs is ignored, so the count is not reset mid-round;
        // after stopTimer, a new call restarts from 0.
        if (!isTimerRunning) { secondsElapsed = 0; isTimerRunning = true; timerHandler.post(timerRunnable); }
    }
    private void stopTimer() {
        isTimerRunning = false; timerHandler.removeCallbacks(timerRunnable);
    }
    private void updateTimerText() {
        long m = secondsElapsed / 60; long s = secondsElapsed % 60; timeTxt.setText(String.format(Locale.getDefault(), "%02d:%02d", m, s));
    }
    /**
     * A correct scan hides the question area for 1500 ms; only after that delay does nextLevel
     * advance, so the new question appears as the content is shown again.
     */
    private void showSuccessTransition() {
        findViewById(R.id.successTxt).setVisibility(View.VISIBLE);
        gameContent.setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            findViewById(R.id.successTxt).setVisibility(View.GONE);
            nextLevel();
            gameContent.setVisibility(View.VISIBLE);
        }, 1500);
    }
    /**
     * The same 1500 ms overlay follows a wrong scan, but the level stays the same.
     */
    private void showFailTransition() {
        findViewById(R.id.failTxt).setVisibility(View.VISIBLE);
        gameContent.setVisibility(View.INVISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            findViewById(R.id.failTxt).setVisibility(View.GONE);
            gameContent.setVisibility(View.VISIBLE);
        }, 1500);
    }
    private void updateUI() {
        // Index 0 shows " GÖREV-1 "; once currentLevelIndex equals the list size, the finish
        // branch runs instead.
        if (currentLevelIndex < gorevListesi.size()) {
            GorevModel gorev = gorevListesi.get(currentLevelIndex);
            taskTxt.setText(String.format(Locale.getDefault(), " GÖREV-%d ", currentLevelIndex + 1));
            questTxt.setText(gorev.getSoru());
            hintTxt.setText("");
        } else {
            // Stopping the timer first fixes secondsElapsed, so the score sent, the stored
            // statistics and the time shown below all use the same value.
            stopTimer();
            sendFinalScore(); // Oyun biter bitmez skoru gönder

            // --- İSTATİSTİK KAYDET ---
            saveGameStats(secondsElapsed);
            // -------------------------

            long m = secondsElapsed / 60; long s = secondsElapsed % 60;
            taskTxt.setVisibility(View.GONE); hintBtn.setVisibility(View.GONE); timeTxt.setVisibility(View.GONE); cameraBtn.setVisibility(View.GONE); hintTxt.setVisibility(View.GONE);
            questTxt.setTextSize(32);
            questTxt.setTextColor(Color.parseColor("#2E7D32"));
            questTxt.setTypeface(null, Typeface.BOLD);
            questTxt.setText("🏆 TEBRİKLER! 🏆\n\n" + SCORE_SAVING + "\nSüre: " + String.format(Locale.getDefault(), "%02d:%02d", m, s));
        }
    }
    /**
     * Called only after a correct scan; stepping past the last task leads updateUI into its finish
     * branch.
     */
    private void nextLevel() {
        currentLevelIndex++;
        updateUI();
    }
    @Override protected void onDestroy() {
        // Stops both Handler loops; request threads that have already started keep running.
        super.onDestroy(); stopTimer(); scoreHandler.removeCallbacks(scoreRunnable);
    }
    // --- İSTATİSTİK KAYDETME FONKSİYONU ---
    private void saveGameStats(long gecenSureSaniye) {
        // Uses the same OyunAyarlari preferences that onCreate reads the team name and avatar
        // from.
        SharedPreferences prefs = getSharedPreferences("OyunAyarlari", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // 1. Toplam Oyun Sayısını Artır
        int currentTotal = prefs.getInt("TOPLAM_OYUN", 0);
        editor.putInt("TOPLAM_OYUN", currentTotal + 1);

        // 2. Son Süreyi Kaydet
        editor.putLong("SON_SURE", gecenSureSaniye);

        // 3. En İyi Zamanı Güncelle (Eğer mevcut süre daha kısaysa veya hiç kayıt yoksa)
        long bestTime = prefs.getLong("EN_IYI_SURE", 0);
        // A stored best of 0 means no earlier game; otherwise a shorter time replaces it, so a
        // best of 300 and this round's 250 stores 250, while 320 leaves 300.
        if (bestTime == 0 || gecenSureSaniye < bestTime) {
            editor.putLong("EN_IYI_SURE", gecenSureSaniye);
        }

        // apply writes the edits asynchronously, without blocking the UI thread.
        editor.apply();
    }
}
