/*
 * Helpers for the Robolectric tests. setUp must run before any media is written or any activity is
 * built, as it registers MediaStoreProvider, empties FileProvider's cached roots and runs
 * AsyncTasks on the calling thread. Each media method writes a real file under root() and then
 * adds its row through insert(), with path, name, title, size and the columns of its kind. The UI
 * helpers press rows, rebuild a fragment, answer a dialog and read started intents, and most end
 * in idle() so that posted work runs before the caller asserts.
 */
package com.player.mr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.player.mr.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writes media files under the emulated external storage and fills the media store stand-in with
 * them, as the device's scanner would.
 */
public class SampleMedia {

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Registers the media store stand-in and runs AsyncTasks in line, so idle() finishes them.
     */
    public static void setUp() throws ReflectiveOperationException {
        // Authority "media" is the one the MediaStore URIs use, so insert() and the app's queries
        // both reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // FileProvider keeps its roots for the app's life; each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null).
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Each task's background work then runs at once on the thread that submits it, not on a
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs what the main thread has due, frames and image loads included.
     */
    public static void idle() throws InterruptedException {
        // 30 rounds of 20 ms looper time (600 ms in all), each with a 10 ms real sleep, so work
        // that other threads post back also gets its turn.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static File file(String folder, String name, byte[] content) throws IOException {
        // Missing parent folders are made, so folder may hold several levels such as "Movies/Old";
        // an existing file of that name is overwritten.
        File file = new File(root(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private static Uri insert(Uri uri, File file, ContentValues values) {
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        // Drops only the last extension: "IMG_001.png" gives "IMG_001", "a.b.mp4" gives "a.b", and
        // a name with no dot stays whole.
        values.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        // _size is read from the file on disk, so the file must be written before this call.
        values.put("_size", file.length());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return resolver.insert(uri, values);
    }

    public static File image(String album, String name, long dateModified, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(root(), album + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("bucket_display_name", album);
        values.put("date_modified", dateModified);
        values.put("mime_type", "image/png");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, values);
        return file;
    }

    public static File video(String folder, String name, int durationMs) throws IOException {
        // 2048 zero bytes, not a playable video: the duration comes only from the row, and the
        // list shows the size as 0MB.
        File file = file(folder, name, new byte[2048]);
        ContentValues values = new ContentValues();
        values.put("duration", durationMs);
        values.put("mime_type", "video/mp4");
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, values);
        return file;
    }

    public static File audio(String folder, String name, int durationMs) throws IOException {
        File file = file(folder, name, new byte[1024]);
        ContentValues values = new ContentValues();
        values.put("duration", durationMs);
        values.put("album_id", 1);
        values.put("mime_type", "audio/mpeg");
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, values);
        // The file is no real MP3, so its duration, with a 0 ms preparation delay, is registered
        // for this path; ShadowMediaPlayer fails setDataSource on a source it has no MediaInfo
        // for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    public static File pdf(String folder, String name) throws IOException {
        // Through the Files URI the row gets no media_type, so mime_type alone marks it.
        File file = file(folder, name, "%PDF-1.4\n%%EOF\n".getBytes());
        ContentValues values = new ContentValues();
        values.put("mime_type", "application/pdf");
        insert(MediaStore.Files.getContentUri("external"), file, values);
        return file;
    }

    /**
     * The start example's media: two image albums, two video and two audio folders, PDFs in two
     * folders.
     */
    public static void fill() throws IOException {
        // Durations are in ms: party.mp4 at 3725000 is 1:02:05, while blink.mp4 (500) and beep.mp3
        // (200) fall below one second, the length that VideoTest shows the Video section leaves
        // out.
        image("Camera", "IMG_001.png", 1700000000L, Color.RED);
        image("Camera", "IMG_002.png", 1700000500L, Color.GREEN);
        image("Camera", "IMG_003.png", 1700000900L, Color.BLUE);
        image("Screenshots", "Shot_1.png", 1710000000L, Color.MAGENTA);
        image("Screenshots", "Shot_2.png", 1710000300L, Color.CYAN);
        video("Movies", "holiday.mp4", 125000);
        video("Movies", "party.mp4", 3725000);
        video("Movies", "blink.mp4", 500);
        video("Clips", "cat.mp4", 61000);
        video("Clips", "dog.mp4", 5000);
        audio("Music", "song.mp3", 180000);
        audio("Music", "tune.mp3", 95000);
        audio("Podcasts", "episode.mp3", 1800000);
        audio("Podcasts", "beep.mp3", 200);
        pdf("Documents", "report.pdf");
        pdf("Documents", "invoice.pdf");
        pdf("Download", "manual.pdf");
    }

    /**
     * Touches the row at position for pressMs, as a finger would.
     */
    private static void press(RecyclerView recyclerView, int position, long pressMs) throws InterruptedException {
        // Idling first lays the rows out; for a row that is not laid out, findViewByPosition gives
        // null and getLeft throws, so position must be on screen.
        idle();
        View row = recyclerView.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only the looper clock moves by pressMs, so the long-press check posted on ACTION_DOWN
        // fires only if pressMs reaches the long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pressMs));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void tap(RecyclerView recyclerView, int position) throws InterruptedException {
        // 50 ms stays under the long-press timeout, so the row gets a click.
        press(recyclerView, position, 50);
    }

    public static void longPress(RecyclerView recyclerView, int position) throws InterruptedException {
        press(recyclerView, position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /**
     * Builds the shown section's view again on the same fragment, as a return from a back stack
     * does.
     */
    public static void rebuildSection(MainActivity activity) throws InterruptedException {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment section = manager.findFragmentById(R.id.frame_container);
        // Detach drops the view and attach runs onCreateView again on the same instance, which
        // keeps its fields; commitNow finishes each transaction before the next one starts.
        manager.beginTransaction().detach(section).commitNow();
        manager.beginTransaction().attach(section).commitNow();
        idle();
    }

    /**
     * Answers the open confirmation dialog with its positive button.
     */
    public static void confirm() throws InterruptedException {
        // With no dialog shown in this test, getLatestAlertDialog gives null and this line throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Starts the activity that the app asked for last, as the system would.
     */
    public static <T extends Activity> T next(Class<T> activityClass) throws InterruptedException {
        // getNextStartedActivity takes the intent off the list, so each intent can be read only
        // once, by next or by shared; with none left it gives null and this throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        // Built from the app's own intent, so the new activity sees its extras.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The Uris of the last share intent.
     */
    public static List<Uri> shared() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    /**
     * The texts of the TextViews under view, depth first.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only a TextView's own visibility counts: a hidden ViewGroup is still walked, and Buttons
        // and EditTexts, being TextViews, give their text.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
