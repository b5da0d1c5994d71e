/*
 * Robolectric tests for MainActivity's bottom navigation and for the Image section's album grid.
 * The first test switches through all four sections while the album load is held back, then lets
 * the load finish and checks that the grid is still filled. The second checks that albums load
 * only after storage access is granted: a denial shows a toast and leaves the grid without an
 * adapter.
 */
package com.player.mr;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        SampleMedia.setUp();
        // Both tests check the album cells built from the media that SampleMedia.fill supplies.
        SampleMedia.fill();
    }

    @Test
    public void sectionsSwitchAndSetTheirTitles() throws Exception {
        // The album load is still running when the Image section is left.
        List<Runnable> loads = new ArrayList<>();
        // Queuing AsyncTask runnables in a list instead of running them holds the load until the
        // loop below has left the Image section and come back.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The Image section is the one shown at start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Image", activity.getTitle().toString());
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The loop ends on Image again, so the grid the held load fills is the one on screen.
        String[] titles = {"Video", "Audio", "PDF", "Image"};
        int[] items = {R.id.navigation_video, R.id.navigation_audio, R.id.navigation_pdf, R.id.navigation_image};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            SampleMedia.idle();
            assertEquals(titles[i], activity.getTitle().toString());
        }
        // Running the queued loads only now checks that a load ending after the section was
        // switched away and back still fills the grid.
        for (Runnable load : loads) {
            load.run();
        }
        SampleMedia.idle();
        // Each album cell gives its name and then the date text from converToTime; Screenshots
        // comes first because its newest image is later than any in Camera.
        assertEquals(Arrays.asList("Screenshots", "09/03/2024 16:00", "Camera", "14/11/2023 22:13"),
                SampleMedia.texts(activity.findViewById(R.id.galleryGridView)));
    }

    @Test
    public void albumsLoadOnlyOnceStorageIsGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity asks for both storage permissions at start, write first and then read.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(request.requestedPermissions));

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        SampleMedia.idle();
        assertEquals("You must accept permissions.", ShadowToast.getTextOfLatestToast());
        GridView albums = activity.findViewById(R.id.galleryGridView);
        // After a denial the grid gets no adapter, so no album is loaded.
        assertEquals(null, albums.getAdapter());

        // The permissions are also granted in the shadow application, so permission checks made by
        // the activity agree with the granted result passed below.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        SampleMedia.idle();
        // One cell per album, the newest album first, each with its date.
        assertEquals(Arrays.asList("Screenshots", "09/03/2024 16:00", "Camera", "14/11/2023 22:13"), SampleMedia.texts(albums));
    }
}
