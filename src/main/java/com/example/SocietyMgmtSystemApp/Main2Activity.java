/*
 * Hosts the member's screens after login: it shows the "Custname" extra as the action bar subtitle
 * and swaps fragments in content_frame, starting with home_screen and switching between it and
 * change_password from the options menu.
 */
package com.example.SocietyMgmtSystemApp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("Custname"));
        // Only on first creation; after a recreate the fragment manager restores the fragment that
        // was shown.
        if (savedInstanceState == null) {
            show(new home_screen());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_home) {
            show(new home_screen());
            return true;
        }
        if (item.getItemId() == R.id.nav_change_password) {
            show(new change_password());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
