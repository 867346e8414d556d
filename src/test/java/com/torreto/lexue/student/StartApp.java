package com.torreto.lexue.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torreto.lexue.student.Activity.WelcomeActivity;
import com.torreto.lexue.student.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: brings up the replacement backend, launches the manifest's launcher activity under
 * Robolectric (the host here), lets each screen route on, and saves a PNG of every screen it
 * reaches under target/screens/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int i = 1; screen != null && i <= 10; i++) {
            AppDriver.settle(2500);
            save(screen, new File(dir, i + "-" + screen.getClass().getSimpleName() + ".png"));
            System.out.println("screen " + i + ": " + screen.getClass().getName());
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = next == null ? null : AppDriver.open(next);
        }
    }

    static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
