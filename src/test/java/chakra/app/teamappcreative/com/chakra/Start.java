/*
 * Supplies the launch used by every MainActivity test, and a runnable start test. launch registers
 * the stub billing service and the sound info on the shared application before the activity is
 * built, because the activity binds and plays during setup. The start test then advances the clock
 * and renders the decor view into a PNG.
 */
package chakra.app.teamappcreative.com.chakra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric, its host here: does the phone's part (an installed store's billing
 * service, a media player that plays the app's sounds), opens MainActivity as the launcher does, lets the
 * ad's 5 seconds pass and leaves a picture of the screen in target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Robolectric hands the stub only to a bind whose intent equals this one, with the same action
     * and package.
     */
    static final Intent BILLING_BIND =
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

    /** Opens MainActivity from the launcher, as on a phone with the store installed. */
    static ActivityController<MainActivity> launch() {
        Application phone = RuntimeEnvironment.getApplication();
        // A new stub is registered on each launch, so the services of separate launches share no
        // state.
        shadowOf(phone).setComponentNameAndServiceForBindServiceForIntent(BILLING_BIND,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService(phone));
        // Every sound is described as lasting 1000 ms with no preparation delay; ShadowMediaPlayer
        // needs media info for a data source before it can play it.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launcher = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        // setup() takes the activity through create, start, resume and making it visible, so its
        // views are laid out when this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void start() throws IOException {
        MainActivity activity = launch().get();
        // Runs whatever was posted for the first five seconds, including the ad that is due at the
        // five-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View screen = activity.getWindow().getDecorView();
        // Relies on the layout done by setup() for a nonzero width and height; NATIVE graphics
        // mode makes draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started; its screen is in target/screen.png");
    }
}
