/*
 * Shows a static layout under a toolbar whose up arrow closes the screen.
 */
package com.talnovex.driver.module.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talnovex.driver.R;

/**
 * Shows the user agreement.
 */
public class ProtocolActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.protocol_title);

        // The title goes on the toolbar before it becomes the action bar. getSupportActionBar can
        // still return null, so the up arrow is enabled only when a bar exists.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives with the platform id android.R.id.home. The screen finishes, and
        // the super call still decides the returned value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
