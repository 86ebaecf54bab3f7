/*
 * Checks MainActivity end to end under Robolectric, with each test launching it through
 * Start.launch, which supplies the stub store and the sound info. Time is driven by hand: idle
 * advances the main looper, so delayed work such as the ad or a message dialog closing itself runs
 * at a known moment, and click idles after each press. Dialogs are read back as the latest one
 * shown. Sounds are read through a ShadowMediaPlayer create listener that records players in
 * creation order. Exits are caught by a security manager that turns System.exit into an exception.
 */
package chakra.app.teamappcreative.com.chakra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ToggleButton;

import com.android.vending.billing.InAppBillingService;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The arrays are parallel and ordered from root to crown: entry i of each belongs to
     * BUTTONS[i], so a new chakra needs an entry in every one of them.
     */
    private static final int[] BUTTONS = {R.id.rootChakra, R.id.sacralChakra, R.id.solarPlexusChakra,
            R.id.heartChakra, R.id.throatChakra, R.id.thirdEyeChakra, R.id.crownChakra};
    private static final int[] NAMES = {R.string.RootChakra, R.string.SacralChakra, R.string.SolarPlexusChakra,
            R.string.HeartChakra, R.string.ThroatChakra, R.string.ThirdEyeChakra, R.string.CrownChakra};
    private static final int[] COLOURS = {Color.RED, 0xFFFF6600, 0xFFFFFF99, Color.GREEN, Color.BLUE, 0xFF800080,
            0xFF8A2BE2};
    private static final int[] SOUNDS = {R.raw.rootchakra, R.raw.sacralchakra, R.raw.solarchakra, R.raw.heartchakra,
            R.raw.throatchakra, R.raw.thirdeyechakra, R.raw.crownchakra};
    /**
     * A prefix and its count name the string resources a chakra's message may come from; for i = 1
     * that is "sa1" to "sa14", looked up by name.
     */
    private static final String[] MESSAGES = {"r", "sa", "so", "h", "th", "thr", "c"};
    private static final int[] MESSAGE_COUNTS = {13, 14, 18, 19, 11, 12, 12};

    /**
     * JUnit makes a new instance for each test, so both fields belong to the current test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then; idle(0)
     * runs only the tasks that are already due.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idling after the click lets the work the click posted run before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    /** Runs the step, which must end the app with System.exit(0), without ending the test. */
    private static void assertExits(Runnable step) {
        System.setSecurityManager(new SecurityManager() {
            // An empty check grants every other permission, which setSecurityManager(null) in the
            // finally block needs in order to remove this manager.
            @Override
            public void checkPermission(Permission permission) {
            }

            // The exception stops the exit, so the JVM and the test keep running, and its message
            // carries the status.
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            // fail throws an AssertionError, which the catch below does not take, so a step that
            // returns normally fails the test.
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // An exit with any other status, such as "exit 1", fails here.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Runs even after a failed assertion, so later tests never inherit the exit trap.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void startShowsTheSevenNamedChakrasOnBlackAndBindsTheStore() {
        MainActivity activity = Start.launch().get();

        assertEquals(Color.BLACK, ((ColorDrawable) activity.bgLayout.getBackground()).getColor());
        for (int i = 0; i < BUTTONS.length; i++) {
            ToggleButton button = activity.findViewById(BUTTONS[i]);
            assertEquals(app.getString(NAMES[i]), button.getText().toString());
            assertFalse(button.isChecked());
        }
        // Seven children means the layout is expected to hold the seven buttons and nothing else.
        assertEquals(7, activity.bgLayout.getChildCount());
        // One bound connection, and mService of the stub's class, show that the bind reached the
        // service registered by Start.launch.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(activity.mService instanceof InAppBillingService);
    }

    @Test
    public void eachChakraTurnsOnWithItsColourSoundNotificationAndMessageThenOff() {
        List<MediaPlayer> players = new ArrayList<>();
        MainActivity activity = Start.launch().get();
        // The listener is set after launch, so players.get(i) is the player created by the i-th
        // chakra's click; this needs exactly one player per click that turns a chakra on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        for (int i = 0; i < BUTTONS.length; i++) {
            ToggleButton button = activity.findViewById(BUTTONS[i]);
            String name = app.getString(NAMES[i]);
            button.performClick();

            assertEquals(COLOURS[i], ((ColorDrawable) button.getBackground()).getColor());
            assertEquals(COLOURS[i], ((ColorDrawable) activity.bgLayout.getBackground()).getColor());
            MediaPlayer sound = players.get(i);
            assertTrue(sound.isPlaying());
            assertTrue(sound.isLooping());
            assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + SOUNDS[i]),
                    shadowOf(sound).getDataSource());
            // Every chakra's notification is expected under id 0.
            Notification notification = shadowOf(notifications).getNotification(0);
            assertEquals(app.getString(R.string.Chakra), notification.extras.getCharSequence(Notification.EXTRA_TITLE));
            assertEquals(name, notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            AlertDialog dialog = latestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(name, shadowOf(dialog).getTitle().toString());
            List<String> messages = new ArrayList<>();
            // Message resources are numbered from 1; for root this is "r1" to "r13".
            for (int m = 1; m <= MESSAGE_COUNTS[i]; m++) {
                messages.add(app.getString(app.getResources().getIdentifier(MESSAGES[i] + m, "string",
                        app.getPackageName())));
            }
            // Any of the chakra's messages may be chosen, so only membership is checked.
            assertTrue(messages.contains(shadowOf(dialog).getMessage().toString()));
            assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
            // The dialog must close itself within 5000 ms of looper time.
            idle(5000);
            assertFalse(dialog.isShowing());

            // The second click must undo everything before the next chakra, so each pass starts
            // from the black, silent screen.
            button.performClick();
            assertEquals(0, shadowOf(notifications).size());
            assertFalse(sound.isPlaying());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
            assertFalse(button.getBackground() instanceof ColorDrawable);
            assertEquals(Color.BLACK, ((ColorDrawable) activity.bgLayout.getBackground()).getColor());
        }

        // After the loop, a fresh dialog must close when its positive button is pressed, without
        // waiting for the timer.
        activity.mRootChakraBtn.performClick();
        AlertDialog dialog = latestDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void adIsShownFiveSecondsAfterTheStart() {
        Start.launch();
        // Launching posts the ad's load; at 4900 ms nothing may be showing yet, and the 100 ms
        // below reach the 5-second mark.
        idle(4900);
        assertNull(latestDialog());

        idle(100);
        AlertDialog ad = latestDialog();
        assertTrue(ad.isShowing());
        // "Ad" is the placeholder message the InterstitialAd stub shows.
        assertEquals("Ad", shadowOf(ad).getMessage().toString());
    }

    @Test
    public void backOffersToRemoveAdsAndExitEndsTheApp() {
        MainActivity activity = Start.launch().get();
        activity.onBackPressed();
        AlertDialog offer = latestDialog();
        assertEquals(app.getString(R.string.removeAdsMsg), shadowOf(offer).getMessage().toString());
        assertEquals(app.getString(R.string.removeAdsMsg), offer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(app.getString(R.string.close), offer.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals(app.getString(R.string.exit), offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The neutral button only closes the offer, so the same activity can still be used below.
        click(offer, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(offer.isShowing());

        // A chakra is left on, so the test can check that exiting also cancels its notification.
        activity.mHeartChakraBtn.performClick();
        activity.onBackPressed();
        AlertDialog second = latestDialog();
        // The negative button must end the app with status 0.
        assertExits(() -> click(second, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void removeAdsStartsTheStorePurchaseScreen() {
        MainActivity activity = Start.launch().get();
        activity.onBackPressed();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        // The positive button is expected to start the stub's buy intent for result, with request
        // code 1001.
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(1001, purchase.requestCode);
        // Sending the PendingIntent starts the activity the stub built, which carries the stub's
        // action and the product id the app asked for.
        purchase.send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppBillingService.PURCHASE_ACTION, screen.getAction());
        assertEquals("removeadschakra", screen.getStringExtra("productId"));
    }

    @Test
    public void onlyAPaidParsedPurchaseRemovesTheAds() {
        MainActivity activity = Start.launch().get();
        // Lets the first activity's ad show, so it is already counted in shown below.
        idle(5000);
        Intent paid = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"removeadschakra\"}");
        // A cancelled result is ignored, even when its data is valid.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, paid);
        assertNull(ShadowToast.getLatestToast());
        Intent broken = new Intent().putExtra("INAPP_PURCHASE_DATA", "not json");
        // A result that is OK but unparseable gives the failure toast and stores no flag.
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, broken);
        assertEquals("Failed to parse purchase data.", ShadowToast.getTextOfLatestToast());
        // getPreferences is keyed by the activity's class, so the second MainActivity launched
        // below reads this same file.
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("userRemovedAds"));

        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        assertEquals("Ads Removed Succesfully!", ShadowToast.getTextOfLatestToast());

        // An unchanged dialog count after 10 seconds means the second launch showed no ad.
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity next = Start.launch().get();
        idle(10000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Once ads are removed, back goes straight to exit without the offer.
        assertExits(next::onBackPressed);
    }

    @Test
    public void destroyUnbindsTheStoreCancelsTheNotificationAndReleasesTheSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // Here the listener is set before launch; players.get(1) below is the crown's sound only
        // if launching creates no player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<MainActivity> controller = Start.launch();
        controller.get().mRootChakraBtn.performClick();
        controller.get().mRootChakraBtn.performClick();
        controller.get().mCrownChakraBtn.performClick();
        // Root was turned on and off again, so the crown's sound is the only one still playing
        // when destroy runs.
        controller.destroy();

        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

        // The connection bound at start must be the only one unbound.
        assertEquals(Arrays.asList(controller.get().connection), shadowOf(app).getUnboundServiceConnections());
        assertEquals(0, shadowOf(notifications).size());
    }
}
