/*
 * Runs the app as far as Robolectric can: Host's setup, then the launcher activity named in the
 * manifest, which binds Host's service. Draws the window into a bitmap and writes it as a PNG.
 * Then prints both toggles' text, both sliders' progress and whether a service connection is
 * bound.
 */
package com.callanix.earbooster.superear;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (mvn -B test -Dtest=Launch): the host's part from Host, then the manifest's
 * launcher activity; saves the main screen to target/main-screen.png and prints its state.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends Host {
    @Test
    public void launch() throws Exception {
        Activity screen = openScreen();
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels rather than leave the bitmap empty.
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project folder under Maven.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen: service " + ((ToggleButton) screen.findViewById(R.id.toggleButton_service)).getText()
                + ", " + ((ToggleButton) screen.findViewById(R.id.toggleButton_amplify)).getText()
                + ", level " + ((SeekBar) screen.findViewById(R.id.seekBar_amplify)).getProgress()
                + ", volume " + ((SeekBar) screen.findViewById(R.id.seekBar_volume)).getProgress()
                + ", bound to AudioService: " + !shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
