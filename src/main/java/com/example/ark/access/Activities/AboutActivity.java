/*
 * Shows the about screen and wires four rows to outside apps. Three rows open links read from
 * string resources in whatever app handles ACTION_VIEW, and the fourth opens a mail compose screen
 * with the fixed subject "WhatLock".
 */
package com.example.ark.access.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.ark.access.R;

public class AboutActivity extends AppCompatActivity {

    private LinearLayout mLayout, sLayout,tLayout, raLayout;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        mLayout = findViewById(R.id.my_profile);
        sLayout = findViewById(R.id.send_email);
        tLayout = findViewById(R.id.text_drawable);
        raLayout = findViewById(R.id.material_showcase_view);
        final PackageManager pm = getPackageManager();

        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendIntentToBrowser(getString(R.string.myGithub));
            }
        });

        sLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendIntentToGmail(pm);
            }
        });

        tLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendIntentToBrowser(getString(R.string.textDrawableGithub));
            }
        });

        raLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendIntentToBrowser(getString(R.string.showCaseGithub));
            }
        });

    }

    /**
     * The myMail resource is parsed as the whole data URI, so it carries its own scheme for
     * ACTION_SENDTO to match a mail app. When no app can handle it, a toast is shown instead of a
     * crash.
     */
    private void sendIntentToGmail(PackageManager pm) {
        String to = getString(R.string.myMail);

        String subject = "WhatLock";

        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse(to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        try {

            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(this, "Please Install Gmail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The URL resource is parsed as is and sent to whichever app handles ACTION_VIEW for its
     * scheme.
     */
    private void sendIntentToBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
