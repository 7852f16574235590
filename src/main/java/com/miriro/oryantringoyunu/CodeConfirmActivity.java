/*
 * Holds a player on a waiting screen for one room until a server reports the room open, then lets
 * the start button lead to GameActivity with the same room name. onCreate reads the room name from
 * the intent, then starts a five-minute red countdown and a once-a-second polling loop. Each poll
 * runs on a new thread, posts the room name, and hands the trimmed first response line to updateUI
 * on the main thread. The canStart flag is written only on the main thread and joins these parts:
 * it freezes the countdown display, switches the button image and gates the click. onDestroy ends
 * both the loop and the countdown.
 */
package com.miriro.oryantringoyunu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class CodeConfirmActivity extends AppCompatActivity {

    private ImageButton startBtn;
    private TextView countdownTxt, roomIDTxt;
    private CountDownTimer countDownTimer;

    // Döngü Yönetimi
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared in onDestroy; fetchRunnable checks it first, so a callback that was already queued
     * does nothing once the activity is gone.
     */
    private boolean isRunning = true;

    // Durum Değişkeni
    private boolean canStart = false; // Oyun başladı mı?

    private final String DATA_URL = "https://game-server.example/api_oda_durum.php";
    /**
     * Never null after onCreate, because a missing extra becomes an empty string, so
     * URLEncoder.encode in fetchServerValue always gets a value.
     */
    private String currentRoomName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_confirm);

        startBtn = findViewById(R.id.startBtn);
        countdownTxt = findViewById(R.id.countdownTxt);
        ImageButton btnBack = findViewById(R.id.backBtn);
        roomIDTxt = findViewById(R.id.roomID);

        currentRoomName = getIntent().getStringExtra("ODA_ISMI");
        if (currentRoomName != null && !currentRoomName.isEmpty()) {
            roomIDTxt.setText(currentRoomName);
        } else {
            roomIDTxt.setText("Bilinmeyen Oda");
            if (currentRoomName == null) currentRoomName = "";
        }

        btnBack.setOnClickListener(v -> finish());

        // Taps while canStart is false do nothing; once unlocked, the room name is passed on and
        // this screen is finished, so back does not return here.
        startBtn.setOnClickListener(v -> {
            if (canStart) {
                Intent intent = new Intent(this, GameActivity.class);
                if (currentRoomName != null && !currentRoomName.isEmpty()) {
                    intent.putExtra("ODA_ISMI", currentRoomName);
                }
                startActivity(intent);
                finish();
            }
        });

        // Timer ve Döngüyü Başlat
        startTimer();
        startFetchingLoop();
    }

    private void startTimer() {
        // 300000 ms with 1000 ms ticks gives five minutes; for example millisUntilFinished 299000
        // is 299 s, shown as 4:59 (299 / 60 = 4, 299 % 60 = 59).
        countDownTimer = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Eğer kilit açıldıysa geri sayım yazısını değiştirme!
                if (canStart) return;

                String timeFormatted = String.format(Locale.getDefault(), "%d:%02d", (millisUntilFinished / 1000) / 60, (millisUntilFinished / 1000) % 60);
                countdownTxt.setText(timeFormatted);
                countdownTxt.setTextColor(Color.parseColor("#D32F2F")); // Kırmızı Yazı
            }
            public void onFinish() {
                // If the room opened first, updateUI already cancelled this timer, and the HAZIR!
                // text is left alone.
                if (!canStart) {
                    countdownTxt.setText("0:00");
                }
            }
        }.start();
    }

    private void startFetchingLoop() {
        handler.post(fetchRunnable);
    }

    private final Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) return;
            fetchServerValue();
            // Reposts every second whether or not the previous request has finished; with 3-second
            // timeouts several requests can be running at once, and their answers reach updateUI
            // in the order they complete.
            handler.postDelayed(this, 1000);
        }
    };

    private void fetchServerValue() {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(DATA_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);

                String postData = "oda_adi=" + URLEncoder.encode(currentRoomName, "UTF-8");
                try (java.io.OutputStream os = connection.getOutputStream()) {
                    byte[] input = postData.getBytes(StandardCharsets.UTF_8);
                    os.write(input, 0, input.length);
                }

                // Any other status code, and any exception below, leaves the screen unchanged; the
                // next poll simply tries again.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = reader.readLine();

                    if (line != null) {
                        String result = line.trim();
                        // Views are only touched on the main thread; result is a final copy, so
                        // the lambda can capture it.
                        runOnUiThread(() -> updateUI(result));
                    }
                    reader.close();
                }
            } catch (Exception e) {
                Log.e("SERVER_ERROR", "Hata: " + e.getMessage());
            } finally {
                if (connection != null) connection.disconnect();
            }
        }).start();
    }

    private void updateUI(String value) {
        // Only the exact string "1" counts as open; anything else, including an empty line, takes
        // the closed branch.
        if ("1".equals(value)) {
            // DURUM: AÇIK (Yarışma Başladı)
            if (!canStart) { // Sadece bir kere çalışsın
                // 1. Geri sayım varsa durdur
                if (countDownTimer != null) countDownTimer.cancel();

                // 2. Resmi Aç
                startBtn.setImageResource(R.drawable.unlocked);

                // 3. Yazıyı değiştir
                countdownTxt.setText("HAZIR!");
                countdownTxt.setTextColor(Color.parseColor("#388E3C")); // Yeşil Yazı

                canStart = true;
            }
        } else {
            // DURUM: KAPALI (0 Geldi - Beklemede)
            startBtn.setImageResource(R.drawable.locked3);

            // Eğer "HAZIR" yazmıyorsa rengini kırmızı yap
            // Eğer zaten "HAZIR" yazıyorsa dokunma
            if (!countdownTxt.getText().toString().equals("HAZIR!")) {
                countdownTxt.setTextColor(Color.parseColor("#D32F2F"));
            }

            // Reset on each closed answer, so a later "0" locks the button again; because the
            // countdown was cancelled at unlock, the text then keeps HAZIR! and the check above
            // also leaves its green colour.
            canStart = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Removing the queued runnable and clearing isRunning stop the polling; a request thread
        // that has already started still runs to completion.
        if (handler != null) handler.removeCallbacks(fetchRunnable);
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
