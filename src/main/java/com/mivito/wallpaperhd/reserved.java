/*
 * Runs a wallpaper picker screen: a Gallery of thumbnails drives a background decode of the
 * matching full-size image into a preview, and three buttons set that image as wallpaper, save it
 * to Downloads, or share it through a FileProvider URI. On creation it copies key/value pairs from
 * a bundled raw resource into the "ching" preferences, reads its string settings from them, and
 * seeds counters and random slot values. A config object kept as JSON under "lightly", with its
 * version under "fishermen", is checked against a version read from Firebase and fetched again
 * unless the versions match or the remote value is 999. That config then gates AdManager calls in
 * applyConfig, onResume and while thumbnails are bound. The prefs and editor fields are shared by
 * all of these and re-read after each write.
 */
package com.mivito.wallpaperhd;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own Gallery selection listener and button click listener, so onItemSelected and
 * onClick below receive the user input wired up in setUpViews.
 */
public class reserved extends Activity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Drawable ids of the thumbnails, resolved by name in loadResourceIds; the adapter's item
     * count is this list's size.
     */
    private ArrayList<Integer> thumbIds;
    /**
     * Ids of the full-size images; gallery positions, whose count comes from thumbIds, also index
     * this list, so both arrays need entries that resolve in the same order.
     */
    private ArrayList<Integer> wallResIds;

    private ImageView preview;
    /**
     * Bitmap currently shown in preview; it is recycled when a newer decode replaces it.
     */
    private Bitmap previousBitmap;
    private Gallery gallery;
    /**
     * Decode task still running, or null once it has finished; used to cancel a stale decode on a
     * new selection or in onDestroy.
     */
    private WallpaperLoadTask loadTask;

    /**
     * While true, selections start no new decode.
     */
    private boolean locked;
    /**
     * Set true once either Firebase callback for the version read has run.
     */
    private boolean loaded;
    private boolean enabled;

    /**
     * Version of the stored config: the "fishermen" value, or threshold when none was stored.
     */
    Long localVersion;
    /**
     * Version number read from the database "workspace" child; null until that read returns.
     */
    Long remoteCount;

    /**
     * Passed to requestPermissions; onRequestPermissionsResult does not compare it.
     */
    private int permissionRequestCode;
    /**
     * Button to resume after the permission dialog: 1 for save, 2 for share.
     */
    int pendingAction;
    String wallpaperName;
    String resType;
    String chooserTitle;
    String cacheDir;
    int viewCount = 0;

    String sovereignText,secondPlacement,numberFallback,mainMarker,resultPrimaryPlacement,fullerText;
    viewpoints localState,remoteState,unusedState;
    downstream config,pending;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    FirebaseDatabase database;
    DatabaseReference dbRef;
    /**
     * adCounter counts interstitial attempts from getView (0 picks the strips threshold, later
     * ones innovation); randomTarget is a random value in 1..maxRandom compared with config.stood.
     */
    long adCounter,randomTarget;
    /**
     * Counts onResume calls since this instance was created; the first one follows onCreate
     * directly.
     */
    long resumeCount;
    /**
     * threshold is parsed from "midway" and is the version given to freshly built default configs.
     */
    long threshold,lennyValue;
    String extraPlacement3;
    String galleryMarker;
    String firstPlacement;
    String debugBlame;
    String extraPlacement1;
    String sacredText;
    String yuktaText;
    String pastureText;
    String hancockText;
    String garlandText;
    String empty;
    int maxRandom;
    String carteText;
    String valvesText;
    String extraPlacement2;
    String mariaText;
    String capsuleText;
    String pathSeparator;
    String extraPlacement4;
    String finnText;
    String resultSecondaryPlacement;
    String defaultBlame;
    String errorSuffix;
    String migrantText;
    String adShownMarker;
    String waitMarker;
    String dwijendraText;
    String dbRootText;

    /**
     * Fills the preferences, reads settings, seeds counters, builds the views and then checks the
     * stored config against Firebase; each branch of that check ends in applyConfig or
     * fetchRemoteConfig, except a failed remote fetch and the fallbacks where localVersion is
     * below threshold.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeCount = 0;
        adCounter = 0;
        // Every field below is read from this file, so loadEncodedPrefs must fill it first.
        prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Uses prefs and editor, so it has to follow the two lines above and precede every
        // getString below.
        loadEncodedPrefs();
        empty="";
        numberFallback = prefs.getString("sheila", empty);
        carteText = prefs.getString("ample", empty);
        sovereignText = prefs.getString("belongs", empty);
        extraPlacement1 = prefs.getString("basudha", empty);
        extraPlacement2 = prefs.getString("standalone", empty);
        galleryMarker = prefs.getString("statues", empty);
        firstPlacement = prefs.getString("gimp", empty);
        secondPlacement = prefs.getString("manicures", empty);
        mainMarker = prefs.getString("nimh", empty);
        resultPrimaryPlacement = prefs.getString("markus", empty);
        resultSecondaryPlacement = prefs.getString("well", empty);
        migrantText = prefs.getString("shilling", empty);
        extraPlacement3 = prefs.getString("mrigankasekhar", empty);
        extraPlacement4 = prefs.getString("satyendra", empty);
        dbRootText = prefs.getString("extinction", empty);
        adShownMarker = prefs.getString("messaging", empty);
        waitMarker = prefs.getString("point", empty);
        debugBlame = prefs.getString("prov", empty);
        defaultBlame = prefs.getString("endure", empty);
        errorSuffix = prefs.getString("rangith", empty);
        fullerText = prefs.getString("peach", empty);
        cacheDir = prefs.getString("agnes", empty);
        yuktaText = prefs.getString("supporting", empty);
        sacredText = prefs.getString("altering", empty);
        finnText = prefs.getString("confronted", empty);
        pathSeparator = prefs.getString("kimberly", empty);
        capsuleText = prefs.getString("term", empty);
        pastureText = prefs.getString("pick", empty);
        hancockText = prefs.getString("getaway", empty);
        valvesText = prefs.getString("node", empty);
        mariaText = prefs.getString("glue", empty);
        garlandText = prefs.getString("launching", empty);
        resType = prefs.getString("farms", empty);
        chooserTitle = prefs.getString("correct", empty);
        // "midway" and "lenny" fall back to numberFallback. Long.parseLong and Integer.parseInt throw
        // NumberFormatException if neither holds a number.
        threshold = Long.parseLong(prefs.getString("midway", numberFallback));
        lennyValue = Long.parseLong(prefs.getString("lenny", numberFallback));
        // Reads the same "midway" key as threshold, so both hold the same number; Random.nextInt
        // throws IllegalArgumentException unless it is positive.
        maxRandom = Integer.parseInt(prefs.getString("midway", numberFallback));
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        viewCount = 0;
        // Runs before any other AdManager call made by applyConfig or the adapter.
        AdManager.init(this);

        // nextInt(maxRandom) + 1 lies in 1..maxRandom; with maxRandom 10 it is between 1 and 10,
        // and applyConfig clears "parag" when it exceeds config.stood.
        randomTarget = new Random().nextInt(maxRandom) + 1;
        editor = prefs.edit();
        // Resets per-launch counters: "virtues" and "year" are raised later by
        // countSetAndOpenResult and countSaveAndOpenResult, while "boob" is raised by one on every
        // creation.
        editor.putString("cavaliers", galleryMarker);
        editor.putLong("boob", prefs.getLong("boob", 0) + 1);
        editor.putLong("virtues", 0);
        editor.putLong("year", 0);
        editor.putLong("dramatic", 0);
        // Each placement name gets its own random value in 1..maxRandom under "pururava" plus that
        // name; if two placement strings are equal, the later put wins.
        long slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + extraPlacement1, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + extraPlacement2, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + firstPlacement, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + secondPlacement, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + resultPrimaryPlacement, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + resultSecondaryPlacement, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + extraPlacement3, slotValue);
        slotValue = new Random().nextInt(maxRandom) + 1;
        editor.putLong("pururava" + extraPlacement4, slotValue);
        // "parag" starts true on every creation and is checked by each ad gate; "irya" starts
        // false and only applyConfig turns it on.
        editor.putBoolean("parag", true);
        editor.putBoolean("irya", false);
        editor.putString("lalitkumar", prefs.getString("maternity", empty));
        editor.apply();
        // Re-read so later getString and getBoolean calls see the values just applied.
        prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);

        setUpViews();

        // firebase part starts here
        Gson gson = new Gson();
        String storedConfig = prefs.getString("lightly", empty);
        localState=new viewpoints();
        localVersion=0l;
        // A stored JSON config is loaded with its version; nothing stored yet leaves localVersion
        // at 0.
        if(!storedConfig.equals(empty)) {
            localState.mallikarjuna= gson.fromJson(prefs.getString("lightly", empty),downstream.class);
            localVersion=prefs.getLong("fishermen",0l);
            localState.workspace=localVersion;
        }
        // With no stored version a default config is saved locally and localVersion becomes
        // threshold, so a first run compares threshold against the remote value.
        if(localVersion==0) {
            saveLocalDefault();
            localVersion=threshold;
        }
        // Without a network the remote check is skipped and the stored config is used only when
        // its version reaches threshold.
        if (isNetworkConnected()) {
            try {

                if (isPlayServicesAvailable(this)) {
                    remoteCount=null;
                    database = FirebaseDatabase.getInstance();
                    dbRef = database.getReference(dbRootText + prefs.getString("weighted", empty)).child("workspace");
                    loaded=false;

                    // Reads only the version number under the path built from dbRootText and
                    // "weighted"; the whole record is fetched later only when needed.
                    database.getReference(dbRootText + prefs.getString("weighted", empty)).child("workspace").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            loaded=true;
                            remoteCount = dataSnapshot.getValue(Long.class);
                            // A missing remote version makes this method write a default record
                            // with version threshold and compare as if threshold had been read.
                            if (remoteCount == null) {
                                uploadDefaultRecord();
                                remoteCount = threshold;
                            }
                            // Long.equals compares values. Example: threshold 5, localVersion 5,
                            // remote 5 applies the stored config; remote 7 goes to
                            // fetchRemoteConfig instead.
                            if(remoteCount.equals(localVersion))
                            {
                                applyConfig();
                            }

                            else if(remoteCount==999&&(localVersion>=threshold)) {
                                applyConfig();
                            }
                            else
                                fetchRemoteConfig();
                        }


                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // On a failed read the stored config is applied only when its version
                            // reaches threshold; the error text is shown only when "irya" is on.
                            loaded=true;
                            SharedPreferences prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
                            if(prefs.getBoolean("irya", false))
                                Toast.makeText(reserved.this, (databaseError.getMessage()), Toast.LENGTH_LONG).show();
                            if(localVersion>=threshold)
                                applyConfig();

                        }
                    });

                } else {
                    // Without Google Play services no database call is made and the stored config
                    // is used under the same threshold rule.
                    SharedPreferences prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);

                    if(prefs.getBoolean("irya",false))
                        Toast.makeText(reserved.this, "called", Toast.LENGTH_LONG).show();
                    if(localVersion>=threshold)
                        applyConfig();
                }


            } catch (Exception ex) {
                // Any exception while setting up the read falls back to the stored config under
                // the same threshold rule.
                SharedPreferences prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
                if(prefs.getBoolean("irya",false))
                    Toast.makeText(reserved.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                if(localVersion>=threshold)
                    applyConfig();
            }


        }
        else
        {
            if(localVersion>=threshold)
                applyConfig();
        }


    }

    private void requestStoragePermission() {
        // Write storage appears twice in the array; the result handler reads only grantResults[0],
        // which belongs to the first write entry.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
    }

    /**
     * Builds a default config from bundled string keys and writes it with workspace = threshold at
     * the database root path; Long.parseLong throws NumberFormatException if any of those four
     * values is not a number.
     */
    private void uploadDefaultRecord() {
        pending = new downstream();
        pending.stood = Long.parseLong(prefs.getString("losing", empty));
        pending.ratish = 0;
        pending.strips = Long.parseLong(prefs.getString("morgan", empty));
        pending.innovation = Long.parseLong(prefs.getString("homo", empty));
        pending.producing = Long.parseLong(prefs.getString("tense", empty));
        pending.poured = prefs.getString("isar", empty);
        pending.wiley = prefs.getString("anandaanand", empty);
        pending.arabia = prefs.getString("grille", empty);
        pending.blame = defaultBlame;
        pending.hiking11 = empty;
        pending.hiking12 = empty;
        pending.hiking21 = empty;
        pending.hiking22 = empty;
        pending.hiking31 = empty;
        pending.hiking32 = empty;
        pending.hiking41 = empty;
        pending.hiking42 = empty;
        viewpoints record = new viewpoints();
        record.workspace = threshold;
        record.mallikarjuna = pending;
        database.getReference(dbRootText + prefs.getString("weighted", empty)).setValue(record);
    }

    /**
     * Builds the same default config as uploadDefaultRecord but stores it locally as JSON under
     * "lightly", with threshold under "fishermen", using the editor opened in onCreate.
     */
    private void saveLocalDefault() {
        pending = new downstream();
        pending.stood = Long.parseLong(prefs.getString("losing", empty));
        pending.ratish = 0;
        pending.strips = Long.parseLong(prefs.getString("morgan", empty));
        pending.innovation = Long.parseLong(prefs.getString("homo", empty));
        pending.producing = Long.parseLong(prefs.getString("tense", empty));
        pending.poured = prefs.getString("isar", empty);
        pending.wiley = prefs.getString("anandaanand", empty);
        pending.arabia = prefs.getString("grille", empty);
        pending.blame = defaultBlame;
        pending.hiking11 = empty;
        pending.hiking12 = empty;
        pending.hiking21 = empty;
        pending.hiking22 = empty;
        pending.hiking31 = empty;
        pending.hiking32 = empty;
        pending.hiking41 = empty;
        pending.hiking42 = empty;
        Gson gson = new Gson();
        String json = gson.toJson(pending);
        editor.putLong("fishermen", threshold);
        editor.putString("lightly", json);
        editor.apply();
        prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
    }
    /**
     * Fetches the whole remote record, replaces the stored config and version with its contents
     * and applies it; an empty snapshot leaves both unchanged and applies nothing.
     */
    private void fetchRemoteConfig()
    {
        database.getReference(dbRootText + prefs.getString("weighted", empty)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                remoteState=null;
                remoteState = snapshot.getValue(viewpoints.class);

                if (remoteState != null) {
                    editor = prefs.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(remoteState.mallikarjuna);
                    editor.putString("lightly",json);
                    editor.putLong("fishermen",remoteState.workspace);
                    editor.apply();
                    prefs=getSharedPreferences("ching",Context.MODE_PRIVATE);
                    applyConfig();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // On a failed fetch only a toast is shown; no config is applied for this launch.
                Toast.makeText(reserved.this, "enjoy", Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Parses the stored config, may clear "parag" or set "irya", and otherwise starts ad loads for
     * the two placements using settings parsed by the live class.
     */
    private void applyConfig() {
        prefs.getString("lightly", empty);
        Gson gson = new Gson();
        config= gson.fromJson(prefs.getString("lightly", empty),downstream.class);


        // Example: randomTarget 7 and stood 5 turn "parag" off, so every later ad gate fails this
        // launch; when stood is at least maxRandom this never happens.
        if (randomTarget>config.stood) {
            editor.putBoolean("parag", false);
            editor.apply();
            prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
        }

        // When blame matches debugBlame, "irya" is set and the gated calls are skipped. "irya"
        // also switches on the error toasts in onCreate.
        if (config.blame.equals(debugBlame)) {

            editor.putBoolean("irya", true);
            editor.apply();
            prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
        }
        else {
            //first
            if(config.hiking21==null)
                config.hiking21=empty;
            // Settings for the first placement come from hiking21, those for the second from
            // hiking22.
            live live = new live(config.hiking21);

            // Loads for firstPlacement only when its daily shows are below live.loch, daily clicks
            // below live.chipset, "dubbed" is below 1, "parag" is still true, and shouldShow then
            // agrees; setNetwork runs before each load.
            if ((((AdManager.getDailyShows(this,firstPlacement)) < live.loch) && AdManager.getDailyClicks(this,firstPlacement) < live.chipset) && prefs.getLong("dubbed", 0) < 1&&prefs.getBoolean("parag",false))
                if(AdManager.shouldShow(this,firstPlacement,live.valid,live.climbed,live.flown)) {
                    AdManager.setNetwork(live.challenges);
                    AdManager.loadAd(live.weld, this, live.panda,firstPlacement);
                }
            //second

            if(config.hiking22==null)
                config.hiking22=empty;
            // The second placement passes the same daily and flag checks but, unlike the first,
            // does not consult shouldShow.
            live = new live(config.hiking22);
            if ((((AdManager.getDailyShows(this,secondPlacement)) < live.loch) && AdManager.getDailyClicks(this,secondPlacement) < live.chipset) && prefs.getLong("dubbed", 0) < 1&&prefs.getBoolean("parag",false)) {
                AdManager.setNetwork(live.challenges);
                AdManager.loadAdWithPlacement(live.weld, this, secondPlacement);
            }
        }
    }

    /**
     * Checks only the write permission; the read permission requested alongside it is not checked
     * here.
     */
    public boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static setters that let the inner task update the owning activity's fields.
     */
    static void assignPreviousBitmap(reserved instance, Bitmap bitmap){
        instance.previousBitmap=bitmap;
    }
    static void assignLoadTask(reserved instance, WallpaperLoadTask loadTask){
        instance.loadTask=loadTask;
    }

    /**
     * Decodes one full-size image off the main thread; the position passed to execute indexes
     * wallResIds, and onPostExecute swaps the result into the preview.
     */
    class WallpaperLoadTask extends AsyncTask<Integer, Void, Bitmap> {
        reserved owner;

        BitmapFactory.Options options;

        WallpaperLoadTask(reserved owner){
            this.owner=owner;
            options=new BitmapFactory.Options();
            // Decodes at full ARGB_8888 colour without dithering; dithering is switched on later
            // on the drawable.
            options.inDither=false;

            options.inPreferredConfig=Bitmap.Config.ARGB_8888;

        }

        void cancelLoad(){
            // requestCancelDecode sets options.mCancel and asks BitmapFactory to stop early;
            // cancel(true) marks the task so its result goes to onCancelled rather than
            // onPostExecute.
            options.requestCancelDecode();
            super.cancel(true);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            if(isCancelled())return null;
            try{
                // Running out of memory yields null, which onPostExecute ignores, so the preview
                // keeps its previous image.
                return BitmapFactory.decodeResource(owner.getResources(),owner.wallResIds.get(params[0]),options);

            }
            catch(OutOfMemoryError e){
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if(result==null)return;

            // A decode that ran to the end after cancelLoad was called is recycled here instead of
            // being shown.
            if(isCancelled() || options.mCancel){
                result.recycle();
                return;
            }

            // The old bitmap is recycled only once a new one is ready, and the new one is kept in
            // previousBitmap for the next swap.
            if (owner.previousBitmap!=null) owner.previousBitmap.recycle();

            ImageView wallpaperView=owner.preview;

            wallpaperView.setImageBitmap(result);
            assignPreviousBitmap(owner, result);
            Drawable drawable =wallpaperView.getDrawable();
            drawable.setFilterBitmap(true);
            drawable.setDither(true);
            wallpaperView.postInvalidate();
            // Cleared so onItemSelected and onDestroy find no task to cancel.
            assignLoadTask(owner, null);
        }
    }

    /**
     * Setting wallpaper from position
     */
    private void setWallpaperFromPosition(int position){
        // Streams the raw bytes of the selected resource to setWallpaper; only when that succeeds
        // does it report RESULT_OK and open the result screen, while an IOException is only
        // logged.
        try{
            InputStream wallpaper = getResources().openRawResource(wallResIds.get(position));
            setWallpaper(wallpaper);
            wallpaper.close();
            setResult(RESULT_OK);
            countSetAndOpenResult();
        } catch (IOException e){
            Log.e("affinity",e.getMessage());
        }
    }

    /**
     * Re-reads the stored config and shows an ad for secondPlacement only if the daily and flag
     * checks pass, shouldShow agrees and an ad is ready; it never loads one itself.
     */
    private void showInterstitialIfAllowed() {
        live live;
        config = new Gson().fromJson(prefs.getString("lightly", empty), downstream.class);

        if (config.hiking22==null)
            config.hiking22= empty;
        live = new live(config.hiking22);
        if ((((AdManager.getDailyShows(this,secondPlacement)) < live.loch) && AdManager.getDailyClicks(this,secondPlacement) < live.chipset) && prefs.getLong("dubbed", 0) < 1&&prefs.getBoolean("parag",false)) {
            if (AdManager.shouldShow(this, secondPlacement, live.valid, live.climbed, live.flown) && AdManager.isAdReady(this))
                AdManager.showAd(this, live.panda,secondPlacement);
        }
    }

    /**
     * Load image resources
     */
    private void loadResourceIds(Resources res, String packageName,
                                 int wallpapersArrayRes, int thumbsArrayRes) {
        // Names that do not resolve to a resource of type resType are dropped, so the two lists
        // can end up with different lengths.
        String[] names = res.getStringArray(wallpapersArrayRes);
        for (String name : names) {
            int id = res.getIdentifier(name, resType, packageName);
            if (id != 0) wallResIds.add(id);
        }

        names = res.getStringArray(thumbsArrayRes);
        for (String name : names) {
            int id = res.getIdentifier(name, resType, packageName);
            if (id != 0) thumbIds.add(id);
        }
    }

    private void initResourceLists() {

        // 24 is only the initial capacity; the lists grow to fit every resolved name.
        thumbIds = new ArrayList<>(24);
        wallResIds = new ArrayList<>(24);

        Resources res = getResources();
        String packageName = getApplication().getPackageName();
        // R.array.matters lists the full-size images and is read again by position when saving.
        loadResourceIds(res, packageName, R.array.matters, R.array.anatomy);
    }

    /**
     * Updates the counters and opens the next screen
     */

    public void countSetAndOpenResult(){
        // Copies "silicon" into "going", raises "virtues" (reset each creation) and "ottawa" (not
        // reset in this class), then opens the sequence screen.
        editor = prefs.edit();
        editor.putString("going", prefs.getString("silicon", empty));
        editor.putLong("virtues", prefs.getLong("virtues", 0) + 1);
        editor.putLong("ottawa", prefs.getLong("ottawa", 0) + 1);
        editor.apply();
        prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
        Intent intent = new Intent(this, sequence.class);
        startActivity(intent);
    }

    public void countSaveAndOpenResult(){
        editor = prefs.edit();
        // Stores in "going" a text built from two stored prefixes, the saved wallpaper name and
        // its suffixes, so it depends on wallpaperName set by the save that just ran.
        editor.putString("going", prefs.getString("pensacola", empty) + prefs.getString("yugoslavia", empty)+sacredText+wallpaperName+yuktaText+pastureText);
        editor.putLong("year", prefs.getLong("year", 0) + 1);
        editor.putLong("accountant", prefs.getLong("accountant",0)+1);
        editor.apply();
        prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);
        Intent intent = new Intent(this, sequence.class);
        startActivity(intent);
    }

    /**
     * Button handling
     */

    @Override
    public void onClick(View v) {
        // Each button acts on the gallery's currently selected position.
        switch(v.getId()) {
            case R.id.useless:
                setWallpaperFromPosition(gallery.getSelectedItemPosition());
                break;
            case R.id.greed:
                // Up to API 28, writing to shared storage needs the storage permission, asked for
                // at run time from API 23. pendingAction remembers which button to resume after the dialog.
                if (Build.VERSION.SDK_INT <= 28) {
                    // Up to API 28: needs the storage permission, then copies into Downloads

                    if (hasStoragePermission()) {
                        // Saves first, then counts and opens the result screen.
                        copyWallpaperToDownloads(gallery.getSelectedItemPosition());
                        countSaveAndOpenResult();
                    } else {
                        pendingAction = 1;
                        requestStoragePermission();
                    }
                } else {
                    // API 29 and later: writes through MediaStore
                    saveToDownloads(gallery.getSelectedItemPosition());
                    countSaveAndOpenResult();
                }
                break;
            case R.id.splits:
                // Below API 23 the permission is granted at install, so only API 23 to 28 asks at
                // run time before sharing.
                if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 28) {
                    // API 23-28: needs the storage permission before sharing

                    if (hasStoragePermission()) {
                        shareWallpaper(gallery.getSelectedItemPosition());
                    } else {
                        pendingAction=2;
                        requestStoragePermission();
                    }

                } else {
                    // Other versions: shares directly
                    shareWallpaper(gallery.getSelectedItemPosition());
                }
                break;
        }
    }
    /**
     * Decodes the selected image and writes it as JPEG at quality 100 into Downloads under the
     * caucus folder through a MediaStore insert; RELATIVE_PATH needs API 29, which onClick
     * ensures, and a null URI means nothing is written.
     */
    private void saveToDownloads(int position) {
        int resourceId = wallResIds.get(position);
        Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resourceId));
        // The name is taken by position from R.array.matters, so it matches the decoded image only
        // when every earlier entry resolved in loadResourceIds.
        wallpaperName = getResources().getStringArray(R.array.matters)[position];

        // Save into Downloads through MediaStore
        String relativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + getString(R.string.caucus);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(android.provider.MediaStore.MediaColumns.TITLE, wallpaperName + yuktaText + pastureText);
        values.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, wallpaperName + yuktaText + pastureText);
        values.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

        Uri uri = getContentResolver().insert(android.provider.MediaStore.Files.getContentUri("external_primary"), values);

        if (uri != null) {
            try {
                java.io.OutputStream fos = getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
                Log.i("exception", e.getMessage());
            } catch (java.io.IOException e) {
                e.printStackTrace();
                Log.i("exception", e.getMessage());
            }
        }
    }

    /**
     * Writes the selected image as PNG into a subfolder of the cache directory, turns that file
     * into a content URI and offers it through a share chooser with read access granted.
     */
    private void shareWallpaper(int position) {
        int resourceId = wallResIds.get(position);

        Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(resourceId));
        FileOutputStream out = null;
        File newfile;

        try {
            File cacheFolder = new File(getCacheDir(), cacheDir);
            cacheFolder.mkdirs();
            // The folder and file name are joined as one string. The file written here matches the
            // URI built below only when pathSeparator holds "/".
            newfile = new File(cacheFolder + pathSeparator+fullerText+yuktaText+capsuleText);
            out = new FileOutputStream(newfile);
            // PNG is lossless and ignores the quality argument, so maxRandom has no effect on the
            // output here.
            bitmap.compress(Bitmap.CompressFormat.PNG, maxRandom, out);
            out.close();


        } catch (IOException e) {
            e.printStackTrace();
        }

        File imagePath = new File(getCacheDir(), cacheDir);


        // The authority must match a provider declared for this app whose paths include this cache
        // folder, otherwise getUriForFile throws IllegalArgumentException.
        Uri newUri = FileProvider.getUriForFile(this,
                "com.mivito.wallpaperhd",
                new File(imagePath, fullerText+yuktaText+capsuleText));
        if (newUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The MIME type is asked from the provider, which derives it from the file's
            // extension.
            shareIntent.setDataAndType(newUri, getContentResolver().getType(newUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, newUri);
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        }
    }

    /**
     * Loading and interacting with wallpaper view
     */
    @Override
    protected void onDestroy() {
        // destroyAd runs before the activity is torn down. An unfinished load is cancelled, so it never
        // touches the destroyed views.
        AdManager.destroyAd(this);
        super.onDestroy();

        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED){
            loadTask.cancel(true);
            loadTask=null;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // A newer selection stops the running decode through cancelLoad, which also interrupts
        // BitmapFactory, so only the latest position reaches the preview.
        if(loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelLoad();
        }

        if(!locked) {
            // Since setUpViews turned off callbacks during fling, this runs once a fling settles
            // rather than for every item passed.
            loadTask = (WallpaperLoadTask) new WallpaperLoadTask(this).execute(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onResume() {
        // The first resume, right after onCreate, does nothing; from the second on, an ad for
        // secondPlacement may be reloaded under the same gates as applyConfig.
        super.onResume();
        boolean realWork=false;
        prefs = getSharedPreferences("ching", Activity.MODE_PRIVATE);
        resumeCount = resumeCount + 1;
        prefs.getString("cavaliers", empty).equals(sovereignText);

        if (resumeCount > 1) {
            if (resumeCount == 2) {
                prefs.getString("cavaliers", empty).equals(waitMarker);
                realWork = true;
            }
            if (resumeCount>2)
                realWork = true;

            if (realWork) {

                if(config.hiking22==null)
                    config.hiking22=empty;
                live live = new live(config.hiking22);
                // Same daily, "dubbed" and "parag" checks as the other secondPlacement calls.
                if ((((AdManager.getDailyShows(this,secondPlacement)) < live.loch) && AdManager.getDailyClicks(this,secondPlacement) < live.chipset) && prefs.getLong("dubbed", 0) < 1 && prefs.getBoolean("parag", false)) {
                    // When isAdReady is true, the calls run only if placement differs from secondPlacement, and
                    // destroyAd is called first.
                    if(AdManager.isAdReady(this))
                    {
                        // Skips the reload when the ad on hand was loaded for secondPlacement
                        // already.
                        if(!AdManager.placement.equals(secondPlacement)) {
                            AdManager.destroyAd(this);
                            AdManager.setNetwork(live.challenges);
                            AdManager.loadAdWithPlacement(live.weld, this, secondPlacement);
                        }
                    }
                    else {
                        AdManager.setNetwork(live.challenges);
                        AdManager.loadAdWithPlacement(live.weld, this, secondPlacement);
                    }

                }

            }
            if (!realWork)
                finish();
        }

    }

    /**
     *Android life cycle methods
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, the write permission listed first, is checked; pendingAction
        // picks which button's work resumes, and a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingAction == 1) {
                copyWallpaperToDownloads(gallery.getSelectedItemPosition());
                countSaveAndOpenResult();
            }
            if (pendingAction == 2) {
                shareWallpaper(gallery.getSelectedItemPosition());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to AdManager; this screen starts nothing that returns a
        // result of its own.
        AdManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a path in the public Downloads folder from the stored prefix, sacredText, the array
     * name and two suffixes, then copies the raw resource bytes there unchanged.
     */
    private void copyWallpaperToDownloads(int position) {
        int resourceId = wallResIds.get(position);
        Bitmap image = BitmapFactory.decodeStream(getResources().openRawResource(resourceId));

        wallpaperName = getResources().getStringArray(R.array.matters)[position];
        String destinationFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                +pathSeparator
  +               prefs.getString("yugoslavia", empty) + sacredText + wallpaperName+yuktaText+pastureText;

        File destFile = new File(destinationFileName);

        // The resource is found again by name; getIdentifier returns 0 for an unknown name and
        // openRawResource then throws Resources.NotFoundException.
        InputStream is = getResources().openRawResource(getResources().getIdentifier(wallpaperName,
                resType, getPackageName()));
        try {
            copyToFile(is, destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the parent folders and the file, then copies the stream in 1 KB chunks and closes
     * both streams after the last chunk.
     */
    public void copyToFile(InputStream inputStream, File destination) throws IOException {

        destination.getParentFile().mkdirs();
        destination.createNewFile();

        // A file of the same name that already exists is overwritten.
        FileOutputStream outputStream = new FileOutputStream(destination);
        byte[] buff = new byte[1024];
        int read = 0;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((read = inputStream.read(buff)) > 0) {
            outputStream.write(buff, 0, read);
        }
        inputStream.close();
        outputStream.close();
    }

    private void insertMediaRecord(File file) {
        ContentValues values = new ContentValues();
        values.put(sacredText+hancockText, file.getAbsolutePath());
        values.put(mariaText, fullerText +"/*");
        values.put(valvesText, System.currentTimeMillis());
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it, and false, with a log
     * line, when creation fails.
     */
    public static boolean ensureDirectory(String path) {
        boolean creationSuccessful = true;
        {
            File   directory = new File(path);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Log.e ("sheehan :: ","behavioral");
                    creationSuccessful = false;
                }
            }
        }
        return creationSuccessful;

    }

    /**
     * True only for ConnectionResult.SUCCESS; every other code, such as an update being required,
     * gives false.
     */
    public boolean isPlayServicesAvailable(Context context) {
        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int result = gaa.isGooglePlayServicesAvailable(context);

        if (result == ConnectionResult.SUCCESS) {

            return true;
        } else {
            return false;

        }
    }



    // Decodes the bundled raw resource and stores its key/value pairs in the preferences
    private String loadEncodedPrefs()
    {
        // Reads the whole raw file, decodes it with decodeHex and a key built by encodeHex, then
        // puts one preference per line; an IOException is logged and leaves prefs as they were.
        BufferedReader reader = null;
        String json=empty;
        try {

            InputStream is = getResources().openRawResource(R.raw.french);
            reader = new BufferedReader(
                    new InputStreamReader(is));
            // The buffer is sized from available() and filled by a single read.
            char[] buff=new char[is.available()];
            reader.read(buff);
            reader.close();
            String temp=new String(buff);
            // The key is the hex text encodeHex produces from the two literal strings, so
            // decodeHex XORs each byte of the file with a character of that text.
            json=decodeHex(temp,encodeHex("com.mivito.wallpaperhdgoogle","dhrepapllaw.repapllawtorraprepapllaw.moc"));
            editor = prefs.edit();
            // Each line is split on double quotes; a line like "k" : "v" gives pieces "", k, " :
            // ", v, so index 1 is the key and 3 the value, and lines with fewer than four pieces
            // are skipped.
            String x[]=json.split("\n");
            for(int i=0;i<x.length;i++)
            {
                String y[]=x[i].split("\"");
                if(y.length>3)
                {
                    String editKey=y[1];
                    String editValue=y[3];
                    editor.putString(editKey,editValue);
                }
            }

            editor.apply();
            prefs = getSharedPreferences("ching", Context.MODE_PRIVATE);

        } catch (IOException e) {
            //log the exception
            Log.e("ContentValues", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //log the exception
                    Log.e("ContentValues", e.getMessage());
                }
            }
        }
        // Always returns an empty string; onCreate ignores the result.
        return "";
    }

    /**
     * Builds the lists before the adapter, since getCount reads thumbIds, then wires the gallery,
     * the three buttons and the preview.
     */
    private void setUpViews()
    {
        viewCount = 0;
        setContentView(R.layout.ulagarasan);
        initResourceLists();

        setContentView(R.layout.ulagarasan);

        gallery = findViewById(R.id.dire);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setOnItemSelectedListener(this);
        // Keeps onItemSelected from firing for every item passed during a fling, which limits how
        // many decodes start.
        gallery.setCallbackDuringFling(false);

        findViewById(R.id.useless).setOnClickListener(this);
        findViewById(R.id.greed).setOnClickListener(this);
        findViewById(R.id.splits).setOnClickListener(this);

        preview=findViewById(R.id.discreet);
    }
    /**
     * Reads temp two hex digits at a time and XORs each byte with the key character at the same
     * index, doubling the key until it is at least half as long as temp; for example "41" with key
     * char 'a' (0x61) gives 0x20, a space, while an odd length or non-hex text makes substring or
     * parseInt throw.
     */
    private static String decodeHex(String temp, String key)
    {
        StringBuilder outStr=new StringBuilder();
        // output is the finished decoded string //
        while(key.length()<temp.length()/2)
            key=key+key;
        for(int i=0;i<temp.length();i+=2){
            int hexInt=Integer.parseInt(temp.substring(i,i+2),16);
            int xor=hexInt^key.charAt(i/2);
            String xorStr=Character.toString((char)xor);
            outStr.append(xorStr);
        }

        return outStr.toString();
    }
    /**
     * XORs each character of en with the key character at the same index and writes the result in
     * lowercase hex, padding values below 0x10 with a 0; for example 'a' XOR 'a' is 0 and gives
     * "00".
     */
    private static String encodeHex(String en,String key) {
        String res="";
        // output is the finished encoded string //
        while(key.length()<en.length())
            key=key+key;
        for(int i=0;i<en.length();i++){

            int str=Integer.valueOf(en.charAt(i));
            int n=Integer.valueOf(key.charAt(i));

            int value=str^n;
            String hex= Integer.toHexString(value);
            if(hex.length()<2)
                hex="0"+hex;
            // To append hex values in encode //
            if(i==0) {res=hex;}
            else{
                res=res+hex;}
        }
        return res;
    }

    /**
     * Serves thumbnails for positions 0 to thumbIds.size() - 1 and counts bound views to decide
     * when to try an interstitial.
     */
    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        reserved owner;
        ImageAdapter(reserved owner){
            this.owner=owner;
            inflater=owner.getLayoutInflater();
        }

        public int getCount() { return owner.thumbIds.size(); }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            viewCount++;
            // Parses the stored config again on every bind; while it is null the ad check is
            // skipped.
            config = new Gson().fromJson(prefs.getString("lightly", empty), downstream.class);
            if (config != null) {
                // condition only to show interstitials
                if (adCounter == 0) {
                    if (owner.viewCount - 5 > config.strips) {
                        owner.showInterstitialIfAllowed();
                        owner.viewCount = 0;
                        adCounter = adCounter + 1;
                    }
                } else {
                    if (owner.viewCount > config.innovation) {
                        owner.showInterstitialIfAllowed();
                        owner.viewCount = 0;
                        adCounter = adCounter + 1;
                    }
                }
            }




            // Reuses the recycled view when the gallery offers one and inflates a new one
            // otherwise.
            ImageView imageView = (ImageView) convertView;
            if(imageView==null) {
                imageView = (ImageView) inflater.inflate(R.layout.latif, parent, false);
            }
            int resId=owner.thumbIds.get(position);
            imageView.setImageResource(resId);
            Drawable drawable =imageView.getDrawable();
            if(drawable!=null) {
                drawable.setDither(true);
            } else {
                Log.e("sexually", String.format("wanted", resId, position));
            }
            return imageView;

        }

    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
