/*
 * Builds absolute URLs for the market server's versioned app endpoints and turns the server's JSON
 * replies into AppInfo objects and AppInfo.Type records. Most methods are static and work in two
 * steps: callers take a URL from a get...Url style helper, fetch it elsewhere, then hand the reply
 * text to a matching parser such as getAppList, getTypes(String), getAppDetail or getSearchApp.
 * The instance methods, reached through a lazily created singleton, do both steps at once: they
 * send a relative path through a shared NetworkOperator and return null when it gives no reply.
 * All parsers share simpleAppInfoFromJson for list entries and parseAppDetail for detail replies,
 * and they catch and print exceptions instead of throwing them.
 */
package com.solvodor.watchmanager.market;

import android.content.Context;
import android.net.Uri;

import com.solvodor.watchmanager.util.NetworkOperator;
import com.solvodor.watchmanager.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGetter {

    /**
     * Created once, in the singleton's constructor, from the first Context passed to getIstance.
     */
    private NetworkOperator networkOperator;
    /**
     * Shared singleton; it stays null until getIstance runs for the first time.
     */
    private static AppGetter instance;

    private AppGetter(Context context) {
        networkOperator = new NetworkOperator(context);
    }

    /**
     * Synchronized so that two threads calling at the same moment still create only one instance;
     * the context passed on any later call is ignored.
     */
    public synchronized static AppGetter getIstance(Context context) {
        if (instance == null) {
            instance = new AppGetter(context);
        }
        return instance;
    }

    /**
     * Query values are appended as given, so watchId and state are not URL-encoded. For example,
     * watchId "w1", start 0, end 20 and state "new" give the path
     * /v1/app/category/?uuid=w1&locale=<locale code>&start=0&end=20&state=new, with the host
     * prefix added in front.
     */
    public static String getAppListUrl(String watchId, int start, int end, String state) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/category/");
        sb.append("?uuid=");
        sb.append(watchId);
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());
        sb.append("&start=");
        sb.append(start);
        sb.append("&end=");
        sb.append(end);
        sb.append("&state=");
        sb.append(state);

        // The host and port are added only after the path is built, by inserting them at index 0;
        // every URL helper in this class follows the same pattern.
        sb.insert(0, "http://203.0.113.10:8810");
        return sb.toString();
    }

    /**
     * Returns an empty list, never null, when the reply cannot be parsed or has no "list" array.
     * Entries that simpleAppInfoFromJson rejects are skipped. An entry that is not an object
     * throws and ends the loop, so the list keeps only the apps added before it.
     */
    public static List<AppInfo> getAppList(String response) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jSONArray = json.getJSONArray("list");
            int appCount = jSONArray.length();
            JSONObject obj;
            AppInfo app;
            for (int i = 0; i < appCount; i++) {
                obj = jSONArray.getJSONObject(i);
                app = simpleAppInfoFromJson(obj);
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The category id is sent as cart_id; the other parameters match getAppListUrl but have no
     * state.
     */
    public static String getAppsWithTypeUrl(String watchId, int categoryId, int start, int end) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/applist/");

        sb.append("?uuid=");
        sb.append(watchId);
        sb.append("&cart_id=");
        sb.append(categoryId);
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());
        sb.append("&start=");
        sb.append(start);
        sb.append("&end=");
        sb.append(end);

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();
    }

    /**
     * Every key read here must be present and of the right type. If one fails, the whole result is
     * null, even though earlier fields were already set. The images field is not read here, so it
     * stays null until a detail reply is parsed.
     */
    public static AppInfo simpleAppInfoFromJson(JSONObject obj) {
        AppInfo app = null;
        try {
            app = new AppInfo();
            app.name = obj.getString("name");
            app.id = obj.getLong("id");
            app.packageName = obj.getString("package");
            app.icon = obj.getString("icon");
            app.description = obj.getString("description");
            app.version = obj.getString("version");
            app.versionCode = obj.getInt("versionCode");
            app.size = obj.getInt("size");
            app.dev = obj.getString("dev");
            app.addTime = obj.getLong("addtime");
            app.cartName = obj.getString("cart_name");
            app.down = obj.getInt("down");

            app.dev = obj.getString("dev");
            app.average = obj.getString("average");
            app.number = obj.getInt("number");

        } catch (Exception e) {
            app = null;
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Sends the relative path through networkOperator. It returns null when there is no reply, and
     * otherwise a list that may be empty or cut short if parsing fails partway.
     */
    public List<AppInfo.Type> getTypes() {
        String request = "/app/types/?locale=" + Utils.getDefaultLocaleCode();
        String response = networkOperator.request(request);
        if (response == null) {
            return null;
        }
        List<AppInfo.Type> list = new ArrayList<AppInfo.Type>();

        try {
            JSONObject obj = new JSONObject(response);
            JSONArray jsonArray = obj.getJSONArray("list");

            JSONObject jsonObj;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                jsonObj = jsonArray.getJSONObject(i);
                int typeId = jsonObj.getInt("id");
                String typeName = jsonObj.getString("cart_name");
                list.add(new AppInfo.Type(typeId, typeName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Builds the absolute types URL; only the locale is passed, with no watch id or paging.
     */
    public static String getTypesUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app");
        sb.append("/types/?");
        sb.append("locale=");
        sb.append(Utils.getDefaultLocaleCode());

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();
    }

    /**
     * Same parsing as the instance getTypes, but it works on reply text the caller already has and
     * never returns null.
     */
    public static List<AppInfo.Type> getTypes(String jsonStr) {
        List<AppInfo.Type> list = new ArrayList<AppInfo.Type>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            JSONArray jsonArray = obj.getJSONArray("list");

            JSONObject jsonObj = null;
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                jsonObj = jsonArray.getJSONObject(i);
                int typeId = jsonObj.getInt("id");
                String typeName = jsonObj.getString("cart_name");
                list.add(new AppInfo.Type(typeId, typeName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The query matches getAppsWithTypeUrl, but the path is relative and sent through
     * networkOperator. It returns null when there is no reply.
     */
    public List<AppInfo> getAppsWithType(String watchId, int categoryId, int start, int end) {
        String request = "/app/applist/";
        StringBuilder sb = new StringBuilder();

        sb.append(request);
        sb.append("?uuid=");
        sb.append(watchId);
        sb.append("&cart_id=");
        sb.append(categoryId);
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());
        sb.append("&start=");
        sb.append(start);
        sb.append("&end=");
        sb.append(end);

        String response = networkOperator.request(sb.toString());
        if (response == null) {
            return null;
        }
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jSONArray = json.getJSONArray("list");
            int appCount = jSONArray.length();
            JSONObject obj;
            AppInfo app;
            for (int i = 0; i < appCount; i++) {
                obj = jSONArray.getJSONObject(i);
                app = simpleAppInfoFromJson(obj);
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Updates app in place and returns nothing. A null app or a missing reply leaves the object
     * unchanged, so callers cannot tell those cases from a successful update.
     */
    public void fillAppDetail(AppInfo app) {
        if (app == null) {
            return;
        }
        String request = "/app/detail/";
        StringBuilder sb = new StringBuilder();
        sb.append(request);
        sb.append("?id=");
        sb.append(app.id);
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());

        String response = networkOperator.request(sb.toString());
        if (response == null) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(response);
            parseAppDetail(app, jsonObj
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike fillAppDetail, a null app is treated as a caller error and throws instead of
     * returning quietly.
     */
    public static String fillAppDetailUrl(AppInfo app) {
        if (app == null) {
            throw new IllegalArgumentException("info is null!");
        }
        StringBuilder sb = new StringBuilder();

        sb.append("/v1");
        sb.append("/app/detail/");

        sb.append("?id=");
        sb.append(app.id);
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();
    }

    /**
     * Returns the same object it was given. After a malformed reply it comes back unchanged; after
     * a partial failure, only some fields are updated.
     */
    public static AppInfo getAppDetail(AppInfo app, String jsonStr) {
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            parseAppDetail(app, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Fields are assigned in order and the first failure stops the rest. For example, if "version"
     * is missing, name, images and description get their new values, while version, versionCode,
     * addTime and dev keep their old ones. The images field comes from one comma-separated string,
     * so "a.png,b.png" becomes two entries.
     */
    private static void parseAppDetail(AppInfo app, JSONObject jsonObj) {
        if (app == null || jsonObj == null) {
            return;
        }

        try {
            app.name = jsonObj.getString("name");
            app.images = jsonObj.getString("images").split(",");
            app.description = jsonObj.getString("description");
            app.version = jsonObj.getString("version");
            app.versionCode = jsonObj.getInt("versionCode");
            app.addTime = jsonObj.getLong("addtime");
            app.dev = jsonObj.getString("dev");
        } catch (Exception jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * page and size are sent as the start and end parameters. The keyword is encoded with
     * Uri.encode so that spaces and '&' cannot break the query.
     */
    public List<AppInfo> searchApp(String watchId, String keyword, int page, int size) {
        String request = "/app/search/";

        StringBuilder sb = new StringBuilder();
        sb.append(request);
        sb.append("?uuid=");
        sb.append(watchId);
        sb.append("&keyword=");
        sb.append(Uri.encode(keyword));
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());
        sb.append("&start=");
        sb.append(page);
        sb.append("&end=");
        sb.append(size);

        String response = networkOperator.request(sb.toString());
        if (response == null) {
            return null;
        }
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jSONArray = json.getJSONArray("list");
            int appCount = jSONArray.length();
            JSONObject obj;
            AppInfo app;
            for (int i = 0; i < appCount; i++) {
                obj = jSONArray.getJSONObject(i);
                app = simpleAppInfoFromJson(obj);
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String getGradeAppUrl(long id, int score, String account) {
        // scores outside 1..5 yield an empty url
        String url = "";
        if (!(score <= 0 || score > 5)) {
            StringBuilder sb = new StringBuilder();
            sb.append("/v1/app/grade/");

            sb.append("?id=");
            sb.append(id);
            sb.append("&score=");
            sb.append(score);
            sb.append("&account=");
            sb.append(account);

            // Here the host is joined by concatenation instead of being inserted, with the same
            // result. The account is appended without encoding.
            url = "http://203.0.113.10:8810" + sb.toString();
        }
        return url;
    }

    /**
     * The psd parameter carries the value Utils.getMd5 returns for the password, not the password
     * itself; account is appended as is.
     */
    public static String getDownloadAppUrl(long id, String account, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/down/");

        sb.append("?id=");
        sb.append(id);

        sb.append("&account=");
        sb.append(account);
        sb.append("&psd=");
        sb.append(Utils.getMd5(password));

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();

    }

    /**
     * Despite its name, this returns a URL for the guest endpoint rather than the apps. count is
     * passed to the server unchanged.
     */
    public static String getRecommendApp(long id, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/guest/");

        sb.append("?id=");
        sb.append(id);
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());
        sb.append("&count=");
        sb.append(count);

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();
    }

    /**
     * The URL ends in a bare "?" with no parameters.
     */
    public static String getRecommendSearchUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/recommend/");
        sb.append("?");
        sb.insert(0, "http://203.0.113.10:8810");
        return sb.toString();
    }

    /**
     * Only the keyword is sent, encoded with Uri.encode; no locale or watch id is added.
     */
    public static String getSearchSuggestUrl(String keyword) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/suggest/");

        sb.append("?keyword=");
        sb.append(Uri.encode(keyword));

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();
    }

    /**
     * Absolute version of the path searchApp builds, for callers that fetch the reply themselves
     * and then parse it with getSearchApp.
     */
    public static String getSearchAppUrl(String watchId, String keyword, int page, int size) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/app/search/");

        sb.append("?uuid=");
        sb.append(watchId);
        sb.append("&keyword=");
        sb.append(Uri.encode(keyword));
        sb.append("&locale=");
        sb.append(Utils.getDefaultLocaleCode());
        sb.append("&start=");
        sb.append(page);
        sb.append("&end=");
        sb.append(size);

        sb.insert(0, "http://203.0.113.10:8810");

        return sb.toString();
    }

    /**
     * Same rules as getAppList: the result is never null, rejected entries are skipped, and a
     * failure keeps the apps parsed before it.
     */
    public static List<AppInfo> getSearchApp(String jsonStr) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONArray jSONArray = json.getJSONArray("list");
            int appCount = jSONArray.length();
            JSONObject obj;
            AppInfo app;
            for (int i = 0; i < appCount; i++) {
                obj = jSONArray.getJSONObject(i);
                app = simpleAppInfoFromJson(obj);
                if (app != null) {
                    list.add(app);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
