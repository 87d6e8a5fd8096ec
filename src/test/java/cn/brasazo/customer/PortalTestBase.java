package cn.brasazo.customer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.brasazo.customer.dbutils.dao.CourseDao;
import cn.brasazo.customer.dbutils.dao.DownInfoDao;
import cn.brasazo.customer.dbutils.dao.ResourceDao;
import cn.brasazo.customer.dbutils.dao.SubjectDao;
import cn.brasazo.customer.download.FilePathUtils;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import portal.Api;
import portal.PortalServer;
import portal.Req;

/**
 * Base of the Robolectric tests: one server stand-in for the JVM's sandbox, started before any app
 * class reads HttpUrlUtils.HOST, a fresh phone's storage for each test, and a wait that runs the
 * main looper until a condition holds.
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

    /**
     * Each test is a new process on a phone with its own storage: a mounted external storage (the
     * test's own folder), and no DAO or folder singletons left from an earlier test.
     */
    @Before
    public void newPhone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> dao : new Class<?>[]{CourseDao.class, ResourceDao.class, SubjectDao.class, DownInfoDao.class}) {
            Field instance = dao.getDeclaredField("instace");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field paths = FilePathUtils.class.getDeclaredField("mInstance");
        paths.setAccessible(true);
        paths.set(null, null);
    }

    /** The screen the activity started next, checked to be of the class; permission requests, which name no component, are passed over. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null
                || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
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

    /** The server's next answer at the path is the one given (an error, say); the calls after it are served as before. */
    @SuppressWarnings("unchecked")
    protected static void answerNextWith(final String path, final JSONObject answer) throws Exception {
        Field routes = PortalServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        final Api served = ((Map<String, Api>) routes.get(server)).get(path);
        server.route(path, new Api() {
            @Override
            public JSONObject call(Req req) {
                server.route(path, served);
                return answer;
            }
        });
    }
}
