package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Unity Ads (ad service, not rebuilt): no network. initialize makes ready every
 * placement that was asked about with isReady and reports it; show reports start and a completed
 * finish for a ready placement, then reports it ready again on the main thread, as the next ad loads.
 */
public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    private static final Set<String> asked = new HashSet<>();
    private static final Set<String> ready = new HashSet<>();
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static boolean isReady(String placementId) {
        if (ready.contains(placementId))
            return true;
        asked.add(placementId);
        return false;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        UnityAds.listener = listener;
        ready.addAll(asked);
        Set<String> reported = new HashSet<>(asked);
        asked.clear();
        for (String placementId : reported)
            listener.onUnityAdsReady(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (listener == null || !ready.contains(placementId))
            return;
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        final IUnityAdsListener reported = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reported.onUnityAdsReady(placementId);
            }
        });
    }
}
