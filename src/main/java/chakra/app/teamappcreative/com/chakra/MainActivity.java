/*
 * Plays a looping sound for each chakra toggle, tints that toggle and the shared background, posts
 * a notification with the chakra's name and shows a random info message in a dialog that closes
 * itself after five seconds. onCreate wires everything together: it schedules an interstitial ad
 * five seconds after creation unless a stored preference says ads were removed, binds the in-app
 * billing service and fills the message arrays from string resources. Pressing back while ads are
 * still on opens a purchase dialog. The purchase result returns through onActivityResult under
 * request code 1001, which stores the preference that onCreate reads. The toggle handlers,
 * cancelNotification and onDestroy share the MediaPlayer fields and notification id 0.
 */
package chakra.app.teamappcreative.com.chakra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every toggle handler writes its own MediaPlayer field, but all of them share bgLayout, the
 * single notification slot and the alert field. Turning one chakra off therefore resets the
 * background and removes the notification even while another chakra is still on.
 */
public class MainActivity extends AppCompatActivity  {





    // The toggle buttons
    protected ToggleButton mRootChakraBtn, mSacralChakraBtn, mSolarPlexusChakraBtn, mHeartChakraBtn, mThroatChakraBtn, mThirdEyeChakraBtn, mCrownChakraBtn;
    /**
     * Whichever toggle changed last decides this colour: checking a toggle sets its colour and
     * unchecking any toggle sets it to black.
     */
    protected LinearLayout bgLayout;
    /**
     * onCreate multiplies this by 1000 for Handler.postDelayed, so 5 gives a delay of 5000 ms
     * after creation.
     */
    private int showAdAfter = 5; // In seconds
    // check to see if user purchased ads
    private boolean hasUserRemovedAds;
    // sounds
    private MediaPlayer root,sacral,solar,heart,throat,thirdeye,crown;
    //  Chakra Info arrays
    private String [] rootMessages, sacralMessages, solarPlexusMessages, heartMessages, throatMessages,thirdEyeMessages,crownMessages;
    // Interstial ad
    private InterstitialAd mInterstitialAd;
    /**
     * Stays null until showNotification runs for the first time, and cancelNotification treats
     * null as "nothing has been posted yet".
     */
    private NotificationManager notificationManager;
    /**
     * Holds the most recent chakra info dialog, and the auto-dismiss runnable reads this field
     * when it fires. RemoveAdsAlert uses its own local variable, so its dialog is never stored
     * here.
     */
    private AlertDialog alert = null;
    // In App Billing Service
    IInAppBillingService mService;
    /**
     * Created in onCreate and used both to bind and, in onDestroy, to unbind the billing service,
     * so the same instance must be kept.
     */
    ServiceConnection connection;
    // In App Product Id
    String inappid = "removeadschakra";


    /**
     * Only starts the load. The ad is shown later, from the onAdLoaded listener that
     * showInterstatialAd installs.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called right after requestNewInterstitial in the delayed runnable, so showing the ad depends
     * on the load callback and not on this call.
     */
    private void showInterstatialAd(){
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // An InterstitialAd keeps one listener, so this call determines which callbacks are active
        // from now on.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                    // onAdLoaded can arrive after the activity has moved on, and isLoaded confirms
                    // an ad is ready before show is called.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
            }
        });
    }

    /**
     * Always posts under id 0, so checking a second chakra replaces the first chakra's
     * notification instead of adding another.
     */
    private void showNotification(String title) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.Chakra))
                        .setContentText(title);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, getClass());
        // Combined with FLAG_ACTIVITY_CLEAR_TOP, tapping the notification returns to the existing
        // MainActivity instance instead of stacking a new one on top of it.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
        // activity each time a notification is posted.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        // Caching the manager in a field is what lets cancelNotification tell whether any
        // notification was ever posted.
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Every toggle's unchecked branch, the exit button and onDestroy call this. Because it always
     * cancels id 0, it removes whatever chakra name is currently shown.
     */
    private void cancelNotification(){
        // no notification has been shown yet
        if (notificationManager == null) {
            return;
        }
        // Removes the single notification slot used by showNotification.
        notificationManager.cancel(0);
    }

    /**
     * Builds and shows a dialog for one chakra message and schedules it to close on its own after
     * five seconds. The dialog closes earlier if the user taps Close or touches outside it.
     */
    private void showChakraDialogInfo(String title, String message){
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);

        dialog.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int whichButton){
                // Closing through the button also fires the dismiss listener installed below,
                // which cancels the pending auto-dismiss.
                dialog.dismiss();
            }
        });

        alert = dialog.create();
        // Lets a touch outside the dialog close it, which likewise triggers the dismiss listener.
        alert.setCanceledOnTouchOutside(true);
        alert.show();

        // dismiss the dialog automatically after 5 seconds
        try{
            // Created on the calling thread, the UI thread here, so the runnable that dismisses
            // the dialog runs on the UI thread.
            final Handler dialogHandler = new Handler();

            final Runnable runnable = new Runnable(){
                public void run(){
                    // Checks isShowing because the user may already have closed the dialog before
                    // the delay expires.
                    if (alert.isShowing())
                        alert.dismiss();
                }
            };

            // When the dialog closes early, this removes the pending runnable so it is not left
            // queued for the full delay.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogHandler.removeCallbacks(runnable);

                }
            });

            // The delay is 5000 ms. For example, a dialog opened at t=0 and left alone is
            // dismissed at t=5 s.
            dialogHandler.postDelayed(runnable, 5000);
        }catch (Exception e) {

            e.printStackTrace();
        }


    }



        /**
         * Runs once per activity instance, and every field that the listeners and other methods
         * depend on is assigned here before any toggle can fire.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            //Interstatial ad
            mInterstitialAd = new InterstitialAd(this);
            // The interstitial needs its ad unit id before loadAd runs in requestNewInterstitial.
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            //retrieve preferences
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // The key "userRemovedAds" is written only by onActivityResult, and this is the only
            // place the field is set. A purchase therefore changes ad behaviour starting from the
            // next onCreate.
            hasUserRemovedAds = prefs.getBoolean("userRemovedAds", false);

            final Handler handler = new Handler();
            // The check runs when the timer fires, five seconds after onCreate, using the value
            // read above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //show ads only if the user has not pressed "remove Ads" button
                    if (!hasUserRemovedAds) {
                        // The load must start before the listener that shows the ad is attached,
                        // and both run together in this runnable.
                        requestNewInterstitial();
                        showInterstatialAd();
                    }
                }
            }, showAdAfter * 1000);


            // Declare chakra buttons
            mRootChakraBtn = findViewById(R.id.rootChakra);
            mSacralChakraBtn = findViewById(R.id.sacralChakra);
            mSolarPlexusChakraBtn = findViewById(R.id.solarPlexusChakra);
            mHeartChakraBtn = findViewById(R.id.heartChakra);
            mThroatChakraBtn = findViewById(R.id.throatChakra);
            mThirdEyeChakraBtn = findViewById(R.id.thirdEyeChakra);
            mCrownChakraBtn = findViewById(R.id.crownChakra);
            // Every toggle handler recolours this layout, so it has to be found before any
            // listener is attached.
            bgLayout = findViewById(R.id.bgLayout);

            // Chakra Info arrays
            rootMessages = new String[]{
                    getString(R.string.r1), getString(R.string.r2), getString(R.string.r3), getString(R.string.r4),
                    getString(R.string.r5), getString(R.string.r6), getString(R.string.r7), getString(R.string.r8),
                    getString(R.string.r9), getString(R.string.r10), getString(R.string.r11), getString(R.string.r12),
                    getString(R.string.r13),
                                   };

            // As with rootMessages, each handler picks an entry with nextInt(length). The arrays
            // hold 13, 14, 18, 19, 11, 12 and 12 strings, so for sacral nextInt(14) yields an
            // index from 0 to 13.
            sacralMessages = new String[]{
                    getString(R.string.sa1), getString(R.string.sa2), getString(R.string.sa3), getString(R.string.sa4),
                    getString(R.string.sa5), getString(R.string.sa6), getString(R.string.sa7), getString(R.string.sa8),
                    getString(R.string.sa9), getString(R.string.sa10), getString(R.string.sa11), getString(R.string.sa12),
                    getString(R.string.sa13), getString(R.string.sa14),
            };

            solarPlexusMessages = new String[]{
                    getString(R.string.so1), getString(R.string.so2), getString(R.string.so3), getString(R.string.so4),
                    getString(R.string.so5), getString(R.string.so6), getString(R.string.so7), getString(R.string.so8),
                    getString(R.string.so9), getString(R.string.so10), getString(R.string.so11), getString(R.string.so12),
                    getString(R.string.so13), getString(R.string.so14), getString(R.string.so15), getString(R.string.so16),
                    getString(R.string.so17), getString(R.string.so18)
            };

            heartMessages = new String[]{
                    getString(R.string.h1), getString(R.string.h2), getString(R.string.h3), getString(R.string.h4),
                    getString(R.string.h5), getString(R.string.h6), getString(R.string.h7), getString(R.string.h8),
                    getString(R.string.h9), getString(R.string.h10), getString(R.string.h11), getString(R.string.h12),
                    getString(R.string.h13), getString(R.string.h14), getString(R.string.h15), getString(R.string.h16),
                    getString(R.string.h17), getString(R.string.h18), getString(R.string.h19),
            };

            throatMessages = new String[]{
                    getString(R.string.th1), getString(R.string.th2), getString(R.string.th3), getString(R.string.th4),
                    getString(R.string.th5), getString(R.string.th6), getString(R.string.th7), getString(R.string.th8),
                    getString(R.string.th9), getString(R.string.th10), getString(R.string.th11),
            };

            thirdEyeMessages = new String[]{
                    getString(R.string.thr1), getString(R.string.thr2), getString(R.string.thr3), getString(R.string.thr4),
                    getString(R.string.thr5), getString(R.string.thr6), getString(R.string.thr7), getString(R.string.thr8),
                    getString(R.string.thr9), getString(R.string.thr10), getString(R.string.thr11), getString(R.string.thr12),

            };

            crownMessages = new String[]{
                    getString(R.string.c1), getString(R.string.c2), getString(R.string.c3), getString(R.string.c4),
                    getString(R.string.c5), getString(R.string.c6), getString(R.string.c7), getString(R.string.c8),
                    getString(R.string.c9), getString(R.string.c10), getString(R.string.c11), getString(R.string.c12),

            };



            // In App purchase service on Create
            connection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes onDestroy skip unbinding and makes the purchase
                    // code fail on a null service instead of calling a dead binder.
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Converts the raw binder into the AIDL interface that the purchase dialog
                    // uses for getSkuDetails and getBuyIntent.
                    mService = IInAppBillingService.Stub.asInterface(service);
                }
            };
            // This is the billing service's action string. Setting the package below makes the
            // intent explicit, which bindService requires for service intents on Android 5.0 and
            // later.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // Binding is asynchronous, so mService stays null until onServiceConnected runs, and a
            // purchase attempt made before then fails inside RemoveAdsAlert's try block.
            bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);



            //Listen for the chakra button clicks

            mRootChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking turns the chakra on in this order: notification, colour, sound,
                    // then the info dialog.
                    if(isChecked){
                        showNotification(getString(R.string.RootChakra));
                        mRootChakraBtn.setBackgroundColor(Color.RED);
                        bgLayout.setBackgroundColor(Color.RED);
                        // A new MediaPlayer is created on every check because the unchecked branch
                        // releases the previous one, and a released player cannot be started
                        // again.
                        root = MediaPlayer.create(MainActivity.this,R.raw.rootchakra);
                        root.setLooping(true);//To play the loop
                        // A freshly created player is not yet playing, so start always runs here.
                        if(!root.isPlaying()){
                            root.start();
                        }

                        // display the chakra info
                        int rnd = new Random().nextInt(rootMessages.length);
                        // rootMessages has 13 entries, so rnd ranges from 0 to 12. For example,
                        // rnd = 4 shows the string from R.string.r5.
                        String message = rootMessages[rnd];
                        String title = getString(R.string.RootChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        // Unchecking assumes this same toggle was checked earlier, since root is
                        // only assigned in the checked branch.
                        cancelNotification();
                        root.stop();
                        // Release frees the decoder and audio resources, and this player is never
                        // reused afterwards.
                        root.release();
                        // setBackgroundColor replaced the button's drawable, so the default
                        // drawable is restored to undo the tint.
                        mRootChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }

                }
            });

            // Follows the same steps as the root handler but uses its own player field, colour,
            // sound and message array.
            mSacralChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showNotification(getString(R.string.SacralChakra));
                        mSacralChakraBtn.setBackgroundColor(Color.parseColor("#FF6600"));
                        bgLayout.setBackgroundColor(Color.parseColor("#FF6600"));
                        sacral = MediaPlayer.create(MainActivity.this,R.raw.sacralchakra);
                        sacral.setLooping(true);//To play the loop
                        if(!sacral.isPlaying()){
                            sacral.start();
                        }
                        // display the chakra info
                        int rnd = new Random().nextInt(sacralMessages.length);
                        String message = sacralMessages[rnd];
                        String title = getString(R.string.SacralChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        cancelNotification();
                        sacral.stop();
                        sacral.release();
                        mSacralChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }
                }
            });

            // Follows the same steps as the root handler. solarPlexusMessages has 18 entries, so
            // the random index ranges from 0 to 17.
            mSolarPlexusChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showNotification(getString(R.string.SolarPlexusChakra));
                        mSolarPlexusChakraBtn.setBackgroundColor(Color.parseColor("#FFFF99"));
                        bgLayout.setBackgroundColor(Color.parseColor("#FFFF99"));
                        solar = MediaPlayer.create(MainActivity.this,R.raw.solarchakra);
                        solar.setLooping(true);//To play the loop
                        if(!solar.isPlaying()){
                            solar.start();
                        }
                        // display the chakra info
                        int rnd = new Random().nextInt(solarPlexusMessages.length);
                        String message = solarPlexusMessages[rnd];
                        String title = getString(R.string.SolarPlexusChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        cancelNotification();
                        solar.stop();
                        solar.release();
                        mSolarPlexusChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }
                }
            });

            // Follows the same steps as the root handler. heartMessages has 19 entries, so the
            // random index ranges from 0 to 18.
            mHeartChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showNotification(getString(R.string.HeartChakra));
                        mHeartChakraBtn.setBackgroundColor(Color.GREEN);
                        bgLayout.setBackgroundColor(Color.GREEN);
                        heart = MediaPlayer.create(MainActivity.this,R.raw.heartchakra);
                        heart.setLooping(true);//To play the loop
                        if(!heart.isPlaying()){
                            heart.start();
                        }
                        // display the chakra info
                        int rnd = new Random().nextInt(heartMessages.length);
                        String message = heartMessages[rnd];
                        String title = getString(R.string.HeartChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        cancelNotification();
                        heart.stop();
                        heart.release();
                        mHeartChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }
                }
            });

            // Follows the same steps as the root handler. throatMessages has 11 entries, so the
            // random index ranges from 0 to 10.
            mThroatChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showNotification(getString(R.string.ThroatChakra));
                        mThroatChakraBtn.setBackgroundColor(Color.BLUE);
                        bgLayout.setBackgroundColor(Color.BLUE);
                        throat = MediaPlayer.create(MainActivity.this,R.raw.throatchakra);
                        throat.setLooping(true);//To play the loop
                        if(!throat.isPlaying()){
                            throat.start();
                        }
                        // display the chakra info
                        int rnd = new Random().nextInt(throatMessages.length);
                        String message = throatMessages[rnd];
                        String title = getString(R.string.ThroatChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        cancelNotification();
                        throat.stop();
                        throat.release();
                        mThroatChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }
                }
            });

            // Follows the same steps as the root handler. thirdEyeMessages has 12 entries, so the
            // random index ranges from 0 to 11.
            mThirdEyeChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showNotification(getString(R.string.ThirdEyeChakra));
                        mThirdEyeChakraBtn.setBackgroundColor(Color.parseColor("#800080"));
                        bgLayout.setBackgroundColor(Color.parseColor("#800080"));
                        thirdeye = MediaPlayer.create(MainActivity.this,R.raw.thirdeyechakra);
                        thirdeye.setLooping(true);//To play the loop
                        if(!thirdeye.isPlaying()){
                            thirdeye.start();
                        }
                        // display the chakra info
                        int rnd = new Random().nextInt(thirdEyeMessages.length);
                        String message = thirdEyeMessages[rnd];
                        String title = getString(R.string.ThirdEyeChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        cancelNotification();
                        thirdeye.stop();
                        thirdeye.release();
                        mThirdEyeChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }
                }
            });

            // Follows the same steps as the root handler. crownMessages has 12 entries, so the
            // random index ranges from 0 to 11.
            mCrownChakraBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showNotification(getString(R.string.CrownChakra));
                        mCrownChakraBtn.setBackgroundColor(Color.parseColor("#8A2BE2"));
                        bgLayout.setBackgroundColor(Color.parseColor("#8A2BE2"));
                        crown = MediaPlayer.create(MainActivity.this,R.raw.crownchakra);
                        crown.setLooping(true);//To play the loop
                        if(!crown.isPlaying()){
                            crown.start();
                        }

                        // display the chakra info
                        int rnd = new Random().nextInt(crownMessages.length);
                        String message = crownMessages[rnd];
                        String title = getString(R.string.CrownChakra);
                        showChakraDialogInfo(title,message);
                    }
                    else{
                        cancelNotification();
                        crown.stop();
                        crown.release();
                        mCrownChakraBtn.setBackgroundResource(android.R.drawable.btn_default);
                        bgLayout.setBackgroundColor(Color.BLACK);
                    }
                }
            });

        }




    /**
     * Frees what onCreate and the toggles acquired: the billing binding, the notification and the
     * sound players.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mService is non-null only between onServiceConnected and onServiceDisconnected, so
        // unbinding happens only while the connection is live.
        if (mService != null) {
            unbindService(connection);
        }
        cancelNotification();
        // Player fields stay null for chakras that were never checked, so the null check skips
        // players that were never created.
        for (MediaPlayer player : new MediaPlayer[]{root, sacral, solar, heart, throat, thirdeye, crown}) {
            if (player != null) {
                player.release();
            }
        }
    }


    /**
     * Offers the ad-removal purchase, a Close button and an Exit button. Only onBackPressed calls
     * this, and only while hasUserRemovedAds is false.
     */
    private void RemoveAdsAlert() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(getString(R.string.removeAdsMsg));

        dialog.setPositiveButton(getString(R.string.removeAdsMsg), new DialogInterface.OnClickListener() {

                                      public void onClick(DialogInterface dialog, int which) {

                                          // The billing API takes the product ids to look up as a
                                          // string list under "ITEM_ID_LIST", and here that list
                                          // holds only inappid.
                                          ArrayList<String> skuList = new ArrayList<String> ();
                                          skuList.add(inappid);
                                          Bundle querySkus = new Bundle();
                                          querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                                          try {
                                              // Uses version 3 of the billing API with the "inapp"
                                              // item type. If the service has not connected yet,
                                              // mService is null and the generic catch below
                                              // handles the failure.
                                              Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                                              int response = skuDetails.getInt("RESPONSE_CODE");
                                              // A RESPONSE_CODE of 0 means the lookup succeeded.
                                              // For any other code, nothing happens and the dialog
                                              // simply closes.
                                              if (response == 0) {
                                                  ArrayList<String> responseList
                                                          = skuDetails.getStringArrayList("DETAILS_LIST");

                                                  // Each entry in DETAILS_LIST is a JSON string
                                                  // describing one product, with at least "productId"
                                                  // and "price".
                                                  for (String thisResponse : responseList) {

                                                      JSONObject object = new JSONObject(thisResponse);
                                                      String sku = object.getString("productId");
                                                      String price = object.getString("price");

                                                      // Only the product that was asked for starts a
                                                      // purchase, so unexpected entries in the list are
                                                      // ignored.
                                                      if (sku.equals(inappid)) {
                                                          System.out.println("price " + price);
                                                          // Asks the service for the purchase flow of this
                                                          // sku, passing the fixed string as the developer
                                                          // payload, and takes the PendingIntent stored under
                                                          // "BUY_INTENT".
                                                          PendingIntent pendingIntent = mService.getBuyIntent(3, getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ").getParcelable("BUY_INTENT");
                                                          // result is delivered to onActivityResult with request code 1001
                                                          startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                                  1001, new Intent(), 0, 0, 0);

                                                      }

                                                  }

                                              }
                                          } catch (RemoteException e) {
                                              // All failures are only printed. The user gets no
                                              // message, and the dialog has already closed because
                                              // an AlertDialog button dismisses it.
                                              e.printStackTrace();
                                          }catch(JSONException jsone){
                                              jsone.printStackTrace();
                                          }catch (Exception ex){
                                              ex.printStackTrace();
                                          }

                                      }
                                  }

        );

        // Closes the dialog and leaves the activity running.
        dialog.setNeutralButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.dismiss();
                                      }
                                  }

        );
        dialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int which) {
                                          // System.exit ends the process without running
                                          // onDestroy, so the notification is cancelled here first
                                          // or it would stay in the status bar.
                                          cancelNotification();
                                          dialog.dismiss();
                                          System.exit(0);
                                     }
                                 }

        );
        // This local variable hides the alert field, so the info dialog's auto-dismiss logic never
        // sees this dialog.
        final AlertDialog alert = dialog.create();

        alert.show();


    }


    /**
     * Receives the outcome of the purchase flow started in RemoveAdsAlert. The request code 1001
     * ties the two together.
     */
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // The extra is read before resultCode is checked, and it is used only when the result
            // is RESULT_OK and the extra is present.
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            if (resultCode == Activity.RESULT_OK) {
                if (purchaseData != null) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        // The returned value is not used, but getString throws JSONException when
                        // "productId" is missing. In that case the failure toast is shown and the
                        // preference is not written.
                        jo.getString("productId");
                        Toast.makeText(this, "Ads Removed Succesfully!", Toast.LENGTH_LONG).show();
                        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // Sets the flag that onCreate reads. hasUserRemovedAds is not changed
                        // here, so the current instance keeps its earlier value until it is
                        // created again.
                        editor.putBoolean("userRemovedAds",true);
                        // commit writes to disk synchronously before returning, so the flag is
                        // stored even if the process ends soon after.
                        editor.commit();


                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), "Failed to parse purchase data.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the default back behaviour, so back never simply finishes the activity.
     */
    @Override
    public void onBackPressed() {

        // While ads are still on, back opens the purchase dialog. Once ads are removed, back ends
        // the process directly through System.exit.
        if(!hasUserRemovedAds){
            RemoveAdsAlert();
        }else{
            System.exit(0);
        }


    }



    }
