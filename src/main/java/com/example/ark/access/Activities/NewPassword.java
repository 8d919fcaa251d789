/*
 * Replaces the stored password. On each button press it reads "pass" from the "password"
 * preferences. If the old-password field matches it exactly, it accepts a non-empty new password
 * that equals its confirmation, saves it and closes the screen. Each failure shows a toast and
 * leaves the screen open.
 */
package com.example.ark.access.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.ark.access.R;

public class NewPassword extends AppCompatActivity {
    private Button setPasswordButton;
    private EditText o_p, n_p, n_pc;
    private String old_p, new_p, new_pc, password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_password);

        o_p = findViewById(R.id.old_password);
        n_p = findViewById(R.id.new_password);
        n_pc = findViewById(R.id.new_password_confirm);

        setPasswordButton = findViewById(R.id.set_password_1);
        setPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("password", Context.MODE_PRIVATE);
                // Read on every press rather than once in onCreate, so the comparison uses the
                // value stored at that moment.
                password = pref.getString("pass", "");
                if(o_p.getText().toString().equals(password)) {
                    // Checks run in order: empty new password first, then a mismatch with the
                    // confirmation. The last branch is reached only when both fields match.
                    if(n_p.getText().toString().length() == 0 ) {
                        Toast.makeText(NewPassword.this, "Password should be of positive length", Toast.LENGTH_SHORT).show();
                    }
                    else if(!n_p.getText().toString().equals(n_pc.getText().toString())) {
                        Toast.makeText(NewPassword.this, "Passwords doesn't match", Toast.LENGTH_SHORT).show();
                    }
                    else if(n_p.getText().toString().equals(n_pc.getText().toString())) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("pass", n_p.getText().toString());
                        // commit writes synchronously, so the new password is stored before finish
                        // closes the screen.
                        editor.commit();
                        Toast.makeText(NewPassword.this, "Password successfully changed", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                else {
                    Toast.makeText(NewPassword.this, "Enter correct password", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
