package com.lorrono.tata;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: the host's set-up before the app runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void host() throws Exception {
        TestHost.installProviders();
        // requests that earlier tests left running would answer into this one
        com.lzy.okgo.OkGo.getInstance().cancelAll();
    }
}
