package com.torreto.lexue.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torreto.lexue.student.Service.PushService;
import com.torreto.lexue.student.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * An example that plays the push host's part and no more: brings up the replacement
 * backend, logs in the seeded student 张小明 through LoginActivity, and starts PushService as the push
 * SDK starts it, with a message body: a new homework for that student, or the body given with
 * -Dbody=... . The device's two parts are played by Robolectric's shadows: the app's task is the
 * running one, and the beep decodes. It prints the notifications posted and the activities
 * started, and saves PNGs of the home screen and of each started screen under target/screens/.
 * Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushExample {

    private static final String DEFAULT_BODY = "{\"custom\":\"{\\\"content\\\":\\\"测量单元限时练，请按时完成。\\\","
            + "\\\"id\\\":3,\\\"ownerId\\\":1,\\\"title\\\":\\\"新作业：测量单元限时练\\\",\\\"isDismiss\\\":false,"
            + "\\\"classId\\\":1,\\\"type\\\":200}\"}";

    @Test
    public void push() throws Exception {
        BackendServer.start();
        Activity main = AppDriver.login("13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.playPushDevice();

        String body = System.getProperty("body", DEFAULT_BODY);
        System.out.println("push body: " + body);
        Robolectric.buildService(PushService.class, new Intent(app, PushService.class).putExtra("body", body))
                .create().startCommand(0, 1);
        AppDriver.settle(1000);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.tickerText + " | " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " | opens " + describe(shadowOf(n.contentIntent).getSavedIntent()));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        StartApp.save(main, new File(dir, "push-0-" + main.getClass().getSimpleName() + ".png"));
        int i = 1;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; i++) {
            System.out.println("activity started: " + describe(started));
            Activity screen = AppDriver.open(started);
            AppDriver.settle(1000);
            StartApp.save(screen, new File(dir, "push-" + i + "-" + screen.getClass().getSimpleName() + ".png"));
        }
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) out.append(' ').append(key).append('=').append(extras.get(key));
        }
        return out.toString();
    }
}
