/*
 * Server stand-in (stubs/server): the account calls (user/*, signrecord/*, membership_point/*).
 */
package portal;

import com.alibaba.fastjson.JSONObject;

public class AccountApi {

    private final PortalServer server;

    AccountApi(final PortalServer server) {
        this.server = server;
        // 1003 登录：手机号 + MD5 密码，返回用户信息和 token
        server.routePublic("user/login", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject user = byPhone(req.param("phone"));
                if (user == null || !user.getString("password").equalsIgnoreCase(req.param("pwd"))) {
                    return Resp.error(1, "手机号或密码错误");
                }
                if (!req.param("clientId").isEmpty()) {
                    user.put("clientId", req.param("clientId"));
                }
                JSONObject data = server.publicUser(user);
                data.put("token", server.login(user));
                return Resp.data(data);
            }
        });
    }

    public JSONObject byPhone(String phone) {
        for (int i = 0; i < server.users.size(); i++) {
            JSONObject u = server.users.getJSONObject(i);
            if (phone.equals(u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }
}
