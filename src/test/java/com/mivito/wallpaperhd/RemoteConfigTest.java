/*
 * Robolectric tests of how a start picks and applies its config. The first start stores the
 * defaults under the midway threshold version and uploads them. A later start with a newer remote
 * version fetches that record into lightly and applies it, while an equal version reuses the
 * stored one. A remote version of 999 leaves the local config in place, and an offline start
 * applies the local config without touching the remote. Applying a blame set to the prov text
 * shows through the irya flag.
 */
package com.mivito.wallpaperhd;

import static com.mivito.wallpaperhd.AppDriver.idle;
import static com.mivito.wallpaperhd.AppDriver.local;
import static com.mivito.wallpaperhd.AppDriver.placement;
import static com.mivito.wallpaperhd.AppDriver.prefs;
import static com.mivito.wallpaperhd.AppDriver.remote;
import static com.mivito.wallpaperhd.AppDriver.start;
import static com.mivito.wallpaperhd.AppDriver.startOffline;
import static com.mivito.wallpaperhd.AppDriver.startWith;
import static com.mivito.wallpaperhd.AppDriver.storeRemote;
import static com.mivito.wallpaperhd.AppDriver.text;
import static com.mivito.wallpaperhd.AppDriver.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteConfigTest {
    @After
    public void forgetRemote() {
        AppDriver.forgetRemote();
    }

    /**
     * Reads the value once; idling the main looper delivers the callback before returning, and a
     * missing value comes back as null.
     */
    private static <T> T read(DatabaseReference reference, Class<T> type) {
        Object[] value = new Object[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return type.cast(value[0]);
    }

    private static long threshold() {
        // midway holds the threshold version as text.
        return Long.parseLong(text("midway"));
    }

    /** Stores a local config whose blame turns "irya" on when it is applied. */
    private static void storeLocalBlamedConfig() {
        downstream config = local();
        config.blame = text("prov");
        // The config is written straight into lightly, where the next start reads it and applies
        // it.
        prefs().edit().putString("lightly", new Gson().toJson(config)).apply();
    }

    @Test
    public void startStoresEverySettingOfTheSettingsFile() {
        start();
        // Every key the settings file defines must be stored after one start; the check is on
        // presence, not on value.
        String[] keys = ("sheila tyres midway lenny harry losing morgan homo tense attain aakar possessed gimp manicures "
                + "markus well basudha standalone mrigankasekhar satyendra takeover rangith periods nakul maternity statues "
                + "nimh point messaging headline belongs extinction weighted prov endure isar anandaanand grille launching "
                + "survey realizing farms kimberly agnes peach supporting term altering yugoslavia pick correct getaway node "
                + "glue confronted shilling queens silicon pensacola pranav subversion immunity isis liberties capitalist "
                + "magnetic hobbies runway").split(" ");
        for (String key : keys)
            assertNotNull(key, text(key));
        // lalitkumar is stored with the same text as maternity.
        assertEquals(text("maternity"), text("lalitkumar"));
    }

    @Test
    public void firstStartUploadsTheDefaultsWithTheThresholdVersion() {
        start();
        // fishermen keeps the version of the config in use.
        assertEquals(threshold(), prefs().getLong("fishermen", 0));
        // stood's default comes from the losing text.
        assertEquals(Long.parseLong(text("losing")), local().stood);
        viewpoints uploaded = read(remote(), viewpoints.class);
        assertEquals(threshold(), uploaded.workspace);
        assertEquals(text("endure"), uploaded.mallikarjuna.blame);
        // The version is also stored as the workspace child and can be read there on its own as a
        // Long.
        assertEquals(Long.valueOf(threshold()), read(remote().child("workspace"), Long.class));
    }

    @Test
    public void newerRemoteRecordIsFetchedStoredAndAppliedThenKept() {
        startWith(config -> config.blame = text("prov"));
        // startWith stored the remote record one above the threshold, so the start treated it as
        // newer.
        long version = threshold() + 1;
        assertEquals(version, prefs().getLong("fishermen", 0));
        assertEquals(text("prov"), local().blame);
        assertTrue(prefs().getBoolean("irya", false));

        // Same version again: the stored record is applied and the remote one is not fetched.
        downstream changed = local();
        changed.blame = text("endure");
        // Same version with a different blame: the start must not fetch this record.
        storeRemote(version, changed);
        start();
        assertEquals(text("prov"), local().blame);
        assertTrue(prefs().getBoolean("irya", false));
    }

    @Test
    public void remoteVersion999KeepsTheLocalConfig() {
        startOffline();
        storeLocalBlamedConfig();
        downstream other = local();
        other.blame = text("endure");
        // A remote record at version 999 is not applied, so the local prov blame set just before
        // survives.
        storeRemote(999, other);
        start();
        assertEquals(text("prov"), local().blame);
        assertTrue(prefs().getBoolean("irya", false));
    }

    @Test
    public void withoutNetworkTheLocalConfigIsAppliedAndTheRemoteUntouched() {
        startOffline();
        storeLocalBlamedConfig();
        // A second offline start applies the stored config, and since nothing is uploaded offline
        // the remote stays empty.
        startOffline();
        assertTrue(prefs().getBoolean("irya", false));
        assertNull(read(remote(), viewpoints.class));
    }

    @Test
    public void stoodBelowTheRandomTargetSwitchesAdsOffForTheRun() {
        startWith(config -> {
            // With stood 0 the start switches ads off for the run: parag and irya are false and
            // gimp has no load today.
            config.stood = 0;
            config.hiking21 = placement("aakar", "admob-off", 0);
        });
        assertFalse(prefs().getBoolean("parag", true));
        assertFalse(prefs().getBoolean("irya", true));
        assertEquals(0, prefs().getLong(today("fravash", "gimp"), 0));
    }
}
