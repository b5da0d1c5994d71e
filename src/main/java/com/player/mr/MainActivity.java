/*
 * Each navigation tap builds a new section fragment and replaces whatever is in frame_container,
 * so a section is rebuilt rather than resumed when the user returns to it; permission results are
 * passed on to the fragments.
 */
package com.player.mr;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.player.mr.fragments.AudioFragment;
import com.player.mr.fragments.ImageFragment;
import com.player.mr.fragments.PdfFragment;
import com.player.mr.fragments.VideoFragment;

/**
 * The start: hosts the Image, Video, Audio and PDF sections and switches between them with the
 * bottom navigation.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; an unknown id returns false
                // and leaves the highlight where it was.
                switch (item.getItemId()) {
                    case R.id.navigation_image:
                        loadFragment(new ImageFragment());
                        return true;
                    case R.id.navigation_video:
                        loadFragment(new VideoFragment());
                        return true;
                    case R.id.navigation_audio:
                        loadFragment(new AudioFragment());
                        return true;
                    case R.id.navigation_pdf:
                        loadFragment(new PdfFragment());
                        return true;
                }
                return false;
            }
        });
        // After a recreation the fragment manager restores the section that was showing, so the
        // Image section is added only on a first start.
        if (savedInstanceState == null) {
            loadFragment(new ImageFragment());
        }
    }

    private void loadFragment(Fragment fragment) {
        // replace removes the current section before adding the new one; the transaction is not
        // put on the back stack, so Back leaves the activity rather than returning to the earlier
        // section.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }

    /**
     * The sections ask for permissions through the activity, so the answer is handed on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every attached fragment receives every result, so each must check the request code for
        // its own.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
