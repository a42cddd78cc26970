package com.mivito.wallpaperhd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/** Test helper: starts the app as its host does, with the settings it decodes itself. */
final class AppDriver {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ching", Context.MODE_PRIVATE);
    }

    static String text(String key) {
        return prefs().getString(key, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<reserved> start() {
        ActivityController<reserved> controller = Robolectric.buildActivity(reserved.class).setup();
        idle();
        return controller;
    }

    static ActivityController<reserved> startOffline() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        try {
            return start();
        } finally {
            shadowOf(manager).setActiveNetworkInfo(network);
        }
    }

    static DatabaseReference remote() {
        return FirebaseDatabase.getInstance().getReference(text("extinction") + text("weighted"));
    }

    /** Sets the selected wallpaper, which opens the result screen. */
    static ActivityController<sequence> openResult(reserved gallery) {
        gallery.findViewById(R.id.useless).performClick();
        return Robolectric.buildActivity(sequence.class, shadowOf(gallery).getNextStartedActivity()).setup();
    }

    /** The remote database lives as long as the process: each test leaves it empty. */
    static void forgetRemote() {
        remote().setValue(null);
    }

    static void storeRemote(long version, downstream config) {
        viewpoints record = new viewpoints();
        record.workspace = version;
        record.mallikarjuna = config;
        remote().setValue(record);
    }

    static downstream local() {
        return new Gson().fromJson(text("lightly"), downstream.class);
    }

    /** A first start offline stores the defaults; the changed defaults then come as a newer remote record. */
    static ActivityController<reserved> startWith(Consumer<downstream> change) {
        startOffline().pause().stop().destroy();
        downstream config = local();
        change.accept(config);
        storeRemote(prefs().getLong("fishermen", 0) + 1, config);
        return start();
    }

    /** A placement's settings that pass every limit, on the network named by the settings key. */
    static String placement(String networkKey, String adId, long delay) {
        return "{\"challenges\":\"" + text(networkKey) + "\",\"weld\":\"" + adId + "\",\"panda\":" + delay
                + ",\"loch\":5,\"chipset\":5,\"valid\":0,\"climbed\":1,\"flown\":1000}";
    }

    static String today(String counter, String placementKey) {
        return counter + new java.sql.Date(System.currentTimeMillis()).toString().replace("-", "") + text(placementKey);
    }
}
