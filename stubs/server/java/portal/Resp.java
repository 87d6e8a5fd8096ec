/*
 * Server stand-in (stubs/server): the answer envelope the app's ParseData reads:
 * {"result":{"code","msg"},"body":{"data":{…} | "datas":[…],"index","pageSize","hasNextPage"}}.
 */
package portal;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class Resp {

    public static JSONObject error(int code, String msg) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        JSONObject env = new JSONObject();
        env.put("result", result);
        env.put("body", new JSONObject());
        return env;
    }

    public static JSONObject ok() {
        return error(0, "");
    }

    public static JSONObject ok(String msg) {
        return error(0, msg);
    }

    /** A single object as body.data. */
    public static JSONObject data(Object data) {
        JSONObject env = ok();
        env.getJSONObject("body").put("data", data);
        return env;
    }

    /** A whole list as body.datas, with no paging. */
    public static JSONObject datas(List<?> all) {
        JSONObject env = ok();
        env.getJSONObject("body").put("datas", new JSONArray((List<Object>) all));
        return env;
    }

    /**
     * One page of a list: index counts pages from 0 (the app sends index 0, 1, …), pageSize
     * defaults to 10. Past the last page datas is empty.
     */
    public static JSONObject page(List<?> all, Req req) {
        int index = Math.max(0, req.intParam("index", 0));
        int size = req.intParam("pageSize", 10);
        if (size <= 0) {
            size = 10;
        }
        int from = Math.min(all.size(), index * size);
        int to = Math.min(all.size(), from + size);
        JSONObject env = ok();
        JSONObject body = env.getJSONObject("body");
        body.put("datas", new JSONArray((List<Object>) all.subList(from, to)));
        body.put("index", index);
        body.put("pageSize", size);
        body.put("hasNextPage", to < all.size() ? 1 : 0);
        return env;
    }
}
