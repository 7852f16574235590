/*
 * Shows and edits the player's profile, kept in the SharedPreferences file OyunAyarlari: a
 * username, an avatar chosen by index, and three game statistics. onCreate reads every value and
 * fills the views. The username is written back from onPause and from the back button, while an
 * avatar choice is written as soon as it is tapped in the picker dialog. Avatars are resolved at
 * run time by looking up the drawable named "avatar" plus the index, so indices 1 to 16 map to
 * avatar1 to avatar16. This class only reads the three public statistic keys.
 */
package com.miriro.oryantringoyunu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;

public class ProfileActivity extends AppCompatActivity {

    private TextInputEditText usernameEdit;
    private ImageView userImage;

    // UI Elemanları
    private TextView tvTotalGame, tvLastTime, tvBestTime;

    private SharedPreferences sharedPreferences;
    private static final String PREFS_NAME = "OyunAyarlari";
    private static final String KEY_USERNAME = "KULLANICI_ADI";
    private static final String KEY_AVATAR_INDEX = "AVATAR_INDEX";

    /**
     * Total games is stored as an int; the last and best times are longs holding seconds, as
     * formatTime reads them.
     */
    public static final String KEY_TOTAL_GAMES = "TOPLAM_OYUN";
    public static final String KEY_LAST_TIME = "SON_SURE";
    public static final String KEY_BEST_TIME = "EN_IYI_SURE";

    /**
     * Upper bound of the picker loop; an index without a matching drawable is skipped rather than
     * shown.
     */
    private static final int TOTAL_AVATARS = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ImageButton btnBack = findViewById(R.id.backBtn);
        usernameEdit = findViewById(R.id.usernameEdit);
        userImage = findViewById(R.id.userimage);

        // İstatistik Metinleri
        tvTotalGame = findViewById(R.id.totalgame);
        tvLastTime = findViewById(R.id.lasttime);
        tvBestTime = findViewById(R.id.besttime);

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // 1. Kullanıcı Adı Kontrolü
        String savedName = sharedPreferences.getString(KEY_USERNAME, "Misafir Oyuncu");
        // When nothing is saved, the default "Misafir Oyuncu" is shown and then stored on the next
        // pause, because saveUsername keeps any non-empty text.
        usernameEdit.setText(savedName);

        // 2. Avatar Kontrolü
        int savedIndex = sharedPreferences.getInt(KEY_AVATAR_INDEX, 1);
        // With no saved choice, index 1 shows avatar1.
        updateProfileImageUI(savedIndex);

        // 3. İstatistikleri Göster
        loadStatistics();

        // The name is saved before finish so the edit is stored even though the screen closes
        // right away.
        btnBack.setOnClickListener(v -> {
            saveUsername();
            finish();
        });

        userImage.setOnClickListener(v -> showImageSelectionDialog());
    }

    private void loadStatistics() {
        // Toplam Oyun
        int totalGames = sharedPreferences.getInt(KEY_TOTAL_GAMES, 0);
        tvTotalGame.setText("Toplam Oynanan: " + totalGames);

        // Son Süre
        long lastTimeSec = sharedPreferences.getLong(KEY_LAST_TIME, 0);
        // A stored 0 is shown as "--:--" rather than 00:00.
        tvLastTime.setText("En Sonki Süre: " + formatTime(lastTimeSec));

        // En İyi Süre
        long bestTimeSec = sharedPreferences.getLong(KEY_BEST_TIME, 0);
        tvBestTime.setText("En İyi Süre: " + formatTime(bestTimeSec));
    }

    // Süre formatlama
    private String formatTime(long totalSeconds) {
        // Zero means no recorded time. Otherwise 125 seconds gives 2 and 5, shown "02:05"; minutes
        // are not folded into hours, so 3725 shows "62:05".
        if (totalSeconds == 0) return "--:--";
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause runs whenever the screen is left, including the home button, so edits persist
        // without the back button.
        saveUsername();
    }

    private void saveUsername() {
        if (usernameEdit.getText() != null) {
            String currentName = usernameEdit.getText().toString().trim();
            // Empty or whitespace-only names are ignored, so the previously stored name is kept.
            if (!currentName.isEmpty()) {
                sharedPreferences.edit().putString(KEY_USERNAME, currentName).apply();
            }
        }
    }

    private void showImageSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Avatar Seçiniz");

        // The sixteen fixed-size images are wider than a dialog, so they sit in a horizontal
        // scroller.
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(30, 30, 30, 30);
        scrollView.addView(layout);

        for (int i = 1; i <= TOTAL_AVATARS; i++) {
            final int avatarIndex = i;
            // getIdentifier returns 0 when no drawable has that name, which the check below
            // filters out.
            int resId = getResources().getIdentifier("avatar" + i, "drawable", getPackageName());

            if (resId != 0) {
                ImageView img = createOptionImage(resId);
                // Each tap saves at once and updates the profile image; the dialog stays open
                // until Tamam is pressed.
                img.setOnClickListener(v -> saveAvatarSelection(avatarIndex));
                layout.addView(img);
            }
        }

        builder.setView(scrollView);
        builder.setPositiveButton("Tamam", (d, w) -> d.dismiss());
        builder.show();
    }

    private void saveAvatarSelection(int index) {
        // apply writes in the background, while the in-memory preferences reflect the new index
        // immediately.
        sharedPreferences.edit().putInt(KEY_AVATAR_INDEX, index).apply();
        updateProfileImageUI(index);
        Toast.makeText(this, "Avatar seçildi!", Toast.LENGTH_SHORT).show();
    }

    private void updateProfileImageUI(int index) {
        // An index with no drawable leaves the current image unchanged.
        int resId = getResources().getIdentifier("avatar" + index, "drawable", getPackageName());
        if (resId != 0) {
            userImage.setImageResource(resId);
        }
    }

    private ImageView createOptionImage(int imageResId) {
        ImageView img = new ImageView(this);
        img.setImageResource(imageResId);
        // The sizes are raw pixels, not dp, so the images look smaller on denser screens.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180, 180);
        params.setMargins(15, 0, 15, 0);
        img.setLayoutParams(params);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return img;
    }
}
