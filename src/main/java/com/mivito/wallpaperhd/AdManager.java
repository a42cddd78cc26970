/*
 * Loads and shows interstitial ads from AdMob, Facebook Audience Network or Unity Ads through one
 * static helper, and keeps daily show and click counts under date-stamped keys in the "ching"
 * preferences. The network is picked by comparing the lowercased name given to setNetwork with
 * network names that init reads from preferences. init and setNetwork must therefore run before
 * any load or show call. loadAd shows its ad as soon as it is ready by calling showLoadedAd, while
 * loadAdWithPlacement only preloads into the Alt fields, which isAdReady checks and showAd later
 * shows. With a nonzero delay both show paths first start consume for a result, and
 * onActivityResult turns RESULT_OK into showPendingAd, which uses fromAdLoaded to pick the primary
 * or the Alt instance.
 */
package com.mivito.wallpaperhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.sql.Date;

/**
 * This class supports showing interstitial ads from Facebook, Admob and Unity Ads.
 */
public class AdManager
{
    /**
     * Interstitial built by loadAd. A new instance replaces it on each AdMob load, and
     * showPendingAd shows it only when fromAdLoaded is true.
     */
    private static InterstitialAd admobInterstitial;
    /**
     * Interstitial preloaded by loadAdWithPlacement. isAdReady reads its load state, and
     * showPendingAd shows it when fromAdLoaded is false.
     */
    public static InterstitialAd admobInterstitialAlt;
    /**
     * Facebook interstitial built by loadAd and shown through showLoadedAd once its listener
     * reports it loaded.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Facebook interstitial preloaded by loadAdWithPlacement and later shown by showAd.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitialAlt;

    /**
     * Application context taken from the activity passed to showAd. It is used for toasts in
     * isAdReady and showPendingAd and stays null until showAd first runs.
     */
    private static Context appContext;
    /**
     * Activity of the most recent load call. Listener callbacks use it for their toasts, and
     * showLoadedAd uses it as the context of the consume intent.
     */
    private static Context loadContext;
    private static AdRequest adRequest;
    /**
     * Number of load calls made since init reset it. isAdReady reports false while it is still
     * zero.
     */
    private static int loadCount = 0;
    /**
     * Shared handle to the "ching" preferences. Almost every method reassigns it from the activity
     * it is given, so listeners and showPendingAd read through whichever handle was set last.
     */
    private static SharedPreferences prefs;

    //unity ads
    public static String unityGameId = "";
    /**
     * Game and placement of the last loadAdWithPlacement request on Unity, taken from the two
     * halves of its "#"-separated id.
     */
    public static String unityGameIdAlt = "";
    public static String unityPlacementId = "";
    public static String unityPlacementIdAlt = "";
    /**
     * Set when loadAd waits for its placement's ready event; the first matching event clears it.
     */
    private static boolean unityShowPending;

    /**
     * Request code used to start consume and checked again in onActivityResult. init parses it
     * from the "tyres" preference with the "sheila" value as its default, so a stored value that
     * is not a number makes init throw NumberFormatException.
     */
    private static int requestCode;

    /**
     * Activity of the most recent load. showAd and isAdReady compare their activity's class name
     * against it, and load callbacks use it to show.
     */
    private static Activity currentActivity;
    /**
     * Activity passed to showAd, which starts consume for a result.
     */
    private static Activity pendingActivity;

    /**
     * Text appended to logged and toasted error codes.
     */
    private static String errorSuffix;
    private static String empty;
    private static String numberFallback;
    /**
     * Network names read by init. They are compared with the lowercased currentNetwork, so a
     * stored name with capital letters never matches.
     */
    private static String facebookNetwork;
    private static String admobNetwork;
    private static String unityNetwork;

    /**
     * Removed from the yyyy-mm-dd text of java.sql.Date, which leaves an eight-digit yyyymmdd
     * stamp inside every daily counter key.
     */
    private static String dateSeparator;
    private static String currentNetwork;

    /**
     * Set true by showLoadedAd and false by showAd. showPendingAd reads it only when it runs,
     * which may be after consume returns, so a showAd call in between switches which instance gets
     * shown.
     */
    private static boolean fromAdLoaded;

    public static String lastPlacement;

    /**
     * Placement of the last loadAdWithPlacement call. Its click and finish handlers use it as the
     * per-placement counter suffix.
     */
    public static String placement;
    /**
     * Placement of the last loadAd call. Its click and finish handlers read it when they fire, so
     * a newer loadAd redirects the counts of an earlier ad.
     */
    public static String placementId;
    /**
     * Placement passed to the last show call, used as the suffix of its per-placement show key.
     */
    public static String adKey;

    /**
     * This method sets current working network to network that is supplied.
     */
    public static void setNetwork (String network)
    {
        // Every later equals check runs on this lowercased value. A null argument throws
        // NullPointerException here.
        currentNetwork = network.toLowerCase();
    }

    /**
     * This method reads the network names and settings from preferences once.
     */
    public static void init (Activity activity)
    {
        // facebookNetwork doubles as the initialized flag. getString with a non-null default never
        // returns null, so after the first call later calls change nothing, even if the stored
        // settings change.
        if (facebookNetwork == null)
        {
            prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

            // The counter is reset only on the first init, not on later calls.
            loadCount = 0;
        
            empty = "";

            errorSuffix = prefs.getString("rangith", empty);
            numberFallback = prefs.getString("sheila", empty);
        
            facebookNetwork = prefs.getString("attain", empty);
            admobNetwork = prefs.getString("aakar", empty);
            unityNetwork = prefs.getString("possessed", empty);

            // Throws if neither the stored value nor the fallback parses as an int. This line sits
            // outside any try, so the exception reaches the caller.
            requestCode = Integer.parseInt(prefs.getString("tyres", numberFallback));

            dateSeparator = "-";
        }
    }

    /**
     * This method returns number of ads shown on today's date with placement id supplied.
     *
     * @see #showAd
     */
    public static long getDailyShows (Activity activity, String placement)
    {
        // Builds the same key that showAd and showLoadedAd increment. Placement "home" reads
        // "fravash" + yyyymmdd + "home", so the count starts again at 0 each day. This method
        // throws if init has not set dateSeparator.
        String key = "fravash" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator, empty) + placement;

        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        return prefs.getLong(key, 0);
    }

    /**
     * This method returns number of ads clicked or completed on today's date with placement id supplied.
     *
     * @see #loadAdWithPlacement
     */
    public static long getDailyClicks (Activity activity, String placement)
    {
        // Reads the "suriname" keys that the AdMob leave-application, Facebook click and Unity
        // finish handlers increment, in the same date-stamped form.
        String key = "suriname" + new Date(System.currentTimeMillis()).toString().replace(dateSeparator, empty) + placement;

        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        return prefs.getLong(key, 0);
    }

    /**
     * This method helps to decide whether an ad should be displayed or not on should be called each time with placement id.
     */
    public static Boolean shouldShow (Activity activity, final String placement, Long startFrom, Long showEvery, Long stopAt)
    {
        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String key = "decoration" + placement;

        // The per-placement call counter goes up on every call, whether or not the answer is true,
        // so asking twice for one opportunity moves the pattern forward.
        Long count = prefs.getLong(key, 0);
        ++count;

        editor.putLong(key, count);
        editor.apply();

        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        // Lifetime total compared against stopAt. It is 0 when nothing is stored under "pururava"
        // plus the placement.
        Long total = prefs.getLong("pururava" + placement, 0);

        // x counts calls past the first eligible one. With startFrom 2 and showEvery 3, counts 1
        // and 2 fail the first test, and count 3 gives x 0 (true), 4 gives 1, 5 gives 2 and 6
        // gives 3 (true), so ads fall on calls 3, 6, 9 and so on while total stays below stopAt. A
        // showEvery of 0 makes the remainder throw ArithmeticException.
        long x = count - startFrom - 1;
            
        if (count > startFrom && (x % showEvery) == 0 && total < stopAt)
            return true;
            
        return false;
    }

    /**
     * This method loads an ad with adId (unityGameId#placementId|FacebookPlacementId|AdMobPlacementId) depending on network selected.
     */
    public static void loadAd(final String adId, Activity activity, final Long delay, final String placement)
    {
        // The listeners below read prefs when they fire, so it is pointed at this activity's
        // preferences first.
        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        try
        {
            // Callbacks read this static when they fire, so a later load from another activity
            // also changes where this pending ad is shown.
            currentActivity = activity;

            loadContext = activity;

            AdManager.placementId = placement;
            lastPlacement = placement;

            loadCount++;

            // A null currentNetwork throws here, and the catch below only logs it and may toast
            // it.
            if (currentNetwork.equals(admobNetwork))
            {
                admobInterstitial = new InterstitialAd(activity);

                admobInterstitial.setAdUnitId(adId);

                adRequest = new AdRequest.Builder().build();

                // Each load gets its own listener. Only onAdLoaded shows the ad, and only
                // onAdLeftApplication updates counters.
                admobInterstitial.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        // Showing goes through showLoadedAd so that the show is counted and the
                        // consume step can run first when delay is nonzero.
                        if (admobInterstitial != null)
                            AdManager.showLoadedAd(currentActivity, delay, placement);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        // The int code and the suffix are joined into one printed string.
                        System.out.println(errorCode + errorSuffix);

                        // The "irya" preference gates every user-facing toast in this class.
                        if (prefs.getBoolean("irya", false))
                        {
                            Toast.makeText(loadContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened()
                    {
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        // Leaving the app through the ad counts once under today's key for
                        // placementId and once under the placement named by the "takeover"
                        // preference. With placementId "a" and takeover "all", both
                        // "suriname"+yyyymmdd+"a" and "suriname"+yyyymmdd+"all" go up by one.
                        SharedPreferences.Editor editorAdShows = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        
                        String key = "suriname" + dateString.replace(dateSeparator, empty) + placementId;

                        long shows = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, shows);

                        // A missing "takeover" value leaves the key as "suriname" plus the date
                        // alone, which then acts as the shared total.
                        key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                        shows = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, shows);

                        editorAdShows.apply();

                        // Points prefs back at the current activity's preferences for the calls
                        // that follow.
                        prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed()
                    {
                    }
                });

                admobInterstitial.loadAd(adRequest);
            }
            else if (currentNetwork.equals(facebookNetwork))
            {
                // Facebook takes the placement id in the constructor, and the new instance
                // replaces any previous one in this field.
                facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, adId);

                facebookInterstitial.setAdListener(new InterstitialAdListener()
                {
                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        System.out.println(adError.getErrorMessage());

                        if (prefs.getBoolean("irya", false))
                        {
                            Toast.makeText(loadContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        // As on the AdMob path, showing goes through showLoadedAd.
                        if (facebookInterstitial != null)
                            AdManager.showLoadedAd(currentActivity, delay, placement);
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        // A click is counted twice, as on the AdMob path: under placementId and
                        // under the "takeover" placement.
                        SharedPreferences.Editor editorAdShows = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        
                        String key = "suriname" + dateString.replace(dateSeparator, empty) + placementId;

                        long clicks = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, clicks);

                        key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                        clicks = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, clicks);

                        editorAdShows.apply();

                        prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);

                    }

                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad)
                    {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad)
                    {
                    }
                });

                facebookInterstitial.loadAd();
            }
            else if (currentNetwork.equals(unityNetwork))
            {
                // Unity ids have the form game#placement. "g#p" gives two parts, while "g" or "g#"
                // (trailing empty parts are dropped by split) give one, and "a#b#c" gives three.
                // Anything but two parts skips loading and only toasts "periods".
                String[] identifiers = adId.split("#");

                // Cleared first so that a malformed id does not leave the previous request's ids
                // in place.
                unityGameId = "";
                unityPlacementId = "";

                if (identifiers.length == 2)
                {
                    unityGameId = identifiers[0];
                    unityPlacementId = identifiers[1];

                    // A placement that is already ready is shown at once. Otherwise the ready
                    // event shows it, once per request.
                    if (!UnityAds.isReady(unityPlacementId))
                    {
                        unityShowPending = true;

                        // The same "irya" flag is passed as the Unity test-mode argument.
                        UnityAds.initialize(currentActivity, unityGameId, new IUnityAdsListener()
                        {
                            @Override
                            public void onUnityAdsReady(String placementId)
                            {
                                // The listener receives ready events for every placement, and again
                                // after each finished ad, so only the one requested here is shown.
                                if (unityShowPending && placementId.equals(unityPlacementId))
                                {
                                    unityShowPending = false;

                                    AdManager.showLoadedAd(currentActivity, delay, placement);
                                }
                            }

                            @Override
                            public void onUnityAdsStart(String placementId)
                            {
                            }

                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
                            {
                                // Only completed and errored finishes update the "suriname"
                                // counters. Skipped ones change nothing.
                                if (finishState == UnityAds.FinishState.COMPLETED)
                                {
                                    SharedPreferences.Editor editorAdShows = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();

                                    // The callback's placementId parameter shadows the static
                                    // field, so the field is named through the class here.
                                    String key = "suriname" + dateString.replace(dateSeparator, empty) + AdManager.placementId;

                                    long clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                                    clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    editorAdShows.apply();

                                    prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                                }
                                else if (finishState == UnityAds.FinishState.SKIPPED)
                                {
                                    //skipped ads are not counted
                                }
                                else if (finishState == UnityAds.FinishState.ERROR)
                                {
                                    // An errored finish is counted exactly like a completed one.
                                    SharedPreferences.Editor editorAdShows = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();

                                    String key = "suriname" + dateString.replace(dateSeparator, empty) + AdManager.placementId;

                                    long clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                                    clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    editorAdShows.apply();

                                    prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
                            {
                                System.out.println(message);

                                if (prefs.getBoolean("irya", false))
                                {
                                    Toast.makeText(loadContext, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, prefs.getBoolean("irya", false));
                    }
                    else
                    {
                        // The ready placement is shown without initializing Unity again.
                        AdManager.showLoadedAd(currentActivity, delay, placement);
                    }
                }
                else
                {
                    if (prefs.getBoolean("irya", false))
                    {
                        Toast.makeText(loadContext, prefs.getString("periods", empty), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception thrown during the load, such as a missing network name, ends up here,
            // and no retry follows.
            System.out.println(e.getMessage());

            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(loadContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This method loads an ad with adId (unityGameId#placementId|FacebookPlacementId|AdMobPlacementId) depending on network selected.
     */
    public static void loadAdWithPlacement(final String adId, Activity activity, final String placement)
    {
        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        try
        {
            currentActivity = activity;

            loadContext = activity;

            // Kept in AdManager.placement, which the click handlers below use as the
            // per-placement click key.
            AdManager.placement = placement;

            lastPlacement = placement;

            loadCount++;

            if (currentNetwork.equals(admobNetwork))
            {
                // The Alt instance only preloads. Nothing in this listener shows it, so showAd has
                // to be called once isAdReady reports true.
                admobInterstitialAlt = new InterstitialAd(activity);

                admobInterstitialAlt.setAdUnitId(adId);

                adRequest = new AdRequest.Builder().build();

                admobInterstitialAlt.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        Log.e("dmoz", errorCode + errorSuffix);

                        if (prefs.getBoolean("irya", false))
                        {
                            Toast.makeText(loadContext, errorCode + errorSuffix, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdOpened()
                    {
                    }

                    @Override
                    public void onAdLeftApplication()
                    {
                        // Counted under AdManager.placement, the value from the most recent
                        // loadAdWithPlacement, plus the "takeover" total.
                        SharedPreferences.Editor editorAdShows = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        
                        String key = "suriname" + dateString.replace(dateSeparator, empty) + AdManager.placement;

                        long shows = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, shows);

                        key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                        shows = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, shows);

                        editorAdShows.apply();

                        prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onAdClosed()
                    {
                    }
                });

                admobInterstitialAlt.loadAd(adRequest);
            }
            else if (currentNetwork.equals(facebookNetwork))
            {
                facebookInterstitialAlt = new com.facebook.ads.InterstitialAd(activity, adId);

                facebookInterstitialAlt.setAdListener(new InterstitialAdListener()
                {
                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        Log.e("dmoz", adError.getErrorMessage() + errorSuffix);

                        if (prefs.getBoolean("irya", false))
                        {
                            Toast.makeText(loadContext, adError.getErrorMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                    }

                    @Override
                    public void onAdClicked(Ad ad)
                    {
                        SharedPreferences.Editor editorAdShows = prefs.edit();
                        String dateString = new Date(System.currentTimeMillis()).toString();
                        
                        // Same double count as the AdMob leave-application handler, under
                        // AdManager.placement and under the "takeover" placement.
                        String key = "suriname" + dateString.replace(dateSeparator, empty) + AdManager.placement;

                        long clicks = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, clicks);

                        key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                        clicks = prefs.getLong(key, 0) + 1;

                        editorAdShows.putLong(key, clicks);

                        editorAdShows.apply();

                        prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad)
                    {
                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad)
                    {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad)
                    {
                    }
                });

                facebookInterstitialAlt.loadAd();
            }
            else if (currentNetwork.equals(unityNetwork))
            {
                String[] identifiers = adId.split("#");

                unityGameIdAlt = "";
                unityPlacementIdAlt = "";

                // Unlike loadAd, a malformed Unity id here ends silently with no toast.
                if (identifiers.length == 2)
                {
                    unityGameIdAlt = identifiers[0];
                    unityPlacementIdAlt = identifiers[1];

                    // An already ready placement needs nothing more, since isAdReady polls
                    // UnityAds.isReady.
                    if (!UnityAds.isReady(unityPlacementIdAlt))
                    {
                        UnityAds.initialize(currentActivity, unityGameIdAlt, new IUnityAdsListener()
                        {
                            @Override
                            public void onUnityAdsReady(String placementId)
                            {

                            }

                            @Override
                            public void onUnityAdsStart(String placementId)
                            {
                            }

                            @Override
                            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState)
                            {
                                // Completed and errored finishes both increment the per-placement
                                // and "takeover" counters. Skipped finishes are ignored.
                                if (finishState == UnityAds.FinishState.COMPLETED)
                                {
                                    SharedPreferences.Editor editorAdShows = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();

                                    String key = "suriname" + dateString.replace(dateSeparator, empty) + AdManager.placement;

                                    long clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                                    clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    editorAdShows.apply();

                                    prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                                }
                                else if (finishState == UnityAds.FinishState.SKIPPED)
                                {
                                    //skipped ads are not counted
                                }
                                else if (finishState == UnityAds.FinishState.ERROR)
                                {
                                    SharedPreferences.Editor editorAdShows = prefs.edit();
                                    String dateString = new Date(System.currentTimeMillis()).toString();

                                    String key = "suriname" + dateString.replace(dateSeparator, empty) + AdManager.placement;

                                    long clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    key = "suriname" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

                                    clicks = prefs.getLong(key, 0) + 1;

                                    editorAdShows.putLong(key, clicks);

                                    editorAdShows.apply();

                                    prefs = currentActivity.getSharedPreferences("ching", Context.MODE_PRIVATE);
                                }
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message)
                            {
                                System.out.println(message);

                                if (prefs.getBoolean("irya", false))
                                {
                                    Toast.makeText(loadContext, message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, prefs.getBoolean("irya", false));
                    }
                }
            }
            else
            {
                // Reached only for a network name that matches none of the three.
                if (prefs.getBoolean("irya", false))
                {
                    Toast.makeText(loadContext, loadContext.getSharedPreferences("ching", Context.MODE_PRIVATE).getString("periods", empty), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            // The failure is both printed and logged, so it shows up in either output.
            System.out.println(e.getMessage());

            Log.e("dmoz", e.getMessage() + errorSuffix);

            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(loadContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This method returns if an ad is loaded is not. This check difference between activities too.
     */
    public static boolean isAdReady(Activity activity)
    {
        // No load has happened yet, so there is nothing to show.
        if (currentActivity == null)
            return false;

        if (activity == null)
            return false;

        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        // Only the class names are compared, so a recreated instance of the same activity class
        // still counts as a match.
        if (!currentActivity.getLocalClassName().equals(activity.getLocalClassName()))
            return false;

        try
        {
            if (loadCount == 0)
                return false;

            // Only the Alt instances from loadAdWithPlacement are checked, so ads built by loadAd
            // never count as ready here.
            if (currentNetwork.equals(admobNetwork))
            {
                if (admobInterstitialAlt == null)
                    return false;

                return admobInterstitialAlt.isLoaded();
            }
            else if (currentNetwork.equals(facebookNetwork))
            {
                if (facebookInterstitialAlt == null)
                    return false;

                return facebookInterstitialAlt.isAdLoaded();
            }
            else if (currentNetwork.equals(unityNetwork))
            {
                // Unity is asked about the Alt placement. An empty id from a malformed request
                // reports not ready.
                return UnityAds.isReady(unityPlacementIdAlt);
            }
            else
            {
                if (prefs.getBoolean("irya", false))
                {
                    Toast.makeText(appContext, prefs.getString("periods", empty), Toast.LENGTH_LONG).show();
                }

                return false;
            }
        }
        catch (Exception e)
        {
            Log.e("dmoz", e.getMessage() + errorSuffix);

            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            return false;
        }
    }

    /**
     * This method counts the show and either opens consume first or shows the ad directly.
     */
    public static void showAd(Activity activity, long delay, String key)
    {
        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        // Picks the Alt instances in showPendingAd.
        fromAdLoaded = false;

        try
        {
            pendingActivity = activity;

            // Kept for the toasts shown by this and later calls.
            appContext = pendingActivity.getApplicationContext();

            // Before any load, currentActivity is null and the resulting exception lands in the
            // catch below. A different activity class is refused, showing the "nakul" message if
            // toasts are on.
            if (!currentActivity.getLocalClassName().equals(pendingActivity.getLocalClassName()))
            {
                if (prefs.getBoolean("irya", false))
                {
                    Toast.makeText(appContext, prefs.getString("nakul", empty), Toast.LENGTH_LONG).show();
                }

                return;
            }

            adKey = key;

            SharedPreferences.Editor editorAdShows = prefs.edit();

            String dateString = new Date(System.currentTimeMillis()).toString();

            // The show is counted before the ad appears, so it is counted even if consume does not
            // return RESULT_OK or the Alt ad is not loaded.
            key = "fravash" + dateString.replace(dateSeparator, empty) + adKey;

            long shows = prefs.getLong(key, 0) + 1;

            editorAdShows.putLong(key, shows);

            // The "takeover" placement gets the same increment, so it holds the total across
            // placements.
            key = "fravash" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

            shows = prefs.getLong(key, 0) + 1;

            editorAdShows.putLong(key, shows);

            editorAdShows.apply();

            prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

            // With a nonzero delay, the ad is shown only after consume returns RESULT_OK to
            // onActivityResult. Zero shows it at once.
            if (delay != 0)
            {
                // consume receives the "lalitkumar" preference value and the delay under
                // "perception".
                Intent intent = new Intent(appContext, consume.class);
                intent.putExtra("lalitkumar", prefs.getString("lalitkumar", empty));

                intent.putExtra("perception", delay);

                // The ad appears only if this activity's result reaches AdManager.onActivityResult
                // with the matching request code.
                pendingActivity.startActivityForResult(intent, requestCode);
            }
            else
            {
                // No delay, so the Alt ad is shown right away.
                showPendingAd();
            }
        }
        catch (Exception e)
        {
            Log.e("dmoz", e.getMessage() + errorSuffix);

            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This method counts the show of a just loaded ad and either opens consume first or shows the ad directly.
     */
    public static void showLoadedAd(Activity activity, long delay, String key)
    {
        prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

        // Picks the primary instances (or the primary Unity placement) in showPendingAd.
        fromAdLoaded = true;

        try
        {
            adKey = key;

            SharedPreferences.Editor editorAdShows = prefs.edit();

            String dateString = new Date(System.currentTimeMillis()).toString();

            // The show is counted the same way as in showAd, with the placement from the load call
            // as the suffix.
            key = "fravash" + dateString.replace(dateSeparator, empty) + adKey;

            long shows = prefs.getLong(key, 0) + 1;

            editorAdShows.putLong(key, shows);

            key = "fravash" + dateString.replace(dateSeparator, empty) + prefs.getString("takeover", empty);

            shows = prefs.getLong(key, 0) + 1;

            editorAdShows.putLong(key, shows);

            editorAdShows.apply();

            prefs = activity.getSharedPreferences("ching", Context.MODE_PRIVATE);

            if (delay != 0)
            {
                SharedPreferences.Editor pendingEditor = prefs.edit();

                // "cavaliers" holds the "point" value while consume runs. showPendingAd overwrites
                // it with the "messaging" value just before the ad is shown.
                pendingEditor.putString("cavaliers", prefs.getString("point", empty));
                pendingEditor.apply();

                // The intent is built from loadContext and started from currentActivity rather
                // than from the activity argument. The load callbacks pass currentActivity, so in
                // practice these are the same.
                Intent intent = new Intent(loadContext, consume.class);
                intent.putExtra("lalitkumar", prefs.getString("lalitkumar", empty));

                intent.putExtra("perception", delay);

                currentActivity.startActivityForResult(intent, requestCode);
            }
            else
            {
                showPendingAd();
            }
        }
        catch (Exception e)
        {
            // Unlike showAd, failures here are not logged, only toasted when "irya" is on.
            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(loadContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This method destroys the ads if loaded.
     */
    public static void destroyAd(Activity activity)
    {
        try
        {
            // Nothing was ever selected, so there is nothing to release.
            if (currentNetwork == null)
                return;

            if (currentNetwork.equals(admobNetwork))
            {
                // AdMob instances are released by dropping the references, so isAdReady then
                // returns false and showPendingAd skips them.
                if (admobInterstitialAlt != null)
                {
                    admobInterstitialAlt = null;
                }

                if (admobInterstitial != null)
                {
                    admobInterstitial = null;
                }
            }
            else if (currentNetwork.equals(facebookNetwork))
            {
                // Facebook instances are destroyed, but the fields keep their references.
                if (facebookInterstitialAlt != null)
                {
                    facebookInterstitialAlt.destroy();
                }

                if (facebookInterstitial != null)
                {
                    facebookInterstitial.destroy();
                }
            }
            else if (!currentNetwork.equals(unityNetwork))
            {
                if (prefs.getBoolean("irya", false))
                {
                    Toast.makeText(activity, prefs.getString("periods", empty), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            Log.e("dmoz", e.getMessage());

            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Static and package-private, so the host activity's own onActivityResult must call it.
     * Results with other request codes are ignored, and any result other than RESULT_OK drops the
     * pending ad, even though its show was already counted.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode == AdManager.requestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                showPendingAd();
            }
        }
    }

    /**
     * Shows whichever ad fromAdLoaded selects on the current network, writing the "messaging"
     * value into "cavaliers" right before each show. It relies on prefs and currentNetwork already
     * being set by an earlier show call.
     */
    static void showPendingAd()
    {
        try
        {
            // Read once, then stored into "cavaliers" on whichever branch actually shows an ad.
            String nowKey = prefs.getString("messaging", empty);

            if (currentNetwork.equals(admobNetwork))
            {
                // True after showLoadedAd, which shows the loadAd instance. False after showAd,
                // which shows the Alt instance.
                if (fromAdLoaded)
                {
                    // The null checks skip instances that destroyAd has released. When one is
                    // skipped, "cavaliers" is left unchanged.
                    if (admobInterstitial != null)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("cavaliers", nowKey);
                        editor.apply();

                        admobInterstitial.show();
                    }
                }
                else
                {
                    if (admobInterstitialAlt != null)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("cavaliers", nowKey);
                        editor.apply();

                        admobInterstitialAlt.show();
                    }
                }
            }
            else if (currentNetwork.equals(facebookNetwork))
            {
                if (fromAdLoaded)
                {
                    if (facebookInterstitial != null)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("cavaliers", nowKey);
                        editor.apply();

                        facebookInterstitial.show();
                    }
                }
                else
                {
                    if (facebookInterstitialAlt != null)
                    {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("cavaliers", nowKey);
                        editor.apply();

                        facebookInterstitialAlt.show();
                    }
                }
            }
            else if (currentNetwork.equals(unityNetwork))
            {
                // Unity is shown without a readiness check, on currentActivity, using the
                // placement of the matching load path.
                if (fromAdLoaded)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("cavaliers", nowKey);
                    editor.apply();

                    UnityAds.show(currentActivity, unityPlacementId);
                }
                else
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("cavaliers", nowKey);
                    editor.apply();

                    UnityAds.show(currentActivity, unityPlacementIdAlt);
                }
            }
            else
            {
                // An unknown network shows nothing, only the "periods" toast.
                if (prefs.getBoolean("irya", false))
                {
                    Toast.makeText(appContext, prefs.getString("periods", empty), Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from show calls end here, and the pending ad is not retried.
            Log.e("dmoz", e.getMessage());

            if (prefs.getBoolean("irya", false))
            {
                Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
