/*
 * Finds the launcher activity through the package manager, waits for its preview to load, then
 * prints the screen's state and saves a screenshot.
 */
package com.mivito.wallpaperhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=Launch): Robolectric hosts the app. This starts the
 * manifest's launcher activity as the launcher would, lets its start-up finish, prints what the
 * screen shows and saves it as target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first MAIN/LAUNCHER match inside the app's own package is the one taken.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so the window has
        // a laid-out decor view.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

        ImageView preview = activity.findViewById(R.id.discreet);
        // The preview load finishes off the main thread, so the loop idles and sleeps 50 ms up to
        // 100 times, about five seconds, and stops once a drawable is set; a preview still empty
        // after that prints as empty.
        for (int i = 0; i < 100 && preview.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        Gallery gallery = activity.findViewById(R.id.dire);
        Drawable picture = preview.getDrawable();
        System.out.println("Activity: " + launcher.activityInfo.name);
        System.out.println("Gallery items: " + gallery.getCount() + ", selected position: " + gallery.getSelectedItemPosition());
        for (int id : new int[] {R.id.useless, R.id.greed, R.id.splits})
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        System.out.println("Preview: " + (picture == null ? "empty" : picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight()));

        // Drawing the decor view into an ARGB_8888 bitmap captures the whole window as laid out,
        // and native graphics mode makes its pixels real.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
