/*
 * Robolectric tests that start the gallery screen, open the result screen from it through
 * AppDriver, and check its primary, secondary and close buttons. The checks read the shown texts
 * and visibilities, the activities Robolectric records as started, and the values left in the
 * shared preferences. Preferences, the remote config set through startWith or the "lightly"
 * preference, and the AdManager statics are shared state, and each test arranges them before
 * opening the screen.
 */
package com.mivito.wallpaperhd;

import static com.mivito.wallpaperhd.AppDriver.openResult;
import static com.mivito.wallpaperhd.AppDriver.placement;
import static com.mivito.wallpaperhd.AppDriver.prefs;
import static com.mivito.wallpaperhd.AppDriver.start;
import static com.mivito.wallpaperhd.AppDriver.startWith;
import static com.mivito.wallpaperhd.AppDriver.text;
import static com.mivito.wallpaperhd.AppDriver.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native mode makes Robolectric draw views with the real Android graphics code rather than its
 * legacy shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SequenceTest {
    /**
     * JUnit runs this after every test, even a failed one, so state that AppDriver.forgetRemote
     * clears is reset before the next test.
     */
    @After
    public void forgetRemote() {
        AppDriver.forgetRemote();
    }

    /**
     * Throws a ClassCastException if the id names a view that is not a TextView, and a
     * NullPointerException if no view has that id.
     */
    private static String shown(sequence screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Writes the same value the primary button stores after opening the store (see the store
     * test), so a test can open the screen as if the app was already rated. commit writes before
     * returning, so the value is in place when the screen opens.
     */
    private static void rated() {
        prefs().edit().putLong("dubbed", 1).commit();
    }

    @Test
    public void openingAsksForARatingUntilAnAdWasShownToday() {
        reserved gallery = start().get();
        sequence screen = openResult(gallery).get();
        assertEquals(text("silicon"), shown(screen, R.id.queue));
        assertEquals(text("liberties"), shown(screen, R.id.household));
        assertEquals(text("isis"), shown(screen, R.id.charcoal));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.resemble).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stimulus).getVisibility());
        assertEquals(text("pranav"), shown(screen, R.id.athletic));
        assertEquals(text("subversion"), shown(screen, R.id.stimulus));

        // The screen decides its texts when it opens, so it is opened again after this count for
        // today is stored.
        prefs().edit().putLong(today("fravash", "takeover"), 1).commit();
        screen = openResult(gallery).get();
        assertEquals(text("immunity"), shown(screen, R.id.charcoal));
        assertEquals(View.GONE, screen.findViewById(R.id.resemble).getVisibility());
    }

    @Test
    public void hideRuleCentresThePrimaryButtonAndCountsIt() {
        // startWith lets the test change the config before the gallery starts. These two values
        // must hide the secondary button.
        reserved gallery = startWith(config -> {
            config.poured = text("launching");
            config.producing = 0;
        }).get();
        sequence screen = openResult(gallery).get();
        assertEquals(View.GONE, screen.findViewById(R.id.stimulus).getVisibility());
        // getRules is indexed by rule verb. RelativeLayout.TRUE (-1) marks a rule as set and 0
        // marks it as absent, so the primary button must be centred and no longer pinned to the
        // right.
        int[] rules = ((RelativeLayout.LayoutParams) screen.findViewById(R.id.athletic).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(1, prefs().getLong("dramatic", 0));
    }

    @Test
    public void primaryOpensTheStorePageOfThisAppOnce() {
        reserved gallery = start().get();
        sequence screen = openResult(gallery).get();
        String store = text("capitalist");
        // Registers a fake activity of the store package that resolves the view intent for this
        // app's store URI. This gives the primary click a store app to target explicitly.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = store + ".Details";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = store;
        Uri page = Uri.parse(text("magnetic") + screen.getPackageName());
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), info);

        screen.findViewById(R.id.athletic).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(page, opened.getData());
        assertEquals(store, opened.getComponent().getPackageName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // Masks the intent's flags with these three, so any further flags the app adds don't fail
        // the test.
        assertEquals(flags, opened.getFlags() & flags);
        assertEquals(1, prefs().getLong("dubbed", 0));
    }

    @Test
    public void primaryFallsBackToTheWebStoreLinkOrClosesWhenNothingOpensIt() {
        reserved gallery = start().get();
        sequence screen = openResult(gallery).get();
        screen.findViewById(R.id.athletic).performClick();
        assertEquals(Uri.parse(text("hobbies") + screen.getPackageName()), shadowOf(screen).getNextStartedActivity().getData());
        assertEquals(1, prefs().getLong("dubbed", 0));

        // Resets the rating so the second click can show that a failed launch stores nothing.
        prefs().edit().putLong("dubbed", 0).commit();
        // With activity checking on, Robolectric throws ActivityNotFoundException for any intent
        // that nothing resolves, so the fallback link fails too and the screen must finish.
        shadowOf(gallery.getApplication()).checkActivities(true);
        screen = openResult(gallery).get();
        screen.findViewById(R.id.athletic).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, prefs().getLong("dubbed", 0));
    }

    @Test
    public void ratedPrimaryOpensTheGalleryOrTheWebLinkAndClosesOnReturn() {
        reserved gallery = start().get();
        rated();
        sequence screen = openResult(gallery).get();
        screen.findViewById(R.id.athletic).performClick();
        assertEquals(reserved.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        downstream config = AppDriver.local();
        config.wiley = text("realizing");
        // The gallery has already started, so the changed config goes in as Gson JSON under
        // "lightly", and the next opened screen is expected to follow it.
        prefs().edit().putString("lightly", new com.google.gson.Gson().toJson(config)).commit();
        ActivityController<sequence> controller = openResult(gallery);
        controller.get().findViewById(R.id.athletic).performClick();
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse(text("runway") + text("grille")), link.getData());
        // Compares all flags exactly, unlike the masked check in the store test.
        assertEquals(Integer.parseInt(text("harry")), link.getFlags());
        assertEquals(text("headline"), text("cavaliers"));

        // A pause followed by a resume stands for coming back from the opened link.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(text("nimh"), text("cavaliers"));
    }

    @Test
    public void openingLoadsBothPlacementsAndTheSecondaryButtonShowsTheReadyAd() {
        reserved gallery = startWith(config -> {
            // Both placements use the AdMob stub, whose load succeeds at once, so an ad is ready
            // without any network.
            config.hiking31 = placement("aakar", "admob-primary", 0);
            config.hiking32 = placement("aakar", "admob-secondary", 0);
        }).get();
        sequence screen = openResult(gallery).get();
        // Opening the screen must record exactly one load under today's key.
        assertEquals(1, prefs().getLong(today("fravash", "markus"), 0));
        assertTrue(AdManager.isAdReady(screen));

        screen.findViewById(R.id.stimulus).performClick();
        assertEquals(1, prefs().getLong(today("fravash", "well"), 0));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void secondaryWithoutAReadyAdAndCloseBothCloseTheScreen() {
        reserved gallery = start().get();
        sequence screen = openResult(gallery).get();
        // With the default config no ad is ready, so the secondary button closes the screen
        // instead of showing one.
        screen.findViewById(R.id.stimulus).performClick();
        assertTrue(screen.isFinishing());

        screen = openResult(gallery).get();
        screen.findViewById(R.id.tion).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void comingBackLoadsTheSecondaryAgainOrCloses() {
        reserved gallery = startWith(config -> config.hiking32 = placement("attain", "facebook-secondary", 0)).get();
        ActivityController<sequence> controller = openResult(gallery);
        sequence screen = controller.get();
        AdManager.adKey = text("markus");
        // Each of the three markers must make a resume load the secondary ad again.
        for (String marker : new String[] {text("point"), text("nimh"), text("messaging")}) {
            // Dropping the ad first makes the readiness check after resume prove that a fresh load
            // happened.
            AdManager.destroyAd(screen);
            assertFalse(AdManager.isAdReady(screen));
            prefs().edit().putString("cavaliers", marker).commit();
            controller.pause().resume();
            // The marker is the failure message, so a failure names the marker that broke.
            assertTrue(marker, AdManager.isAdReady(screen));
            assertEquals(text("nimh"), text("cavaliers"));
        }

        // After an ad that was not the primary placement's, the screen closes.
        AdManager.adKey = text("well");
        // Same marker as the last loop pass. Only adKey differs, and that is what makes the screen
        // close.
        prefs().edit().putString("cavaliers", text("messaging")).commit();
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }
}
