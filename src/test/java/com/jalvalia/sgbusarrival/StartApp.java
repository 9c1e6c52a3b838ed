/*
 * Resolves the launcher activity for this package through the package manager, builds it with
 * Robolectric and drives it to the visible state. It then lets the main looper run for four
 * seconds of the paused clock, so that posted work such as map-ready callbacks has run, before it
 * reads the screen. print walks the decor view depth first, adding two spaces of indent per level.
 * The bitmap is drawn from the same decor view after layout, so its size is the laid-out window's
 * size.
 */
package com.jalvalia.sgbusarrival;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does, under Robolectric: mvn -q test -Dtest=StartApp
 * It prints the screen's views and writes target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // get(0) throws IndexOutOfBoundsException if no activity in this package declares MAIN
        // with LAUNCHER; if several do, the first one returned is started.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = new Intent(launcher).setClassName(context, info.activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible in turn, so the decor view is
        // attached and measured before it is read below.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Runs main-looper tasks due within the next four seconds of the paused clock, including
        // delayed posts, advancing the clock as it goes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // createBitmap throws if either size is zero, which happens if the decor view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the stream fails if no target folder
        // exists there.
        File png = new File("target/start-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // getResourceEntryName throws Resources.NotFoundException for an id that names no
        // resource, such as one from View.generateViewId.
        String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Both INVISIBLE and GONE print as hidden.
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text + shown);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
