/*
 * Gives each test a fresh CRNHost that prints to an in-memory buffer, and play forwards command
 * lines to CRNScript. Static settings that tests change (environment, MCD package and xlg logging)
 * are reset after every test, so the next test starts from defaults.
 */
package ctrip.android.reactnative;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.env.Package;
import ctrip.example.CRNHost;
import ctrip.example.CRNScript;
import ctrip.foundation.util.LogUtil;

/** A host whose printout the tests read, played the start's commands; settings put back after each test. */
public abstract class HostTestBase {
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
    protected CRNHost host;

    @Before
    public void setUp() {
        // Log records are held statically and would otherwise carry over between tests.
        LogUtil.clearRecords();
        host = new CRNHost(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        Env.setEnv(null);
        Package.setMCDPackage(false);
        LogUtil.setXlgEnabled(false);
    }

    protected void play(String... lines) throws Exception {
        CRNScript.play(host, Arrays.asList(lines));
    }
}
