// Stand-in for the app's property-management backend: the in-memory store seeded from seed.json and
// the endpoints the app calls (accounts, communities and houses, permissions, bills, notices,
// messages, repairs, door gates), each answering from the store in the JSON shapes the app reads.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.StubBackend.Fail;
import stubserver.StubBackend.Raw;
import stubserver.StubBackend.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Builds an in-memory store from the seed JSON and a table of routes, then answers each request by
 * matching its path and method against that table. The constructor indexes communities, areas,
 * buildings, units and houses by id, writes each parent's id into its children, numbers the users,
 * and only then registers the routes of accounts, places and services. Handlers find the caller
 * through the X-Token header looked up in tokens, report errors by throwing Fail with an HTTP
 * status and a message, and return JSON or a Raw body. Registrations, roles, payments, uploads and
 * repairs change the shared maps, so later requests see them.
 */
final class Api {
    /**
     * Gets the request and the URL-decoded path segments captured by each {} of the route, in
     * order.
     */
    private interface Handler {
        Object on(Req r, String[] a);
    }

    /**
     * Each entry is {method, compiled Pattern, Handler}. dispatch walks them in registration order
     * and takes the first entry whose pattern and method both match.
     */
    private final List<Object[]> routes = new ArrayList<>();
    private final JSONObject seed;
    /**
     * The store maps are LinkedHashMaps, so listings that are not sorted come out in seed or
     * insertion order.
     */
    private final Map<String, JSONObject> communities = new LinkedHashMap<>();
    private final Map<String, JSONObject> areas = new LinkedHashMap<>();
    private final Map<String, JSONObject> buildings = new LinkedHashMap<>();
    private final Map<String, JSONObject> units = new LinkedHashMap<>();
    private final Map<String, JSONObject> houses = new LinkedHashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> bills = new LinkedHashMap<>();
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();
    /**
     * Maps a live token to its user's mobile. The same token is also kept in the user's "token"
     * field, which lets session drop the old one.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Codes waiting to be used, per phone. A successful registration or reset removes its code; a
     * failed attempt leaves it in place.
     */
    private final Map<String, String> registerCodes = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>();
    /**
     * The last code sent to each phone, whether for registration or reset. lastCode reads it back.
     */
    private final Map<String, String> lastSent = new HashMap<>();
    /**
     * Uploaded files by generated name, served by GET /files/{}.
     */
    private final Map<String, Raw> files = new HashMap<>();
    private final Random random = new Random();

    /**
     * Changes the seed objects in place, so the maps and the seed share the same JSON objects.
     */
    Api(JSONObject seed) {
        this.seed = seed;
        for (JSONObject c : list(seed, "communities")) {
            communities.put(c.getString("communityGuid"), c);
            for (JSONObject a : list(c, "areas")) {
                a.put("communityGuid", c.getString("communityGuid"));
                areas.put(a.getString("id"), a);
                for (JSONObject b : list(a, "buildings")) {
                    // Parent links such as areaId and buildingId are what children() filters on
                    // when it lists one level.
                    b.put("areaId", a.get("id"));
                    buildings.put(b.getString("id"), b);
                    for (JSONObject u : list(b, "units")) {
                        u.put("buildingId", b.get("id"));
                        units.put(u.getString("id"), u);
                        for (JSONObject h : list(u, "houses")) {
                            // Map.of rejects null values, so every house needs ids at all four
                            // levels. houseDesc joins the names, e.g. area "A", building "1", unit
                            // "2" and house "101" give "A12101".
                            h.putAll(Map.of("communityGuid", c.get("communityGuid"), "areaId", a.get("id"),
                                    "buildingId", b.get("id"), "unitId", u.get("id"), "houseDesc",
                                    a.getString("areaName") + b.getString("buildingName") + u.getString("unitName") + h.getString("houseNo")));
                            houses.put(h.getString("houseGuid"), h);
                        }
                    }
                }
            }
        }
        for (JSONObject u : list(seed, "users")) {
            // uid is the 1-based position in seed order, and registration goes on from
            // users.size() + 1. Users are keyed by mobile.
            u.put("uid", users.size() + 1);
            users.put(u.getString("mobile"), u);
        }
        list(seed, "bills").forEach(b -> bills.put(b.getString("billNo"), b));
        list(seed, "repairTasks").forEach(t -> tasks.put(t.getString("taskGuid"), t));
        // Routes are registered only after the store is built.
        accounts();
        places();
        services();
    }

    /**
     * Returns null when no code has been sent to this phone.
     */
    String lastCode(String phone) {
        return lastSent.get(phone);
    }

    /**
     * known records that some pattern matched the path. An unknown path gives 404; a known path
     * with another method gives 405. For example, POST /v1/login/13800001234 calls the login
     * handler with a = {"13800001234"}.
     */
    Object dispatch(Req r) {
        boolean known = false;
        for (Object[] route : routes) {
            Matcher m = ((Pattern) route[1]).matcher(r.path);
            if (m.matches()) {
                known = true;
                if (route[0].equals(r.method)) {
                    String[] a = new String[m.groupCount()];
                    for (int i = 0; i < a.length; i++) {
                        a[i] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
                    }
                    return ((Handler) route[2]).on(r, a);
                }
            }
        }
        throw new Fail(known ? 405 : 404, known ? "不支持的请求方式" : "接口不存在");
    }

    /**
     * Escapes "." and turns each "{}" into one captured segment without slashes; matches() must
     * cover the whole path. "/img/{}.png" becomes /img/([^/]+)\.png, so "/img/ff8800.png" gives
     * a[0] = "ff8800".
     */
    private void on(String method, String path, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(path.replace(".", "\\.").replace("{}", "([^/]+)")), h});
    }

    // ---- accounts (url_sso, and the push server's device and version calls) ----
    private void accounts() {
        // a[0] is the mobile. An unknown user and a wrong password give the same 400. Stored
        // passwords are lowercase, and the comparison ignores case.
        on("POST", "/v1/login/{}", (r, a) -> {
            JSONObject u = users.get(a[0]);
            String password = r.json().getString("password");
            failIf(u == null || password == null || !password.equalsIgnoreCase(u.getString("password")), 400, "用户名或密码错误");
            return session(u);
        });
        // mobile() checks the format before the lookup, so a malformed number fails with the
        // format message.
        on("POST", "/v1/user/verify_code/{}", (r, a) -> {
            failIf(users.containsKey(mobile(a[0])), 400, "该手机号已注册，请直接登录");
            return sms(a[0], registerCodes);
        });
        // This route checks no format, only that the phone is registered.
        on("POST", "/v1/user/{}/reset_code", (r, a) -> {
            failIf(!users.containsKey(a[0]), 404, "该手机号未注册");
            return sms(a[0], resetCodes);
        });
        // Checks the code without using it up. An unknown phone is never valid, because get gives
        // null.
        on("GET", "/v1/user/{}/reset_code/{}", (r, a) -> wrap("valid", a[1].equals(resetCodes.get(a[0]))));
        // String.valueOf turns a missing mobile into "null", which then fails mobile()'s pattern.
        // The code is checked before the duplicate test and is removed only after both pass. The
        // nickname takes the last four digits: "13800001234" gives "用户1234". houses maps houseGuid
        // to roleKey and starts empty.
        on("POST", "/v1/user", (r, a) -> {
            JSONObject body = r.json();
            String phone = mobile(String.valueOf(body.getString("mobile")));
            failIf(!codeSent(registerCodes, phone, body.getString("verifyCode")), 400, "验证码错误或已过期！");
            failIf(users.containsKey(phone), 400, "该手机号已注册，请直接登录");
            registerCodes.remove(phone);
            JSONObject u = new JSONObject(true);
            u.putAll(Map.of("uid", users.size() + 1, "userGuid", "user-" + UUID.randomUUID(), "mobile", phone,
                    "password", password(body.getString("password")), "nickName", "用户" + phone.substring(7), "avatar", "", "houses", new JSONObject(true)));
            users.put(phone, u);
            return session(u);
        });
        // An unknown user and a wrong code give the same 400. This route does not call session, so
        // tokens issued earlier keep working.
        on("PUT", "/v1/user/{}/password/reset", (r, a) -> {
            JSONObject body = r.json();
            JSONObject u = users.get(a[0]);
            failIf(u == null || !codeSent(resetCodes, a[0], body.getString("resetCode")), 400, "验证码错误或已过期！");
            u.put("password", password(body.getString("password")));
            resetCodes.remove(a[0]);
            return wrap("mobile", a[0]);
        });
        // A missing oldPassword never matches. On success, session issues a new token and the old
        // one stops working.
        on("PUT", "/v1/user/password", (r, a) -> {
            JSONObject u = user(r);
            JSONObject body = r.json();
            failIf(!u.getString("password").equalsIgnoreCase(body.getString("oldPassword")), 400, "原密码错误");
            u.put("password", password(body.getString("password")));
            return session(u);
        });
        on("PUT", "/v1/user/nick", (r, a) -> {
            JSONObject u = user(r);
            String nick = r.json().getString("nickName");
            failIf(nick == null || nick.trim().isEmpty(), 400, "请输入昵称");
            u.put("nickName", nick.trim());
            return userOut(u);
        });
        // The stored avatar is a relative "/files/..." path; userOut makes it absolute through
        // abs.
        on("POST", "/v1/user/avatar", (r, a) -> {
            JSONObject u = user(r);
            u.put("avatar", store(r, "avatar"));
            return userOut(u);
        });
        // user(r) fails with 412 first when the token is invalid. remove("token") returns the old
        // token, which is then dropped from tokens.
        on("POST", "/v1/logout", (r, a) -> {
            tokens.remove(user(r).remove("token"));
            return wrap("logout", true);
        });
        on("POST", "/v1/user/permission", (r, a) -> permission(r));
        on("GET", "/v1/role/community/house", (r, a) -> userHouses(user(r), c -> true));
        // community() gives a 404 for an unknown guid before any houses are filtered.
        on("GET", "/v1/role/community/{}/house", (r, a) -> {
            String guid = community(a[0]).getString("communityGuid");
            return userHouses(user(r), h -> guid.equals(h.getString("communityGuid")));
        });
        // Both deviceId and an X-Client-Id header are required, but only the deviceId is stored on
        // the user.
        on("POST", "/api/v1/push/device", (r, a) -> {
            JSONObject u = user(r);
            String id = r.json().getString("deviceId");
            failIf(id == null, 400, "缺少设备号");
            failIf(r.header("X-Client-Id") == null, 400, "缺少客户端标识");
            u.put("deviceId", id);
            return wrap("deviceId", id);
        });
        // With mine = "2.3", latest = "2.3.1" and min = "2.0": isLatestVersion is false (2.3.0 <
        // 2.3.1) and isSupport is true.
        on("POST", "/api/v1/version", (r, a) -> {
            JSONObject v = seed.getJSONObject("appVersion");
            String mine = r.json().getString("appVersion");
            failIf(mine == null, 400, "缺少版本号");
            return new JSONObject(Map.of("isLatestVersion", compareVersions(mine, v.getString("latestVersion")) >= 0,
                    "isSupport", compareVersions(mine, v.getString("minVersion")) >= 0, "latestVersion", v.getString("latestVersion"), "url", abs(v.getString("url"))));
        });
    }

    /**
     * Gives 412 when the header is missing or the token is unknown, e.g. after a later login
     * replaced it.
     */
    private JSONObject user(Req r) {
        String mobile = r.header("X-Token") == null ? null : tokens.get(r.header("X-Token"));
        failIf(mobile == null, 412, "登录已失效，请重新登录");
        return users.get(mobile);
    }

    /** Each login, registration or password change gives a new token; the user's old one stops working. */
    private JSONObject session(JSONObject u) {
        // On the first login the user has no token yet; removing a null key from a HashMap does
        // nothing.
        tokens.remove(u.getString("token"));
        String token = UUID.randomUUID().toString().replace("-", "");
        u.put("token", token);
        tokens.put(token, u.getString("mobile"));
        return userOut(u);
    }

    /**
     * fields() copies the listed keys and gives null for any that are missing. state and type are
     * fixed values.
     */
    private JSONObject userOut(JSONObject u) {
        JSONObject o = fields(u, "uid", "userGuid", "mobile", "nickName", "token");
        o.putAll(Map.of("avatar", abs(u.getString("avatar")), "state", "NORMAL", "type", "USER"));
        return wrap("user", o);
    }

    private Object sms(String phone, Map<String, String> codes) {
        // %06d pads with zeros: a draw of 4821 gives "004821". The code is also printed to stdout.
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        lastSent.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return wrap("mobile", phone);
    }

    /**
     * A null code never matches.
     */
    private static boolean codeSent(Map<String, String> codes, String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    /**
     * Accepts exactly 11 digits that begin with 1, e.g. "13800001234".
     */
    private static String mobile(String phone) {
        failIf(!phone.matches("1\\d{10}"), 400, "请输入正确的手机号码");
        return phone;
    }

    private static String password(String md5) {
        failIf(md5 == null || md5.isEmpty(), 400, "请输入密码");
        return md5.toLowerCase();
    }

    /**
     * Compares numerically, segment by segment, and treats missing segments as 0. "1.2" equals
     * "1.2.0"; "1.10" is greater than "1.9".
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Anonymous: the community's public permissions. A user with a role in the house: his role's,
     * in the house's community, whichever community is given.
     */
    private JSONObject permission(Req r) {
        // A present but unknown token fails with 412 instead of being treated as anonymous.
        JSONObject u = r.header("X-Token") == null ? null : user(r);
        JSONObject body = r.json();
        JSONObject h = houses.get(body.getString("houseGuid"));
        // role is null for an anonymous caller, an unknown house, or a user with no role in that
        // house.
        String role = u == null || h == null ? null : u.getJSONObject("houses").getString(h.getString("houseGuid"));
        JSONObject c = community(role == null ? body.getString("communityGuid") : h.getString("communityGuid"));
        JSONArray permissions = new JSONArray();
        // Each public permission is swapped for the role's entry with the same "permission" value
        // when one exists. The result therefore keeps the count and order of the public list.
        for (JSONObject p : list(c, "publicPermissions")) {
            permissions.add(role == null ? p : list(seed.getJSONObject("roles").getJSONObject(role), "permissions").stream()
                    .filter(q -> q.get("permission").equals(p.get("permission"))).findFirst().orElse(p));
        }
        return new JSONObject(Map.of("permissions", permissions, "authentication", role != null));
    }

    /**
     * Walks the user's houses in the order the roles were added and keeps those the predicate
     * accepts.
     */
    private JSONObject userHouses(JSONObject u, Predicate<JSONObject> which) {
        return wrap("userHouse", u.getJSONObject("houses").keySet().stream().map(houses::get).filter(which)
                .map(h -> userRole(u, h)).collect(Collectors.toList()));
    }

    private JSONObject userRole(JSONObject u, JSONObject h) {
        JSONObject o = fields(h, "communityGuid", "houseGuid", "houseNo", "houseDesc");
        o.putAll(Map.of("role", role(u.getJSONObject("houses").getString(h.getString("houseGuid"))), "areaGuid", h.getString("areaId"),
                "buildingGuid", h.getString("buildingId"), "unitGuid", h.getString("unitId"), "userGuid", u.get("userGuid"),
                "communityDesc", communities.get(h.getString("communityGuid")).get("communityName"), "authentication", true));
        return o;
    }

    private JSONObject role(String key) {
        return new JSONObject(Map.of("roleKey", key, "description", seed.getJSONObject("roles").getJSONObject(key).get("description")));
    }

    /**
     * Gives 403 when the user has no role in the house. Bill, repair and notify routes call it
     * before reading house data.
     */
    private String requireRole(JSONObject u, JSONObject h) {
        String role = u.getJSONObject("houses").getString(h.getString("houseGuid"));
        failIf(role == null, 403, "您还未认证该房间");
        return role;
    }

    // ---- communities, houses, house verification (newBaoXiuUrl) ----
    private void places() {
        String api = "/chime/api/v1";
        on("GET", api + "/community/{}", (r, a) -> wrap("community", communityOut(community(a[0]))));
        // Sorts by straight-line distance in degrees (hypot of the latitude and longitude
        // differences), nearest first, and then pages the result.
        on("GET", api + "/community/list/location/{}/{}", (r, a) -> {
            double lat = Double.parseDouble(a[0]), lng = Double.parseDouble(a[1]);
            List<JSONObject> all = new ArrayList<>(communities.values());
            all.sort(Comparator.comparingDouble(c -> Math.hypot(c.getDouble("latitude") - lat, c.getDouble("longitude") - lng)));
            return wrap("community", page(all, r, this::communityOut));
        });
        // Conditions are {"field": name, "operator": "like"|"eq", "value": text}; all must hold.
        on("POST", api + "/community/query", (r, a) -> {
            // With no conditions, every community is returned.
            JSONArray conditions = r.json().getJSONArray("conditions");
            List<JSONObject> found = communities.values().stream().filter(c -> conditions == null
                    || conditions.stream().allMatch(k -> matches(c, (JSONObject) k))).collect(Collectors.toList());
            return wrap("communities", page(found, r, this::communityOut));
        });
        on("GET", api + "/community/house/{}", (r, a) -> {
            JSONObject u = user(r), h = house(a[0]);
            String role = requireRole(u, h);
            JSONObject o = fields(h, "houseGuid", "houseDesc", "areaId", "buildingId", "unitId", "houseNo");
            o.put("role", role(role));
            return wrap("house", o);
        });
        // The community lookup gives a 404 first; children() then requires a login.
        on("GET", api + "/manager/community/{}/area/list", (r, a) ->
                wrap("areas", children(r, areas, "communityGuid", community(a[0]).getString("communityGuid"), "areaName")));
        on("GET", api + "/manager/community/area/{}/building/list", (r, a) -> wrap("buildings", children(r, buildings, "areaId", a[0], "buildingName")));
        on("GET", api + "/manager/community/building/{}/unit/list", (r, a) -> wrap("units", children(r, units, "buildingId", a[0], "unitName")));
        // Unlike the other levels, house rows also carry houseGuid, which the house routes take.
        on("GET", api + "/manager/community/unit/{}/house/query", (r, a) -> wrap("houses", children(r, houses, "unitId", a[0], "houseNo", "houseGuid")));
        // The registered owner verifies at once; anyone else gets the owner's phone masked and
        // proves it with its digits 5 to 8.
        on("GET", api + "/house/{}/auth/mask", (r, a) -> {
            // owner() gives 400 when the house has no ownerMobile. For owner "13812345678", the
            // mask is "138******78".
            JSONObject u = user(r), h = house(a[0]);
            String owner = owner(h);
            boolean isOwner = owner.equals(u.getString("mobile"));
            JSONObject o = wrap("isHouseOwner", isOwner);
            if (isOwner) {
                // The owner gets the houseowner role without any proof.
                u.getJSONObject("houses").put(h.getString("houseGuid"), "houseowner");
                o.put("role", userRole(u, h));
            } else {
                o.put("mask", owner.substring(0, 3) + "******" + owner.substring(9));
            }
            return o;
        });
        // a[1] must equal owner.substring(5, 9): for "13812345678" that is "3456". a[2] must be a
        // key of the seed's roles. A role the user already holds in this house is replaced.
        on("POST", api + "/house/{}/auth/{}/role/{}", (r, a) -> {
            JSONObject u = user(r), h = house(a[0]);
            failIf(!seed.getJSONObject("roles").containsKey(a[2]), 400, "请选择您的身份");
            failIf(!owner(h).substring(5, 9).equals(a[1]), 400, "手机号验证失败，请核对后重试");
            u.getJSONObject("houses").put(h.getString("houseGuid"), a[2]);
            return wrap("userRole", userRole(u, h));
        });
        // The bind-room page (qrBaseUrl, token in the query): one button per house of the user, each
        // handing {"houseGuid","communityGuid"} to the app's SiLinJSBridge.refreshUserRole.
        on("GET", "/qr", (r, a) -> {
            // The token comes from the query string, not from the X-Token header.
            String mobile = r.query.get("token") == null ? null : tokens.get(r.query.get("token"));
            failIf(mobile == null, 412, "登录已失效，请重新登录");
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>绑定房间</title></head><body>");
            for (String guid : users.get(mobile).getJSONObject("houses").keySet()) {
                JSONObject h = houses.get(guid);
                // Encoding the JSON text a second time makes it a quoted JavaScript string, so the
                // bridge receives a string such as "{\"houseGuid\":...}" and not an object.
                html.append("<p><button onclick='SiLinJSBridge.refreshUserRole(").append(JSON.toJSONString(fields(h, "houseGuid", "communityGuid").toJSONString()))
                        .append(")'>").append(communities.get(h.getString("communityGuid")).get("communityName")).append(h.get("houseDesc")).append("</button></p>");
            }
            return new Raw("text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        // Requires a login and returns the seed's passportWhiteList as it is.
        on("GET", api + "/manager/community/qianding", (r, a) -> {
            user(r);
            return wrap("community", seed.getJSONArray("passportWhiteList"));
        });
        on("GET", api + "/adv/community/{}", (r, a) -> {
            String guid = community(a[0]).getString("communityGuid"), now = now();
            // An advert is active when gmtBegin <= now <= gmtEnd. Comparing the strings works
            // because both use the fixed-width yyyy-MM-dd HH:mm:ss format.
            return wrap("advs", list(seed, "adverts").stream().filter(v -> guid.equals(v.get("communityGuid"))
                    && v.getString("gmtBegin").compareTo(now) <= 0 && now.compareTo(v.getString("gmtEnd")) <= 0).map(v -> {
                JSONObject o = v.clone();
                o.put("pic", abs(v.getString("pic")));
                o.put("url", abs(v.getString("url")));
                return o;
            }).collect(Collectors.toList()));
        });
    }

    private JSONObject community(String guid) {
        JSONObject c = communities.get(guid);
        failIf(c == null, 404, "社区不存在");
        return c;
    }

    private JSONObject house(String guid) {
        JSONObject h = houses.get(guid);
        failIf(h == null, 404, "房间不存在");
        return h;
    }

    private static String owner(JSONObject h) {
        failIf(h.getString("ownerMobile") == null, 400, "该房间尚未登记业主信息");
        return h.getString("ownerMobile");
    }

    private JSONObject communityOut(JSONObject c) {
        return fields(c, "communityGuid", "communityName", "tenantCode", "address");
    }

    /**
     * "%" is stripped, so "%Park%" with "like" becomes a contains("Park") test. A missing field
     * reads as "null", and a missing or other operator gives 400.
     */
    private static boolean matches(JSONObject c, JSONObject condition) {
        String have = String.valueOf(c.get(condition.getString("field")));
        String want = String.valueOf(condition.getString("value")).replace("%", "");
        switch (String.valueOf(condition.getString("operator"))) {
            case "like":
                return have.contains(want);
            case "eq":
                return have.equals(want);
            default:
                throw new Fail(400, "不支持的查询条件");
        }
    }

    /**
     * Requires a login. getString turns a numeric id into text, so a parent id of 3 matches the
     * path segment "3".
     */
    private List<JSONObject> children(Req r, Map<String, JSONObject> all, String parentKey, String parent, String... fields) {
        user(r);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all.values()) {
            if (parent.equals(o.getString(parentKey))) {
                JSONObject p = wrap("id", o.get("id"));
                Arrays.stream(fields).forEach(f -> p.put(f, o.get(f)));
                out.add(p);
            }
        }
        return out;
    }

    // ---- bills, notices, messages, repairs, door gates, files ----
    private void services() {
        String api = "/chime/api/v1";
        on("GET", api + "/billType/community/{}/list", (r, a) -> {
            user(r);
            String guid = community(a[0]).getString("communityGuid");
            return wrap("billTypes", list(seed, "billTypes").stream().filter(t -> guid.equals(t.get("communityGuid")))
                    .map(t -> fields(t, "id", "typeName")).collect(Collectors.toList()));
        });
        // typeId and payStatus filter only when present in the body. Bills are listed newest first
        // by comparing their gmtBegin strings.
        on("POST", api + "/bill/house/{}/list", (r, a) -> {
            JSONObject h = house(a[0]);
            requireRole(user(r), h);
            JSONObject body = r.json();
            List<JSONObject> found = bills.values().stream().filter(b -> b.get("houseGuid").equals(h.get("houseGuid"))
                    && (body.get("typeId") == null || body.getString("typeId").equals(b.getString("typeId")))
                    && (body.get("payStatus") == null || body.get("payStatus").equals(b.get("payStatus"))))
                    .sorted(Comparator.comparing((JSONObject b) -> b.getString("gmtBegin")).reversed()).collect(Collectors.toList());
            return wrap("bills", page(found, r, this::billRow));
        });
        on("GET", api + "/bill/{}", (r, a) -> {
            JSONObject b = bill(r, a[0]), o = billRow(b);
            o.putAll(fields(b, "billItems", "detailItems", "invoice"));
            // billAmount and totalAmount are both the sum of the bill's items.
            o.putAll(Map.of("billAmount", amount(b), "totalAmount", amount(b)));
            return wrap("bill", o);
        });
        on("POST", api + "/bill/{}/invoice", (r, a) -> {
            JSONObject b = bill(r, a[0]), invoice = r.json().getJSONObject("invoice");
            failIf(invoice == null || invoice.getString("title") == null || invoice.getString("title").isEmpty(), 400, "请填写发票抬头");
            // Replaces any earlier invoice on the bill as a whole.
            b.put("invoice", invoice);
            return wrap("invoice", invoice);
        });
        on("POST", api + "/bill/{}/pay/zero", (r, a) -> {
            JSONObject b = bill(r, a[0]);
            failIf("PAID".equals(b.get("payStatus")), 400, "该账单已支付");
            // Only a bill whose items add up to exactly 0 can be paid this way.
            failIf(amount(b) != 0, 400, "该账单金额不为零，请在线支付");
            b.put("payStatus", "PAID");
            return wrap("bill", billRow(b));
        });
        // The payment service is not rebuilt: its stand-in answers unpaid, unless a test set
        // StubBackend.paymentsSucceed.
        on("POST", api + "/bill/paybill/pay/{}/qrcode/{}/prepay", (r, a) -> {
            JSONObject b = bill(r, a[0]);
            failIf("PAID".equals(b.get("payStatus")), 400, "该账单已支付");
            // Unless StubBackend.paymentsSucceed is set, the bill comes back still unpaid.
            if (StubBackend.paymentsSucceed) {
                b.put("payStatus", "PAID");
            }
            return wrap("bill", billRow(b));
        });
        on("GET", api + "/announcement/community/{}/list", (r, a) -> notices(r, community(a[0]).getString("communityGuid")));
        on("GET", api + "/announcement/house/{}/list", (r, a) -> notices(r, house(a[0]).getString("communityGuid")));
        on("GET", "/announcement", (r, a) -> {
            // The guid comes from the lowercase query key "annguid"; an unknown one gives 404.
            JSONObject n = list(seed, "notices").stream().filter(x -> x.get("annGuid").equals(r.query.get("annguid"))).findFirst()
                    .orElseThrow(() -> new Fail(404, "公告不存在"));
            String html = "<html><head><meta charset=\"utf-8\"><title>" + n.get("title") + "</title></head><body><h3>" + n.get("title")
                    + "</h3><p>" + n.get("gmtCreate") + "</p><p>" + n.get("content") + "</p></body></html>";
            return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
        // Only bill messages ("billingv2") exist here: one per bill of the house.
        on("GET", api + "/notify/type/{}/house/{}/list", (r, a) -> {
            JSONObject h = house(a[1]);
            requireRole(user(r), h);
            // Any type other than "billingv2" gives an empty page. A message reads e.g.
            // "待缴费，金额￥120.50".
            List<JSONObject> found = !"billingv2".equals(a[0]) ? List.of() : bills.values().stream()
                    .filter(b -> b.get("houseGuid").equals(h.get("houseGuid")))
                    .sorted(Comparator.comparing((JSONObject b) -> b.getString("gmtBegin")).reversed()).collect(Collectors.toList());
            return wrap("notify", page(found, r, b -> {
                String state = "PAID".equals(b.get("payStatus")) ? "已缴清，金额￥" : "待缴费，金额￥";
                return new JSONObject(Map.of("businessId", b.get("billNo"), "title", b.get("title"), "gmtCreate", b.get("gmtBegin"),
                        "content", state + String.format("%.2f", amount(b)), "pic", ""));
            }));
        });
        on("GET", api + "/repairTask/repairType/list", (r, a) -> {
            user(r);
            return wrap("repairTypes", seed.getJSONArray("repairTypes"));
        });
        on("POST", api + "/upload", (r, a) -> {
            user(r);
            // Stores the multipart part "pic" and answers with its absolute URL.
            return wrap("url", abs(store(r, "pic")));
        });
        on("POST", api + "/repairTask", (r, a) -> {
            JSONObject u = user(r), body = r.json();
            // An unknown communityGuid gives 404. The houseGuid is optional, but when given it
            // must be a house where the user has a role.
            community(body.getString("communityGuid"));
            failIf(body.getString("description") == null || body.getString("description").trim().isEmpty(), 400, "请填写报修内容");
            if (body.getString("houseGuid") != null && !body.getString("houseGuid").isEmpty()) {
                requireRole(u, house(body.getString("houseGuid")));
            }
            JSONObject t = new JSONObject(true);
            t.putAll(body);
            // These values are put after the body, so they override any keys of the same name the
            // client sent. New tasks start as CREATE, PAID and amount 0, so the "unpaid" filter
            // never lists them.
            t.putAll(Map.of("id", tasks.size() + 1, "taskGuid", "task-" + UUID.randomUUID(), "userGuid", u.get("userGuid"),
                    "gmtCreate", now(), "taskStatus", "CREATE", "payStatus", "PAID", "amount", 0));
            tasks.put(t.getString("taskGuid"), t);
            return taskOut(t);
        });
        on("GET", "/chime/api/v3/repairTask/status/{}", (r, a) -> {
            JSONObject u = user(r);
            // An unknown status gives null from the map, which the next line turns into 400. The
            // result is returned as a bare page, not wrapped.
            Predicate<JSONObject> status = Map.<String, Predicate<JSONObject>>of("all", t -> true,
                    "unpaid", t -> "UNPAID".equals(t.get("payStatus")) && t.getDoubleValue("amount") > 0,
                    "doing", t -> List.of("CREATE", "ASSIGNMENT").contains(t.get("taskStatus")),
                    "done", t -> List.of("DONE", "RANK", "CLOSE", "EXPIRE").contains(t.get("taskStatus"))).get(a[0]);
            failIf(status == null, 400, "未知的报修状态");
            List<JSONObject> found = tasks.values().stream().filter(t -> t.get("userGuid").equals(u.get("userGuid")) && status.test(t))
                    .sorted(Comparator.comparing((JSONObject t) -> t.getString("gmtCreate")).reversed()).collect(Collectors.toList());
            return page(found, r, this::taskOut);
        });
        on("POST", api + "/repairTask/{}/rank/{}", (r, a) -> {
            JSONObject t = task(r, a[0]);
            // Whole or half stars are accepted, e.g. "4.5". Only a DONE task can be rated; it then
            // becomes RANK. A missing description is stored as "null".
            double rank = Double.parseDouble(a[1]);
            failIf(!"DONE".equals(t.get("taskStatus")), 400, "该报修单当前不能评价");
            failIf(rank < 1 || rank > 5, 400, "评分应为1到5星");
            t.putAll(Map.of("rank", rank, "rankDescription", String.valueOf(r.json().getString("rankDescription")), "taskStatus", "RANK"));
            return taskOut(t);
        });
        on("GET", "/chime/api/v2/repairTask/{}", (r, a) -> taskOut(task(r, a[0])));
        // The repair charge standard of a community: /price/<appId>_index.html?community_guid=…
        on("GET", "/price/{}_index.html", (r, a) -> {
            // A missing community_guid looks up null and gives 404.
            JSONObject c = community(r.query.get("community_guid"));
            String rows = list(seed, "repairCharges").stream().map(x -> "<tr><td>" + x.get("item") + "</td><td>" + x.get("price") + "</td></tr>")
                    .collect(Collectors.joining());
            String html = "<html><head><meta charset=\"utf-8\"><title>收费标准</title></head><body><h3>" + c.get("communityName")
                    + "维修收费标准</h3><table>" + rows + "</table></body></html>";
            return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
        // The door SDK posts form field body={"outer_room_ids":[houseGuid…]}: each house passes its
        // community's gates and the gates of its own unit.
        on("POST", "/qdh-cloudtalk/gate.GateApi.query_pass_gates_by_outer_room_ids", (r, a) -> {
            JSONObject body = r.json();
            // Accepts the form field "body" holding JSON text, or the JSON object itself. Unknown
            // house ids are skipped.
            JSONArray ids = (body.containsKey("body") ? JSON.parseObject(body.getString("body")) : body).getJSONArray("outer_room_ids");
            failIf(ids == null, 400, "缺少房间号");
            List<JSONObject> hs = ids.stream().map(id -> houses.get(String.valueOf(id))).filter(h -> h != null).collect(Collectors.toList());
            // A gate without unitId serves the whole community; one with unitId serves only that
            // unit. anyMatch lists each gate once, even when several houses pass it.
            return wrap("collection", list(seed, "gates").stream().filter(g -> hs.stream().anyMatch(h -> h.get("communityGuid").equals(g.get("communityGuid"))
                    && (g.get("unitId") == null || g.get("unitId").equals(h.get("unitId"))))).map(g -> {
                JSONObject e = fields(g, "province", "project_name", "city");
                e.put("gate", fields(g, "sn", "project_id", "dev_uuid", "bluetooth_mac"));
                return e;
            }).collect(Collectors.toList()));
        });
        // The call screen opens a gate from afar: body={"gate_id":dev_uuid,"unlock_type":…}; the
        // answer is the unlock record.
        on("POST", "/qdh-cloudtalk/qdtalk.TalkCommonApi.remote_gate_unlock", (r, a) -> {
            // The gate is found by dev_uuid, and the answer echoes that id as user_id.
            JSONObject body = JSON.parseObject(r.json().getString("body"));
            String gate = body.getString("gate_id");
            failIf(list(seed, "gates").stream().noneMatch(g -> g.get("dev_uuid").equals(gate)), 404, "门口机不存在");
            return new JSONObject(Map.of("timestamp", System.currentTimeMillis(), "unlock_type", String.valueOf(body.get("unlock_type")),
                    "unlock_signal", "remote", "user_id", gate));
        });
        on("GET", "/files/{}", (r, a) -> {
            Raw f = files.get(a[0]);
            failIf(f == null, 404, "文件不存在");
            return f;
        });
        // Plain placeholder pictures in one colour: /img/rrggbb.png
        on("GET", "/img/{}.png", (r, a) -> {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            // The six hex digits are RGB: "ff8800" gives 0xff8800.
            g.setColor(new Color(Integer.parseInt(a[0], 16)));
            g.fillRect(0, 0, 96, 96);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Raw("image/png", out.toByteArray());
        });
    }

    private JSONObject bill(Req r, String billNo) {
        // An unknown bill gives 404 before the caller is checked; then come 412 for no login and
        // 403 for no role.
        JSONObject b = bills.get(billNo);
        failIf(b == null, 404, "没有找到账单信息！");
        requireRole(user(r), house(b.getString("houseGuid")));
        return b;
    }

    private JSONObject billRow(JSONObject b) {
        JSONObject o = fields(b, "billNo", "title", "typeId", "gmtBegin", "gmtEnd", "payStatus");
        // Two decimals as text: items of 100 and 20.5 give "120.50".
        o.put("totalFee", String.format("%.2f", amount(b)));
        return o;
    }

    private static double amount(JSONObject b) {
        // getDoubleValue counts a missing itemValue as 0.
        return list(b, "billItems").stream().mapToDouble(i -> i.getDoubleValue("itemValue")).sum();
    }

    /**
     * Requires a login. Notices come newest first by their gmtCreate strings.
     */
    private Object notices(Req r, String communityGuid) {
        user(r);
        return page(list(seed, "notices").stream().filter(n -> communityGuid.equals(n.get("communityGuid")))
                .sorted(Comparator.comparing((JSONObject n) -> n.getString("gmtCreate")).reversed()).collect(Collectors.toList()),
                r, n -> fields(n, "annGuid", "title", "gmtCreate"));
    }

    private JSONObject task(Req r, String guid) {
        JSONObject t = tasks.get(guid);
        // A null task short-circuits before user(r), so an unknown task gives 404 even without a
        // login. Another user's task also gives 404, not 403.
        failIf(t == null || !t.get("userGuid").equals(user(r).get("userGuid")), 404, "报修单不存在");
        return t;
    }

    private JSONObject taskOut(JSONObject t) {
        JSONObject o = t.clone();
        // The label is looked up from taskStatus; a status outside these six gets a null label.
        o.put("taskStatusDesc", Map.of("CREATE", "待派单", "ASSIGNMENT", "处理中", "DONE", "待评价", "RANK", "已评价",
                "CLOSE", "已关闭", "EXPIRE", "已过期").get(t.getString("taskStatus")));
        return o;
    }

    /** Keeps an uploaded multipart part and gives the path it is served back under. */
    private String store(Req r, String part) {
        // The part is {content type, bytes}. The name counts uploads, and the extension depends on
        // whether the type contains "png": a third upload of "image/png" becomes "f3.png".
        Object[] p = r.part(part);
        failIf(p == null, 400, "请选择要上传的图片");
        String name = "f" + (files.size() + 1) + (String.valueOf(p[0]).contains("png") ? ".png" : ".jpg");
        files.put(name, new Raw((String) p[0], (byte[]) p[1]));
        return "/files/" + name;
    }

    // ---- helpers ----
    private static void failIf(boolean failed, int status, String message) {
        if (failed) {
            throw new Fail(status, message);
        }
    }

    private static <T> JSONObject page(List<T> all, Req r, Function<T, JSONObject> row) {
        // page is 0-based, and size is at least 1. With 23 items, size 10 and page 2, the page
        // holds items 20 to 22, last is true and totalPages is 3. A page past the end gives empty
        // content, and a negative page slices like 0 while number echoes it as given.
        int page = r.intQuery("page", 0), size = Math.max(1, r.intQuery("size", 10)), n = all.size();
        int from = Math.min(Math.max(0, page) * size, n), to = Math.min(from + size, n);
        JSONObject o = wrap("content", all.subList(from, to).stream().map(row).collect(Collectors.toList()));
        o.putAll(Map.of("last", to >= n, "totalPages", (n + size - 1) / size, "totalElements", n, "number", page, "size", size));
        return o;
    }

    /**
     * A missing key gives an empty list, so loops over optional seed arrays need no null checks.
     */
    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    private static JSONObject fields(JSONObject from, String... keys) {
        // An ordered JSONObject keeps the keys in the given order; a missing key is stored as
        // null.
        JSONObject o = new JSONObject(true);
        for (String k : keys) {
            o.put(k, from.get(k));
        }
        return o;
    }

    private static JSONObject wrap(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put(key, value);
        return o;
    }

    private static String abs(String path) {
        // Only paths that begin with "/" get StubBackend.BASE in front; full URLs and null pass
        // through unchanged.
        return path != null && path.startsWith("/") ? StubBackend.BASE + path : path;
    }

    private static String now() {
        // Local time in a fixed-width format, so string order matches time order for the
        // comparisons above.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
