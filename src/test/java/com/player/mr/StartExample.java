/*
 * Fills the sample media, builds MainActivity and grants the permission request it makes, so the
 * gallery loads before anything is printed or drawn. The qualifiers fix a 360 by 640 dp xhdpi
 * screen, and NATIVE graphics mode draws real pixels into the saved image.
 */
package com.player.mr;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on sample media: run with mvn -q test -Dtest=StartExample. It prints the screen's
 * title and list, and saves the screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        SampleMedia.setUp();
        SampleMedia.fill();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The Image section asks for storage access: grant it, as a user would.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The results match requestedPermissions index by index; two grants fit a request for two
        // permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        SampleMedia.idle();

        System.out.println("Title: " + activity.getTitle());
        for (String text : SampleMedia.texts(activity.findViewById(R.id.galleryGridView))) {
            System.out.println("  " + text);
        }

        View screen = activity.getWindow().getDecorView();
        // At xhdpi, 2 px per dp, the 360 by 640 dp window gives a 720 by 1280 px bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, which is the module root under
        // Maven.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/start-screen.png");
    }
}
