/*
 * Builds a screen whose button labels, texts and decision values all come from the "ching"
 * preferences, and uses AdManager to load or show interstitial ads on a primary and a secondary
 * placement. onCreate parses the JSON stored under "lightly" into a downstream object, builds live
 * limits from its hiking31 and hiking32 strings, and compares AdManager's daily show and click
 * counts against them. The "cavaliers" preference is a shared marker: onCreate and onDestroy reset
 * it to mainMarker, the action button sets it to webLinkMarker before opening a link, and onResume
 * reads it to choose between reloading the secondary ad and finishing. The persisted "dubbed" and
 * "dramatic" counters survive restarts and switch off the rating prompt.
 */
package com.mivito.wallpaperhd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.List;

public class sequence extends Activity {

    /**
     * Re-fetched after each counter write so later reads use the same "ching" file.
     */
    SharedPreferences prefs;

    SharedPreferences.Editor editor;

    downstream config;

    String expectedValue;

    String primaryPlacement;

    String secondaryPlacement;

    String allPlacements;

    String firstMatch;

    String secondMatch;

    String fullerValue;

    String errorSuffix;

    String yuktaValue;

    String finnValue;

    String pathSeparator;

    String capsuleValue;

    String pastureValue;

    String waitMarker;

    String adShownMarker;

    String webLinkMarker;

    String mainMarker;

    String secondaryMarketToast;

    String webPrefix;

    String marketPrefix;

    String fallbackPrefix;

    String expectedPackage;

    String desktopValue;

    String intentFlagsFallback;

    /**
     * Parsed in onCreate and added to the web link intent that ActionClickListener starts.
     */
    int intentFlags;

    /**
     * These counters are loaded once in onCreate with a default of 0. Only dramaticCount and
     * dubbedCount are incremented here, alongside their stored values.
     */
    long totalSetCount;

    long totalSaveCount;

    long setCount;

    long saveCount;

    long galleryCreateCount;

    long dubbedCount;

    long dramaticCount;

    /**
     * Set to 0 in onCreate, so the first onResume after creation counts 1 and does nothing; only
     * later returns to this screen act.
     */
    long resumeCount;

    Button primaryButton;

    Button secondaryButton;

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resumeCount=0;

        config = new downstream();

        prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
        mainMarker = prefs.getString("nimh", "");
        primaryPlacement = prefs.getString("markus", "");
        secondaryPlacement = prefs.getString("well", "");
        waitMarker = prefs.getString("point", "");
        adShownMarker = prefs.getString("messaging", "");
        webLinkMarker = prefs.getString("headline", "");
        allPlacements = prefs.getString("takeover", "");
        firstMatch = prefs.getString("survey", "");
        secondMatch = prefs.getString("realizing", "");
        expectedPackage = prefs.getString("capitalist", "");
        secondaryMarketToast = "";
        errorSuffix = prefs.getString("rangith", "");
        fullerValue = prefs.getString("peach", "");
        yuktaValue = prefs.getString("supporting", "");
        finnValue = prefs.getString("confronted", "");
        pathSeparator = prefs.getString("kimberly", "");
        capsuleValue = prefs.getString("term", "");
        pastureValue = prefs.getString("pick", "");
        marketPrefix = prefs.getString("magnetic", "");
        fallbackPrefix = prefs.getString("hobbies", "");
        webPrefix = prefs.getString("runway", "");
        desktopValue = prefs.getString("queens", "");
        intentFlagsFallback = prefs.getString("ample", "");
        expectedValue = prefs.getString("launching", "");
        // Integer.parseInt throws NumberFormatException unless the chosen text is a decimal
        // integer, so "harry", or "ample" when "harry" is absent, must hold a number for onCreate
        // to finish.
        intentFlags = Integer.parseInt(prefs.getString("harry", intentFlagsFallback));

        SharedPreferences marker = getSharedPreferences("ching", Context.MODE_PRIVATE);
        // Starts the screen with the marker at mainMarker, which onResume treats as a plain
        // return.
        marker.edit().putString("cavaliers",mainMarker).apply();


        Gson mGson = new Gson();
        String json = prefs.getString("lightly", "");
        // The fields of obj are read below without a null check, so "lightly" must deserialize to
        // an object.
        downstream obj = mGson.fromJson(json, downstream.class);
        setCount = prefs.getLong("virtues", 0);
        saveCount = prefs.getLong("year", 0);
        totalSetCount = prefs.getLong("ottawa", 0);
        totalSaveCount = prefs.getLong("accountant", 0);
        galleryCreateCount = prefs.getLong("boob", 0);
        dubbedCount = prefs.getLong("dubbed", 0);
        dramaticCount = prefs.getLong("dramatic", 0);



        setContentView(R.layout.membrane);

        primaryButton = findViewById(R.id.athletic);
        primaryButton.setText(prefs.getString("pranav", ""));

        secondaryButton = findViewById(R.id.stimulus);
        secondaryButton.setText(prefs.getString("subversion", ""));

        primaryButton.setOnClickListener(new ActionClickListener(this));

        secondaryButton.setOnClickListener(new PlayClickListener(this));


        Button button2 = findViewById(R.id.tion);

        final RatingBar ratingbar = findViewById(R.id.resemble);
        // Hidden by default; only the branch that shows the "isis" text makes it visible.
        ratingbar.setVisibility(View.GONE);

        button2.setOnClickListener(new FinishClickListener(this));


            String livePrimaryJson;
            // A null hiking31 becomes an empty string, so live is never built from null.
            if (obj.hiking31 == null) {
                livePrimaryJson = "";

            } else {
                livePrimaryJson = obj.hiking31;

            }

            // Initialised before any daily-count query or load below.
            AdManager.init(this);

            live livePrimary = new live(livePrimaryJson);


        // Set to 1 only when getDailyShows and getDailyClicks are below the live limits, "dubbed" is still 0,
        // "parag" is true and shouldShow agrees.
        int showPrimary = 0;
        if (AdManager.getDailyShows(this, primaryPlacement) < livePrimary.loch && AdManager.getDailyClicks(this, primaryPlacement) < livePrimary.chipset && prefs.getLong("dubbed", 0) < 1 && prefs.getBoolean("parag", false)) {
            // shouldShow also receives livePrimary's valid, climbed and flown values; without it
            // the primary placement is never loaded.
            if (AdManager.shouldShow(this, primaryPlacement, livePrimary.valid, livePrimary.climbed, livePrimary.flown)) {
                showPrimary = 1;
                }
            }


        // The "immunity" text replaces the rating prompt once any ad was shown today, a promotion
        // shows, "dubbed" was taken, or "dramatic" reached 5.
        if (AdManager.getDailyShows(this, allPlacements) != 0 || showPrimary == 1 || dubbedCount >= 1 || dramaticCount >= 5) {

            TextView secondaryDescription = findViewById(R.id.charcoal);
            secondaryDescription.setText(prefs.getString("immunity", ""));

        } else {

            TextView secondaryDescription = findViewById(R.id.charcoal);
            secondaryDescription.setText(

                    prefs.getString("isis", ""));

            ratingbar.setVisibility(View.VISIBLE);


            // Parses the same "lightly" text again, so obj1 holds the same values as obj.
            Gson fGson = new Gson();
            String json1 = prefs.getString("lightly", "");
            downstream obj1 = fGson.fromJson(json1, downstream.class);
            String liveSecondaryJson;
            if (obj1.hiking32 == null) {

                liveSecondaryJson = "";

            } else {
                liveSecondaryJson = obj1.hiking32;

            }


            live liveSecondary = new live(liveSecondaryJson);

            // Hide the secondary button and center the primary one once the thresholds are reached
            if ((!prefs.getBoolean("parag", false) || AdManager.getDailyShows(this, allPlacements) == 0)
                    && setCount+saveCount>obj1.producing && obj1.poured.equals(
                    expectedValue)

                    || totalSetCount+totalSaveCount>15&&setCount+saveCount>1){

                // Reached because && binds tighter than ||: either the first three terms hold
                // together or the two count terms do. For example, total counts 10+6=16 exceed 15
                // and session counts 1+1=2 exceed 1, which hides the button whatever "parag",
                // producing or poured hold.
                Button button = findViewById(R.id.stimulus);
                button.setVisibility(View.GONE);

                Button button1 = findViewById(R.id.athletic);

                RelativeLayout.LayoutParams parm3 = (RelativeLayout.LayoutParams)button1.getLayoutParams();
                // A value of 0 removes the right alignment, so CENTER_IN_PARENT alone positions
                // the remaining button.
                parm3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                parm3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                button1.setLayoutParams(parm3);


                editor = prefs.edit();
                // Each time this branch runs, "dramatic" grows by one; once it reaches 5, the
                // check above takes the "immunity" branch and the rating bar stays hidden.
                editor.putLong("dramatic", prefs.getLong("dramatic", 0) + 1);
                editor.apply();
                prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
                dramaticCount = dramaticCount +1;
            }

        }


        TextView showPrimaryDescription = findViewById(R.id.household);
        showPrimaryDescription.setText(prefs.getString("liberties", ""));

        TextView secondaryTitle = findViewById(R.id.queue);
        secondaryTitle.setText(prefs.getString("going", ""));


        if (showPrimary == 1) {
            // The network is set from challenges before each load, here and in the later load
            // calls.
            AdManager.setNetwork(livePrimary.challenges);
            AdManager.loadAd(livePrimary.weld, this, livePrimary.panda, primaryPlacement);
        }


        String liveSecondaryJson2;
        if (obj.hiking32 == null) {

            liveSecondaryJson2 = "";

        } else {
            liveSecondaryJson2 = obj.hiking32;

        }
        // Built from obj again, independently of the liveSecondary inside the rating branch,
        // because that one is scoped to its block.
        live liveSecondary = new live(liveSecondaryJson2);

        int showSecondary = 0;
        // Same gate as the primary one but without the shouldShow check.
        if (AdManager.getDailyShows(this, secondaryPlacement) < liveSecondary.loch && AdManager.getDailyClicks(this, secondaryPlacement) < liveSecondary.chipset && prefs.getLong("dubbed", 0) < 1 && prefs.getBoolean("parag",false)) {
            showSecondary = 1;
        }
        if (showSecondary == 1) {
            AdManager.setNetwork(liveSecondary.challenges);
            // The secondary ad is only loaded here; PlayClickListener shows it when the button is
            // pressed.
            AdManager.loadAdWithPlacement(liveSecondary.weld, this, secondaryPlacement);
        }

    }


    @Override
    protected void onDestroy() {
            SharedPreferences marker = getSharedPreferences("ching", Context.MODE_PRIVATE);
            // Resets the marker so a later instance does not read a stale link or wait marker.
            marker.edit().putString("cavaliers",mainMarker).apply();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts every resume, including the first one right after onCreate.
        resumeCount = resumeCount + 1;

        boolean shouldSecondary = false;

        if (resumeCount>1){
            if (resumeCount>1) {

                // The stored marker tells which screen the user came back from
                if (getSharedPreferences("ching", Context.MODE_PRIVATE).getString("cavaliers","").equals(waitMarker))
                {
                    shouldSecondary = true;
                }
                else if (getSharedPreferences("ching", Context.MODE_PRIVATE).getString("cavaliers","").equals(adShownMarker)){

                    shouldSecondary = false;
                    // After the messaging screen, secondary runs only when AdManager.adKey equals
                    // primaryPlacement.
                    if (AdManager.adKey.equals(primaryPlacement))
                    {
                        shouldSecondary = true;
                    }
                    if (AdManager.adKey.equals(secondaryPlacement))
                    {
                    }
                }
                else if (getSharedPreferences("ching", Context.MODE_PRIVATE).getString("cavaliers","").equals(mainMarker)){
                    shouldSecondary = true;
                }
            }

            if (shouldSecondary){

                // The JSON is parsed again here, so values saved under "lightly" since onCreate
                // are used.
                Gson mGson = new Gson();
                String json = prefs.getString("lightly", "");
                downstream obj = mGson.fromJson(json, downstream.class);


                String liveJson2;
                if (obj.hiking32 == null) {

                    liveJson2 = "";

                } else {
                    liveJson2 = obj.hiking32;

                }

                live live = new live(liveJson2);

                // The same daily show, click, "dubbed" and "parag" limits as in onCreate, checked
                // again on every qualifying return.
                if(AdManager.getDailyShows(this, secondaryPlacement) < live.loch
                        && AdManager.getDailyClicks(this, secondaryPlacement) < live.chipset
                        && prefs.getLong("dubbed",0)<1 && prefs.getBoolean("parag",false)){

                    // Without isAdReady the promotion shows directly; with it, only when AdManager.placement
                    // differs from secondaryPlacement, after destroyAd.
                    if (!AdManager.isAdReady(this)) {
                        // Nothing loaded yet, so the secondary placement is loaded directly.
                        AdManager.setNetwork(live.challenges);
                        AdManager.loadAdWithPlacement(live.weld, this, secondaryPlacement);
                    }
                    else if (!AdManager.placement.equals(secondaryPlacement)){

                        // A different placement's ad is loaded, so it is destroyed before the
                        // secondary one replaces it; if the secondary ad is already ready, nothing
                        // is reloaded.
                        AdManager.destroyAd(this);
                        AdManager.setNetwork(live.challenges);
                        AdManager.loadAdWithPlacement(live.weld, this, secondaryPlacement);
                    }

                }
            }

            // Both branches put the marker back to mainMarker; only the false branch also closes
            // the screen. A marker matching none of the three comparisons therefore finishes the
            // activity on return.
            if (shouldSecondary){
                SharedPreferences marker = getSharedPreferences("ching", Context.MODE_PRIVATE);
                marker.edit().putString("cavaliers",mainMarker).apply();

            }
            else {
                SharedPreferences marker = getSharedPreferences("ching", Context.MODE_PRIVATE);
                marker.edit().putString("cavaliers",mainMarker).apply();
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from launched activities are handed to AdManager only.
        AdManager.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Attached to the third button so that it closes this screen.
     */
    class FinishClickListener implements View.OnClickListener {
        final sequence splash;

        FinishClickListener(sequence splash) {
            this.splash = splash;
        }

        @Override
        public void onClick(View v) {
            splash.finish();
        }
    }

    /**
     * Reads the outer prefs and counters through the enclosing instance. Because settings is
     * parsed once at construction in onCreate, later changes to "lightly" do not reach this
     * listener.
     */
    class ActionClickListener implements View.OnClickListener {
        final sequence splash;


        downstream settings;

        ActionClickListener(sequence splash){
            this.splash = splash;
            Gson mGson = new Gson();
            String json = prefs.getString("lightly", "");
            settings = mGson.fromJson(json, downstream.class);
        }

        @Override
        public void onClick(View v) {

            // The store branch runs only while no ad was shown today on allPlacements, "dubbed" is
            // still 0 and "dramatic" is below 5.
            if (AdManager.getDailyShows(splash, allPlacements) == 0
                    && dubbedCount < 1 && dramaticCount < 5) {
                try {
                    // If openStorePage throws, the counter lines below are skipped and the screen
                    // finishes without counting.
                    openStorePage(splash, splash.getPackageName());

                    editor = prefs.edit();
                    // After one successful store launch, "dubbed" is 1, which closes this branch
                    // and every ad gate that requires "dubbed" below 1.
                    editor.putLong("dubbed", prefs.getLong("dubbed", 0) + 1);
                    editor.apply();
                    prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
                    dubbedCount = dubbedCount + 1;


                } catch (ActivityNotFoundException ex2) {
                    splash.finish();
                }


            } else if (((setCount + saveCount) % 2) == 0
                    && settings.wiley.toLowerCase().equals(firstMatch)
                    || settings.wiley.toLowerCase().equals(secondMatch)) {

                // && binds tighter than || here, so a wiley matching secondMatch opens the link on
                // any count, e.g. setCount+saveCount=3, while a match with firstMatch needs an
                // even sum such as 2.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(webPrefix + prefs.getString("grille", "")));
                // The flags come from the "harry" or "ample" preference parsed in onCreate.
                intent1.addFlags(intentFlags);

                try {
                    SharedPreferences marker = getSharedPreferences("ching", Context.MODE_PRIVATE);
                    // Written before starting the link, so onResume finishes on return unless
                    // webLinkMarker equals one of the three markers it compares.
                    marker.edit().putString("cavaliers",webLinkMarker).apply();

                    splash.startActivity(intent1);
                } catch (ActivityNotFoundException ex2) {
                    // The link has no handler, so the screen closes instead.
                    splash.finish();
                }


            } else {
                // Any other case opens the reserved activity on top of this one.
                splash.startActivity(new Intent(splash, reserved.class));
            }

        }
    }

    /**
     * Unlike ActionClickListener, this listener parses "lightly" on every click, so it always uses
     * the latest stored limits.
     */
    class PlayClickListener implements View.OnClickListener {
        final sequence splash;

        PlayClickListener(sequence splash) {
            this.splash = splash;
        }

        @Override
        public void onClick(View v) {

            int showSecondaryAd = 0;
            Gson gson = new Gson();
            String json1 = prefs.getString("lightly", "");
            downstream obj1 = gson.fromJson(json1, downstream.class);
            String liveSecondaryJson;
            if (obj1.hiking32 == null) {

                liveSecondaryJson = "";

            } else {
                liveSecondaryJson = obj1.hiking32;

            }

            live liveSecondary = new live(liveSecondaryJson);

            // This is the same gate as the primary placement uses, including the shouldShow check.
            if (AdManager.getDailyShows(splash, secondaryPlacement) < liveSecondary.loch && AdManager.getDailyClicks(splash, secondaryPlacement) < liveSecondary.chipset && prefs.getLong("dubbed", 0) < 1 && prefs.getBoolean("parag",false)) {
                if (AdManager.shouldShow(splash, secondaryPlacement, liveSecondary.valid, liveSecondary.climbed, liveSecondary.flown)) {
                    showSecondaryAd = 1;
                }
            }


            if(showSecondaryAd == 1) {


                // Every path except showAd ends the screen.
                if (AdManager.isAdReady(splash)) {
                    // Only this path keeps the screen open; its result returns through
                    // onActivityResult and the next onResume.
                    AdManager.showAd(splash,liveSecondary.panda, secondaryPlacement);
                }
                else {
                    splash.finish();
                }
            }
            else{
                splash.finish();
            }
        }
    }



    /**
     * Opens packageName through marketPrefix in the activity of expectedPackage, or through
     * fallbackPrefix when no such handler resolves. Any ActivityNotFoundException from
     * startActivity reaches the caller, which catches it in ActionClickListener.
     */
    public void openStorePage(Context context, String packageName) {

        Intent goToMarket2 = null;
        goToMarket2 = new Intent(Intent.ACTION_VIEW, Uri.parse(marketPrefix + packageName));
        boolean marketFound = false;

        // find all applications able to handle our goToMarket Intent
        List<ResolveInfo> otherApps = context.getPackageManager()
                .queryIntentActivities(goToMarket2, 0);
        // Stops at the first activity from expectedPackage, so at most one activity is started.
        for (ResolveInfo otherApp : otherApps) {
            // look for the expected store application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals(expectedPackage)) {

                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // open the store in its own task
                goToMarket2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // reset the store's task if it is already running
                goToMarket2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // bring an already open store activity to the top
                goToMarket2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // finally set the selected application component in the goToMarket2 Intent
                goToMarket2.setComponent(componentName);

                // The explicit component makes this intent go to that activity rather than letting
                // the system choose.
                context.startActivity(goToMarket2);
                marketFound = true;
                break;

            }
        }

        // if the store application was not found, open the fallback link
        if (!marketFound) {
            // Starting this fallback intent can also throw ActivityNotFoundException to the
            // caller.
            Intent webIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackPrefix + packageName));
            context.startActivity(webIntent1);
        }
    }



}
