package cn.brasazo.customer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * Base of the Robolectric tests: one server stand-in for the JVM's sandbox, started before any app
 * class reads HttpUrlUtils.HOST, and a wait that runs the main looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    protected static final PortalServer server;

    static {
        try {
            server = PortalServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("portal.host", server.host());
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads); fails after 10 s. */
    protected static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in 10 s");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
