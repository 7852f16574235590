/*
 * Shows the launcher menu and wires its three buttons so that each starts another screen with an
 * explicit intent: room joining, the profile and the information page, none of which hands a
 * result back here.
 */
package com.miriro.oryantringoyunu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.joinroomBtn).setOnClickListener(v -> startActivity(new Intent(this, JoinRoomActivity.class)));
        findViewById(R.id.accountBtn).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.infoBtn).setOnClickListener(v -> startActivity(new Intent(this, InformationActivity.class)));
    }
}
