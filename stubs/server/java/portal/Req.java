/*
 * Server stand-in (stubs/server): one parsed request to the portal server stand-in.
 */
package portal;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

    /** One uploaded file part. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    /** The user the token belongs to, or null on a public call. */
    public JSONObject user;

    Req(String path) {
        this.path = path;
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    public List<Upload> uploads(String field) {
        List<Upload> list = new ArrayList<>();
        for (Upload u : uploads) {
            if (u.field.equals(field)) {
                list.add(u);
            }
        }
        return list;
    }

    public long userId() {
        return user == null ? 0 : user.getLongValue("idStr");
    }
}
