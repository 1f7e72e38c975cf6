/*
 * Checks the push sound through the sounds Host records: an empty data push in the background
 * plays the app's raw/notification sound exactly once, while the same push in the foreground plays
 * nothing.
 */
package com.garnedor.intellinectsschool.stxaviersfort.fcm;

import static org.junit.Assert.assertEquals;

import com.garnedor.intellinectsschool.stxaviers.testing.AppTestCase;
import com.garnedor.intellinectsschool.stxaviers.testing.Host;

import org.junit.Test;

import java.util.Collections;

public class NotificationSoundTest extends AppTestCase {

    @Test
    public void aPushInTheBackgroundPlaysTheSoundOnce() throws Exception {
        Host.push("{\"data\": {}}", false);
        assertEquals(Collections.singletonList("android.resource://" + Host.PACKAGE + "/raw/notification"), Host.sounds());
    }

    @Test
    public void aPushInTheForegroundPlaysNone() throws Exception {
        Host.push("{\"data\": {}}", true);
        assertEquals(0, Host.sounds().size());
    }
}
