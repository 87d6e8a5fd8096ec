package cn.brasazo.customer.viewer;

import com.alibaba.fastjson.JSONObject;

import cn.brasazo.customer.PortalTestBase;
import cn.brasazo.customer.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;

/**
 * What the viewer tests share: a logged-in user, seed attachments saved as local files (as the
 * course screen hands them after downloading), and the study records the stand-in keeps.
 */
public abstract class ViewerTestBase extends PortalTestBase {

    protected static void login() {
        AppContext.getInstance().saveToken(server.login(server.users.getJSONObject(0)));
    }

    /** Copies seed/files/<seedName> to a local file named saveAs. */
    protected static File localFile(String seedName, String saveAs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), saveAs);
        InputStream in = ViewerTestBase.class.getClassLoader().getResourceAsStream("seed/files/" + seedName);
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        return file;
    }

    /** Waits for a new study record after `before` records and returns it. */
    protected static JSONObject nextStudyRecord(final int before) {
        idleUntil(() -> server.studyRecords.size() > before);
        return server.studyRecords.get(server.studyRecords.size() - 1);
    }
}
