package com.miriro.oryantringoyunu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class InformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // --- ÜST MENÜ VE GERİ BUTONU ---
        ImageButton btnBack = findViewById(R.id.backBtn);
        btnBack.setOnClickListener(v -> finish());

        // --- ACCORDEON (AÇILIR KAPANIR MENÜ) KONTROLLERİ ---
        // Hangi başlığa tıklanırsa, ona bağlı olan açıklama kutusunu aç/kapat yapıyoruz
        toggleAccordion(R.id.title1, R.id.detail1);
        // Each pair is wired on its own, so a new section needs its own call here.
        toggleAccordion(R.id.title2, R.id.detail2);
        toggleAccordion(R.id.title3, R.id.detail3);
        toggleAccordion(R.id.title4, R.id.detail4);
        toggleAccordion(R.id.title5, R.id.detail5);
        toggleAccordion(R.id.title6, R.id.detail6);
        toggleAccordion(R.id.title7, R.id.detail7);
        toggleAccordion(R.id.title8, R.id.detail8);
    }

    // Aç/Kapa işlemini yapan yardımcı fonksiyon
    private void toggleAccordion(int titleId, int detailId) {
        TextView title = findViewById(titleId);
        TextView detail = findViewById(detailId);

        title.setOnClickListener(v -> {
            // The toggle goes by the detail's current visibility, so anything not GONE, including
            // INVISIBLE, counts as open and gets collapsed. The layout's starting visibility and
            // arrow must match.
            if (detail.getVisibility() == View.GONE) {
                detail.setVisibility(View.VISIBLE);
                // Açıldığında ok sembolünü yukarı çeviriyoruz:
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_up_float, 0);
            } else {
                detail.setVisibility(View.GONE);
                // Aşağı bakan ok sembolüne geri döndürüyoruz:
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
            }
        });
    }
}
