/*
 * Robolectric tests of AdManager's placement flow, driven through the gallery activity. Each test
 * uses AppDriver.startWith to push a remote record in which one hiking string names a network, an
 * ad id and a delay. It then reads today's counters from the ching preferences: fravash counts
 * loads and suriname counts clicks, each kept under a placement key. A delay of 0 shows the ad at
 * once; a longer delay sends it through the consume waiting screen, whose result decides whether
 * it shows. Network listeners are reached by reflection so the tests can fire clicks and finish
 * states.
 */
package com.mivito.wallpaperhd;

import static com.mivito.wallpaperhd.AppDriver.placement;
import static com.mivito.wallpaperhd.AppDriver.prefs;
import static com.mivito.wallpaperhd.AppDriver.start;
import static com.mivito.wallpaperhd.AppDriver.startWith;
import static com.mivito.wallpaperhd.AppDriver.text;
import static com.mivito.wallpaperhd.AppDriver.today;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * The remote database outlives each test, so the record a test stored is cleared before the
     * next test starts.
     */
    @After
    public void forgetRemote() {
        AppDriver.forgetRemote();
    }

    /**
     * today() joins the counter name, the current date as yyyyMMdd and the stored text of the
     * placement key; a counter never written reads 0.
     */
    private static long count(String counter, String placementKey) {
        return prefs().getLong(today(counter, placementKey), 0);
    }

    /** The gallery's first placement, loaded and shown at once on the network that the settings key names. */
    private static void assertShownAtOnce(String networkKey, String adId) {
        // With delay 0, one start loads hiking21 and shows it once, counted under both gimp and
        // takeover, and cavaliers then holds the messaging text.
        startWith(config -> config.hiking21 = placement(networkKey, adId, 0));
        assertEquals(1, count("fravash", "gimp"));
        assertEquals(1, count("fravash", "takeover"));
        assertEquals(text("messaging"), text("cavaliers"));
    }

    /**
     * A click is counted under both the gimp and the takeover keys, so the two must move together.
     */
    private static void assertClicks(long expected) {
        assertEquals(expected, count("suriname", "gimp"));
        assertEquals(expected, count("suriname", "takeover"));
    }

    @Test
    public void admobShowsAtOnceAndCountsALeaveAsAClick() {
        assertShownAtOnce("aakar", "admob-now");
        // admobInterstitial is AdManager's static ad; its listener field is the AdListener the app
        // set, called here as the platform would call it.
        Object ad = ReflectionHelpers.getStaticField(AdManager.class, "admobInterstitial");
        // Leaving the app through the ad is what the AdMob path counts as a click.
        ReflectionHelpers.<AdListener>getField(ad, "listener").onAdLeftApplication();
        assertClicks(1);
    }

    @Test
    public void facebookShowsAtOnceAndCountsAClick() {
        assertShownAtOnce("attain", "facebook-now");
        com.facebook.ads.InterstitialAd ad = ReflectionHelpers.getStaticField(AdManager.class, "facebookInterstitial");
        // onAdClicked on the stored listener is the click the Facebook path counts.
        ReflectionHelpers.<InterstitialAdListener>getField(ad, "listener").onAdClicked(ad);
        assertClicks(1);
    }

    @Test
    public void unityShowsAtOnceAndCountsCompletedAndErrorButNotSkipped() {
        assertShownAtOnce("possessed", "game#unity-now");
        // Right after the show one click is already counted; the finish states below show that a
        // skipped finish adds none and an error adds one.
        assertClicks(1);
        // The listener comes from UnityAds' static field, and the finish report names only the
        // part of the id after '#'.
        IUnityAdsListener listener = ReflectionHelpers.getStaticField(UnityAds.class, "listener");
        listener.onUnityAdsFinish("unity-now", UnityAds.FinishState.SKIPPED);
        assertClicks(1);
        listener.onUnityAdsFinish("unity-now", UnityAds.FinishState.ERROR);
        assertClicks(2);

        // The next start finds the placement ready and shows it at once.
        start();
        // A second start on the same day loads the same placement again, bringing today's gimp
        // load count to 2.
        assertEquals(2, count("fravash", "gimp"));
    }

    @Test
    public void unityShowsTheWaitedForAdOnceUnderItsOwnPlacement() {
        // A delay of 1500 makes the start launch consume for a result instead of showing the ad.
        Activity gallery = startWith(config -> config.hiking21 = placement("possessed", "game#unity-wait", 1500)).get();
        ShadowActivity.IntentForResult wait = shadowOf(gallery).getNextStartedActivityForResult();
        // isAdReady is called before the result comes back; the assertions below check that it
        // caused no second show and no second wait.
        AdManager.isAdReady(gallery);
        // RESULT_OK is what consume returns when its wait runs out; delivering it lets the gallery
        // show the ad it waited for.
        shadowOf(gallery).receiveResult(wait.intent, Activity.RESULT_OK, null);
        AppDriver.idle();

        // Shown and completed once; the placement's next ready report asks for nothing.
        assertClicks(1);
        assertEquals(1, count("fravash", "gimp"));
        assertEquals(null, shadowOf(gallery).getNextStartedActivityForResult());
    }

    /**
     * Starts with a Facebook placement delayed 1500 ms and checks that cavaliers holds the point
     * text while waiting. Returns consume's intent so the caller can run the wait itself.
     */
    private static ShadowActivity.IntentForResult startWithWait(Activity[] gallery) {
        gallery[0] = startWith(config -> config.hiking21 = placement("attain", "facebook-wait", 1500)).get();
        assertEquals(text("point"), text("cavaliers"));
        return shadowOf(gallery[0]).getNextStartedActivityForResult();
    }

    @Test
    public void consumeWaitsThenTheGalleryShowsThePendingAd() {
        Activity[] gallery = new Activity[1];
        ShadowActivity.IntentForResult wait = startWithWait(gallery);
        // setup() runs onCreate, which posts the finishing runnable after the perception extra
        // taken from the gallery's intent.
        consume screen = Robolectric.buildActivity(consume.class, wait.intent).setup().get();
        // consume's only view is the TextView set as content, so it is the first child of
        // android.R.id.content.
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(text("maternity"), text.getText().toString());

        // At 1400 of the 1500 ms the runnable has not run; the next 100 ms reach the delay, set
        // RESULT_OK and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());
        // Handing consume's own result code back to the gallery shows the pending ad, so cavaliers
        // turns to messaging.
        shadowOf(gallery[0]).receiveResult(wait.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(text("messaging"), text("cavaliers"));
    }

    @Test
    public void leavingConsumeEarlyDropsTheAd() {
        Activity[] gallery = new Activity[1];
        ShadowActivity.IntentForResult wait = startWithWait(gallery);
        ActivityController<consume> screen = Robolectric.buildActivity(consume.class, wait.intent).setup();
        // pause() removes the posted runnable and finishes, so no result is set and idling past
        // 1500 ms changes nothing.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // An activity that never calls setResult returns RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen.get()).getResultCode());
        shadowOf(gallery[0]).receiveResult(wait.intent, Activity.RESULT_CANCELED, null);
        // The cancelled result drops the ad, so the gallery keeps the point text.
        assertEquals(text("point"), text("cavaliers"));
    }

    @Test
    public void galleryShowsTheReadyAdAfterItsViewCounts() {
        // hiking22 with delay 0 is loaded at start and held until the gallery's views call for it.
        reserved activity = startWith(config -> {
            config.strips = 0;
            config.innovation = 2;
            config.hiking22 = placement("possessed", "game#unity-later", 0);
        }).get();
        // isAdReady answers only for the activity AdManager holds as current; a freshly built
        // consume is not that activity.
        assertTrue(AdManager.isAdReady(activity));
        assertFalse(AdManager.isAdReady(Robolectric.buildActivity(consume.class).get()));

        Gallery gallery = activity.findViewById(R.id.dire);
        Adapter adapter = gallery.getAdapter();
        // Raises the view count to 5, one getView call at a time, starting from what the start
        // already counted.
        for (int views = activity.viewCount; views < 5; views++)
            adapter.getView(0, null, gallery);
        assertEquals(0, count("fravash", "manicures"));
        // The sixth view shows the ready ad, so manicures gets one load; views seven and eight
        // show nothing and the ninth shows again.
        adapter.getView(0, null, gallery);
        assertEquals(1, count("fravash", "manicures"));
        // The shown Unity ad completes: a click under the placement that was loaded for later.
        assertEquals(1, count("suriname", "manicures"));
        adapter.getView(0, null, gallery);
        adapter.getView(0, null, gallery);
        assertEquals(1, count("fravash", "manicures"));
        adapter.getView(0, null, gallery);
        assertEquals(2, count("fravash", "manicures"));

        // With no current activity, isAdReady answers false even for the gallery.
        ReflectionHelpers.setStaticField(AdManager.class, "currentActivity", null);
        assertFalse(AdManager.isAdReady(activity));
    }

    @Test
    public void placementLoadsOnlyUnderItsDailyLimitsAndUnrated() {
        startWith(config -> config.hiking21 = placement("aakar", "admob-limits", 0));
        // Each blocker alone must stop the load: five loads or five clicks today reach the limits
        // of 5 that placement() writes, and dubbed set to 1 blocks as well.
        String[] blockers = {today("fravash", "gimp"), today("suriname", "gimp"), "dubbed"};
        long[] values = {5, 5, 1};
        for (int i = 0; i < blockers.length; i++) {
            // Today's load count is reset to 0 before each case so only the blocker decides; for i
            // = 0 the blocker is that same count, set to 5.
            prefs().edit().putLong(today("fravash", "gimp"), 0).putLong(blockers[i], values[i]).commit();
            start();
            // A blocked start leaves the load count where it was: 5 in the first case and 0 in the
            // others.
            assertEquals(blockers[i], i == 0 ? 5 : 0, count("fravash", "gimp"));
            prefs().edit().remove(blockers[i]).commit();
        }
        // With every blocker removed, one start loads exactly once.
        start();
        assertEquals(1, count("fravash", "gimp"));
    }

    @Test
    public void shouldShowCountsEveryCallAndStopsAtTheTotal() {
        reserved activity = start().get();
        boolean[] answers = new boolean[8];
        // Every call passes the same key and arguments, so only the stored counters differ from
        // call to call.
        for (int i = 0; i < answers.length; i++)
            answers[i] = AdManager.shouldShow(activity, "pace", 2L, 3L, 1L);
        // The result is true only on calls 3 and 6; calls 7 and 8 stay false.
        assertArrayEquals(new boolean[] {false, false, true, false, false, true, false, false}, answers);
        // With pururavapace set to 1 the ninth call is false as well, yet decorationpace still
        // counts it and reaches 9.
        prefs().edit().putLong("pururavapace", 1).commit();
        assertFalse(AdManager.shouldShow(activity, "pace", 2L, 3L, 1L));
        assertEquals(9, prefs().getLong("decorationpace", 0));
    }

    @Test
    public void badUnityIdLoadsNothingAndSaysSoWhenErrorsAreShown() {
        reserved activity = startWith(config -> {
            // Setting blame to the prov text turns on shown errors, so the failed load appears as
            // a toast.
            config.blame = text("prov");
            // This Unity id has no '#', unlike the game#id form the other Unity placements use.
            config.hiking31 = placement("possessed", "no-separator", 0);
        }).get();
        // Opening the result screen makes it try its load; the toast carries the periods text and
        // markus counts no load.
        AppDriver.openResult(activity);
        assertEquals(text("periods"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("fravash", "markus"));
    }

    @Test
    public void loadBeforeAnyNetworkIsCaughtAndDestroyDropsLoadedAds() {
        ActivityController<reserved> controller = startWith(config -> config.hiking22 = placement("attain", "facebook-later", 0));
        reserved activity = controller.get();
        assertTrue(AdManager.isAdReady(activity));
        // Destroying the gallery releases its loaded ads, so the same activity is no longer ready.
        controller.pause().stop().destroy();
        assertFalse(AdManager.isAdReady(activity));

        // With currentNetwork cleared, loadAd finds no network; the call must return without
        // throwing and must count nothing.
        ReflectionHelpers.setStaticField(AdManager.class, "currentNetwork", null);
        AdManager.loadAd("any", activity, 0L, text("gimp"));
        assertEquals(0, count("fravash", "gimp"));
    }
}
