package net.garbetro.facequiz;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs FaceQuiz under Robolectric, with the Graph stand-in serving the data
 * folder in -Dgraph.data, and the device offline with -Doffline=true. It reads one tap a line from
 * standard input and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Device lDevice = new Device(new File(System.getProperty("graph.data", "stubs/graph/data")), Boolean.getBoolean("offline"));
        BufferedReader lInput = new BufferedReader(new InputStreamReader(System.in));

        System.out.print(lDevice.tap("start"));
        for (String lLine = lInput.readLine(); lLine != null; lLine = lInput.readLine()) {
            System.out.print("> " + lLine + "\n" + lDevice.tap(lLine.trim()));
        }
    }
}
