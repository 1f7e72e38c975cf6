package com.garnedor.intellinectsschool.stxaviers.testing;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each runs in a fresh app process against the seeded servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startHost() {
        Host.startProcess();
    }

    @After
    public void endHost() {
        Host.endProcess();
    }
}
