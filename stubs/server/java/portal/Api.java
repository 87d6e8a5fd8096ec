/*
 * Server stand-in (stubs/server): one call of the portal server stand-in. It answers with the
 * envelope that Resp builds.
 */
package portal;

import com.alibaba.fastjson.JSONObject;

public interface Api {
    JSONObject call(Req req) throws Exception;
}
