package com.elvalia.grabatron1;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: launches Grabatron under Robolectric and replays the steps of a file, one a line (see README), printing
 * after each step the screen on top, its controls and what the frame caught. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS)
public class Start
{
    @Test
    public void start() throws Exception
    {
        Device device = new Device(new File(System.getProperty("files", "target/files")));
        System.out.println("> start\n" + device.describe());

        String steps = System.getProperty("steps");
        for (String line : steps == null ? new String[0] : Files.readAllLines(Paths.get(steps)).toArray(new String[0]))
        {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            if (!device.step(line))
                System.out.println("unknown step");
            System.out.print(device.describe());
        }
    }
}
