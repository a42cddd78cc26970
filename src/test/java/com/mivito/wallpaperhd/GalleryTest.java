/*
 * Robolectric tests of the gallery activity's preview and its set, save and share buttons.
 * Choosing a wallpaper starts a background load into the preview, and each button acts on the
 * selected wallpaper; set and save add counts to the ching preferences and open the result screen.
 * Some tests fake an older SDK_INT by reflection to reach the storage-permission paths, so the
 * real value is restored after each test. FileProvider's static root cache is also cleared before
 * each test so that test's own cache folder is used. Images are compared by the colour of a pixel
 * of the decoded wallpaper resource.
 */
package com.mivito.wallpaperhd;

import static com.mivito.wallpaperhd.AppDriver.idle;
import static com.mivito.wallpaperhd.AppDriver.prefs;
import static com.mivito.wallpaperhd.AppDriver.start;
import static com.mivito.wallpaperhd.AppDriver.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Read when the test instance is built, before any test rewrites SDK_INT, so restoreSdk can
     * put the real value back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void forgetProviderRoots() {
        // FileProvider keeps each authority's roots for the process; each test has its own cache folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void restoreSdk() {
        // The remote database outlives the test, so it is emptied here as well.
        AppDriver.forgetRemote();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Selects without animation, then idles so the preview load for that position finishes before
     * the test goes on.
     */
    private static reserved startAt(int position) {
        reserved activity = start().get();
        ((Gallery) activity.findViewById(R.id.dire)).setSelection(position, false);
        idle();
        return activity;
    }

    private static int wallpaperResource(reserved activity, int position) {
        // Wallpapers are named in the matters array; the resource type comes from the stored farms
        // text.
        String name = activity.getResources().getStringArray(R.array.matters)[position];
        return activity.getResources().getIdentifier(name, text("farms"), activity.getPackageName());
    }

    private static int colour(reserved activity, int position) {
        // Pixel (0,0) of the decoded resource is the reference colour for that position in every
        // comparison.
        return BitmapFactory.decodeResource(activity.getResources(), wallpaperResource(activity, position)).getPixel(0, 0);
    }

    private static byte[] bytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static String savedName(reserved activity, int position) {
        // The saved file name wraps the wallpaper's matters name in stored texts, ending with the
        // supporting and pick texts.
        return text("yugoslavia") + text("altering") + activity.getResources().getStringArray(R.array.matters)[position]
                + text("supporting") + text("pick");
    }

    @Test
    public void newerSelectionCancelsTheRunningLoad() {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the test decides the order in which the
        // two loads run.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        reserved activity = start().get();
        Gallery gallery = activity.findViewById(R.id.dire);
        // The gallery has one item for each entry of the anatomy array.
        assertEquals(activity.getResources().getStringArray(R.array.anatomy).length, gallery.getCount());

        gallery.setSelection(1, false);
        idle();
        gallery.setSelection(2, false);
        idle();
        // The newest load runs first and the older one last. The preview still shows position 2,
        // so the load for position 1 was cancelled and does not overwrite it.
        for (int i = loads.size() - 1; i >= 0; i--)
            loads.get(i).run();
        idle();

        ImageView preview = activity.findViewById(R.id.discreet);
        assertEquals(colour(activity, 2), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void setMakesTheSelectedWallpaperTheDevicesAndOpensTheResult() {
        reserved activity = startAt(1);
        activity.findViewById(R.id.useless).performClick();

        // WallpaperShadow keeps the bitmap handed to the wallpaper manager, so its colour can be
        // compared.
        assertEquals(colour(activity, 1), WallpaperShadow.wallpaper.getPixel(0, 0));
        // virtues and ottawa each count one set, and going holds the silicon text.
        assertEquals(1, prefs().getLong("virtues", 0));
        assertEquals(1, prefs().getLong("ottawa", 0));
        assertEquals(text("silicon"), text("going"));
        assertEquals(sequence.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesAJpegIntoDownloadsThroughMediaStore() throws IOException {
        // The media provider is the host's: its first insert answers <uri>/1, whose stream is kept here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The save's insert targets the Files collection of the external_primary volume.
        Uri files = MediaStore.Files.getContentUri("external_primary");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(Uri.withAppendedPath(files, "1"), out);
        reserved activity = startAt(2);
        activity.findViewById(R.id.greed).performClick();

        byte[] saved = out.toByteArray();
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // Masking with 0xF0F0F0 drops the low four bits of each channel, so JPEG's lossy rounding
        // does not fail the colour match.
        assertEquals(colour(activity, 2) & 0xF0F0F0, picture.getPixel(4, 4) & 0xF0F0F0);
        // The inserted row is filed under Downloads, in a folder named by the caucus string.
        assertEquals(Environment.DIRECTORY_DOWNLOADS + File.separator + activity.getString(R.string.caucus),
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
                        .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(1, prefs().getLong("year", 0));
        assertEquals(1, prefs().getLong("accountant", 0));
        // going holds the pensacola text followed by the saved file name.
        assertEquals(text("pensacola") + savedName(activity, 2), text("going"));
        assertEquals(sequence.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveBeforeSdk29AsksForStorageThenCopiesTheWallpapersBytes() throws IOException {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        reserved activity = startAt(3);
        // Below SDK 29 the file goes straight into the public Downloads folder, under the kimberly
        // path and the saved name.
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + text("kimberly") + savedName(activity, 3));
        byte[] wallpaper = bytes(activity.getResources().openRawResource(wallpaperResource(activity, 3)));

        // The first click only asks for WRITE_EXTERNAL_STORAGE; nothing is written until the
        // answer comes.
        activity.findViewById(R.id.greed).performClick();
        String[] asked = askedPermissions(activity);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertFalse(target.exists());

        shadowOf(activity.getApplication()).grantPermissions(asked);
        // The granted answer resumes the save, which copies the raw resource bytes without
        // re-encoding them, so the file equals the resource byte for byte.
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(wallpaper, bytes(new FileInputStream(target)));
        assertEquals(sequence.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the permission held, a second save copies at once and leaves the same bytes.
        activity.findViewById(R.id.greed).performClick();
        assertArrayEquals(wallpaper, bytes(new FileInputStream(target)));
        // year counts each save, so it reads 2 after two saves.
        assertEquals(2, prefs().getLong("year", 0));

        // Below API 23 the permission comes with the install, and MediaStore has no relative path yet.
        target.delete();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        activity.findViewById(R.id.greed).performClick();
        assertArrayEquals(wallpaper, bytes(new FileInputStream(target)));
    }

    /** The permission request, which the host shows as a screen of its own. */
    private static String[] askedPermissions(reserved activity) {
        // Robolectric records requestPermissions as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private static Intent shared(reserved activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsThePngOfTheSelectedWallpaperThroughTheFileProvider() throws IOException {
        reserved activity = startAt(1);
        activity.findViewById(R.id.splits).performClick();

        Intent send = shared(activity);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share writes a PNG into the agnes folder of the cache dir, named from the peach,
        // supporting and term texts.
        File file = new File(new File(activity.getCacheDir(), text("agnes")), text("peach") + text("supporting") + text("term"));
        // The authority is the package name, so the URI matches FileProvider's own mapping of that
        // file.
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName(), file), stream);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The read grant is what lets the receiving app open the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver shows the file sits where the provider
        // resolves it.
        Bitmap picture = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertEquals(colour(activity, 1), picture.getPixel(0, 0));
    }

    @Test
    public void shareBeforeSdk29AsksForStorageFirst() {
        // On SDK 28 sharing also waits for the storage permission before it sends.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        reserved activity = startAt(2);
        activity.findViewById(R.id.splits).performClick();
        String[] asked = askedPermissions(activity);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        Uri stream = shared(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith(text("peach") + text("supporting") + text("term")));
    }

    @Test
    public void fallSaysFalseOnlyWhenTheFolderCannotBeMade() throws IOException {
        // createTempFile makes a plain file, so no folder can be made beneath it.
        File base = File.createTempFile("fall", "");
        assertFalse(reserved.ensureDirectory(new File(base, "inside").getPath()));
        File folder = new File(base.getParentFile(), base.getName() + ".d/a/b");
        // The missing parents a and b are created in one call, and a second call on the
        // now-existing folder is still true.
        assertTrue(reserved.ensureDirectory(folder.getPath()));
        assertTrue(folder.isDirectory());
        assertTrue(reserved.ensureDirectory(folder.getPath()));
    }
}
