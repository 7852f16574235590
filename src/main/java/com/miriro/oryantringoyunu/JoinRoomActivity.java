/*
 * Lets the player type a room code, checks it with a server over an HTTP POST, and opens
 * CodeConfirmActivity when the room exists. The confirm click trims the input and either flags the
 * empty field or calls checkRoomOnServer. That method disables the button and runs the request on
 * a new background thread. It then posts the outcome to the main looper, where the button is
 * re-enabled and either the next screen or an error toast appears. The JSON reply's durum field
 * selects the outcome.
 */
package com.miriro.oryantringoyunu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class JoinRoomActivity extends AppCompatActivity {

    private TextInputEditText inputCode;
    private ImageButton confirmBtn;

    private static final String CONTROL_URL = "https://oyun-sunucusu.example/oda_kontrol.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_room);

        inputCode = findViewById(R.id.input_code);
        confirmBtn = findViewById(R.id.confirmBtn);

        ImageButton btnBack = findViewById(R.id.backBtn);
        btnBack.setOnClickListener(v -> finish());

        confirmBtn.setOnClickListener(v -> {
            // getText can return null, which is treated as an empty code so the check below
            // rejects it; for example "  AB12 " becomes "AB12".
            String girilenKod = inputCode.getText() != null ? inputCode.getText().toString().trim() : "";

            if (girilenKod.isEmpty()) {
                inputCode.setError("Lütfen oda kodunu giriniz");
            } else {
                checkRoomOnServer(girilenKod);
            }
        });
    }

    private void checkRoomOnServer(String odaKodu) {
        // The button stays disabled until the main-thread block below re-enables it, whether the
        // request succeeded or failed, so repeated taps cannot start parallel requests.
        confirmBtn.setEnabled(false);
        Toast.makeText(this, "Kod kontrol ediliyor...", Toast.LENGTH_SHORT).show();

        new Thread(() -> {
            boolean odaVar = false;
            String hataMesaji = "";
            // Defaults to the typed code, so a "var" reply without oda_adi still passes a name on.
            String gercekOdaAdi = odaKodu;

            HttpURLConnection conn = null;
            try {
                URL url = new URL(CONTROL_URL);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(5000);

                // Sadece oda kodunu gönderiyoruz
                String postData = "oda_kodu=" + URLEncoder.encode(odaKodu, StandardCharsets.UTF_8.name());

                OutputStream os = conn.getOutputStream();
                os.write(postData.getBytes());
                os.flush();
                os.close();

                // getResponseCode sends the request and blocks until the status line arrives; any
                // status other than 200 skips body parsing.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) { result.append(line); }
                    reader.close();

                    JSONObject jsonObject = new JSONObject(result.toString());
                    // optString yields an empty string when durum is missing, which falls through
                    // to the generic error branch with mesaj or "Bilinmeyen durum".
                    String durum = jsonObject.optString("durum");

                    if (durum.equals("var")) {
                        odaVar = true;
                        // Sunucudan gelen oda ismini al
                        if (jsonObject.has("oda_adi")) {
                            gercekOdaAdi = jsonObject.getString("oda_adi");
                        }
                    } else if (durum.equals("yok")) {
                        hataMesaji = "Bu koda sahip bir oda bulunamadı!";
                    } else {
                        hataMesaji = "Hata: " + jsonObject.optString("mesaj", "Bilinmeyen durum");
                    }
                } else {
                    hataMesaji = "Sunucuya bağlanılamadı (Kod: " + responseCode + ")";
                }
            } catch (Exception e) {
                // Network failures, timeouts and malformed JSON all land here, and the exception
                // text is shown to the user.
                hataMesaji = "Bağlantı hatası: " + e.getMessage();
                Log.e("JoinRoomActivity", "Sunucu Hatası", e);
            } finally {
                if (conn != null) conn.disconnect();
            }

            // The lambda below needs effectively final values, and these three locals are
            // reassigned above, so they are copied.
            final boolean finalOdaVar = odaVar;
            final String finalHataMesaji = hataMesaji;
            final String finalGercekOdaAdi = gercekOdaAdi;

            // Views and toasts must be touched on the UI thread, so the result is handed to the
            // main looper instead of being applied from the worker thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                confirmBtn.setEnabled(true);

                if (finalOdaVar) {
                    Toast.makeText(this, "Giriş başarılı!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, CodeConfirmActivity.class);
                    // The room name travels under the extra key ODA_ISMI.
                    intent.putExtra("ODA_ISMI", finalGercekOdaAdi); // Oda adını aktar
                    startActivity(intent);
                } else {
                    Toast.makeText(this, finalHataMesaji, Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }
}
