package com.mivito.wallpaperhd;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * The host's part: Robolectric 4.18.1's own WallpaperManager shadow does not load on SDK 35 (it
 * names a class of a later SDK). This one keeps the picture that is set as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = BitmapFactory.decodeStream(data);
        return 1;
    }
}
