/*
 * First-run screen that stores the initial password. If the "Set_p" flag in the "password"
 * preferences is already true, it opens LockScreen with Mode 0 and finishes. Otherwise a non-empty
 * entry is saved as "pass", the flag is set and MainActivity opens.
 */
package com.example.ark.access.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ark.access.R;
import com.example.ark.access.ui.Lock_Screen.LockScreen;

public class PasswordSetUp extends AppCompatActivity {
    private EditText new_p;
    private Button new_b;
    private SharedPreferences pref;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_password);
        pref = getSharedPreferences("password", Context.MODE_PRIVATE);
        if (pref.getBoolean("Set_p", false) == true) {
            Intent intent = new Intent(this, LockScreen.class);
            intent.putExtra("Mode", 0);
            startActivity(intent);
            finish();
        }
        new_b = findViewById(R.id.set_password);
        new_p = findViewById(R.id.new_password);
        new_b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                set_new_password(new_p, pref);
            }
        });
    }
    /**
     * Empty input only shows a toast. Otherwise the password and the set flag are written in one
     * commit, so later launches take the LockScreen branch.
     */
    private void set_new_password(EditText new_p, SharedPreferences pref) {
        String p = new_p.getText().toString();
        if(p.length() == 0) {
            Toast.makeText(PasswordSetUp.this, "Password length should be positive", Toast.LENGTH_SHORT).show();
        }
        else {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("pass", p);
            editor.putBoolean("Set_p", true);
            // commit is synchronous, so both values are stored before MainActivity starts.
            editor.commit();
            startActivity(new Intent(PasswordSetUp.this, MainActivity.class));
            finish();
        }
    }
}
