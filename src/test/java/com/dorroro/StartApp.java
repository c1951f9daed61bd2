/*
 * Starts the app at the Activity the manifest lists under the launcher category, then follows up
 * to three screens it opens by itself, saving a PNG of each under target/screens/. The loop builds
 * each Activity from the Intent the previous one started, draws its decor view into a bitmap
 * through save, and then polls that Activity's started intents for the next screen. The walk ends
 * after the third screen, or when a screen starts nothing within its polling budget.
 */
package com.dorroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the launcher Activity from the manifest, then each screen the
 * app's own flow opens, a screenshot of each under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) needs at least one launcher Activity in this package; if the query returns none,
        // the test fails here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Gives the launch Intent an explicit component, so the loop can read the class name from
        // getComponent() on every pass, the first included.
        Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // n numbers the screenshots, so files sort in the order the screens were opened, for
        // example 1-Welcome.png then 2-Login.png.
        for (int n = 1; intent != null && n <= 3; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Lambdas need effectively final locals, so the Activity gets a final alias and the
            // next Intent goes into a one-slot array.
            final Activity shown = activity;
            final Intent[] next = new Intent[1];
            // The condition always holds; the lambda's side effect stores any Intent already
            // started into next[0].
            waitFor(() -> (next[0] = shadowOf(shown).getNextStartedActivity()) != null || shown.isFinishing() || true);
            save(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            // Keeps polling up to 50 more times for a screen that starts its successor only after
            // a delay; null after that ends the walk.
            for (int i = 0; i < 50 && next[0] == null; i++) {
                waitFor(() -> true);
                next[0] = shadowOf(shown).getNextStartedActivity();
            }
            intent = next[0];
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of 0, so an unlaid-out view is drawn into
        // a 1×1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
