package com.tortafen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The README's start: starts the app servers' stand-in, points the app at the map data folder, builds the launcher activity of the manifest as Android would, lets its handlers run, prints what it shows and saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        com.tortafen.standin.AppServerStandIn server = com.tortafen.standin.AppServerStandIn.start();
        System.out.println("app servers' stand-in: " + server.getUrl());
        if (System.getProperty("naviking.data") == null) {
            // the app's setting for the folder that holds NaviKingMap/: a fresh copy of the stand-in map data
            com.tortafen.receiver.TestDevice.freshMapData();
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher from the manifest rather than naming a class, so the printout
        // follows whichever activity the manifest marks.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = launch.getComponent().getClassName();
        System.out.println("launcher: " + name);
        Class<? extends Activity> cls;
        try {
            // Only a missing class is caught; a launcher class that is not an Activity makes
            // asSubclass throw ClassCastException.
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("stopped: " + name + " is not in the build yet (see README, left out of the build)");
            return;
        }
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Each call advances the paused main looper one second and runs what falls due, ten
        // seconds in all.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(root, "");
        // Math.max keeps both sizes at least 1, since createBitmap rejects zero, e.g. a root of 0
        // × 0 gives a 1 × 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist under the working directory, or opening the stream
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view, String indent) {
        // A hidden view ends the walk for its whole subtree, since isShown is false when the view
        // or any ancestor is not visible.
        if (!view.isShown()) return;
        // Views with no id (getId of 0 or less) get an empty name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (!id.isEmpty() && view.getContext().getResources() != null && id.matches("[a-z].*")) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level indents two more spaces.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent + "  ");
        }
    }
}
