/*
 * Drives the app from its login screen through an optional login and one optional main-screen
 * entry, printing each screen's texts and saving it as a PNG under target/. The system properties
 * login and open steer the run. Each step starts the activity named by the intent the previous
 * screen produced. show numbers the screenshots from the shot counter, so the files come out in
 * the order the screens were visited.
 */
package com.galnefen.kindergarten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galnefen.kindergarten.activity.LoginActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the replacement servers, then the app from its launcher activity.
 * -Dlogin=account:password logs in; -Dopen=NAME then taps that entry of the main screen.
 * Prints the texts of each screen and writes target/screen-N.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun extends AppTest {

    /**
     * Counts the screenshots of this run; show increments it before use, so the first file is
     * screen-1.png.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        Activity screen = start(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
        show(screen);
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            // The property is split at every colon and only the first two pieces are used, so
            // li:123456 gives account li and password 123456. A null intent means the login was
            // refused, and the run ends after showing the login screen again.
            Intent next = login(login.split(":")[0], login.split(":")[1]);
            if (next == null) {
                show(screen);
                return;
            }
            screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            waitFor(() -> true);
            show(screen);
            String open = System.getProperty("open", "");
            if (!open.isEmpty()) {
                android.widget.ListView list = screen.findViewById(R.id.main_list);
                tapItem(list, open);
                Intent opened = shadowOf(screen).getNextStartedActivity();
                screen = start(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened);
                Thread.sleep(1000);
                waitFor(() -> true);
                show(screen);
            }
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        System.out.print(texts(root));
        // A view that has not been laid out reports a width or height of zero, and
        // Bitmap.createBitmap rejects zero sizes, so each side is kept at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++shot) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(" + file + ")");
    }
}
