// Local stand-in for the learning platform's API server: content served from the seed files.
package com.ixberix.apiserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * <pre>
 * apidea/Other act=OpenImg    project_id -> data {url, pic_url, isurl}   (splash.json), else 101
 * apidea/Other act=getAppList project_id -> data {"app-list": page url}  (apps.json), else 101
 * </pre>
 */
final class ContentActs {
    private ContentActs() {
    }

    static void register(ApiServer server) {
        server.route("Other", "OpenImg", ContentActs::openImg);
        server.route("Other", "getAppList", ContentActs::appList);
    }

    static Reply openImg(Map<String, String> p, Session s) {
        JsonObject ad = forProject(s.store.splash, p);
        return ad == null ? Reply.error(Status.NO_DATA, "暂无广告") : Reply.ok("成功", ad.deepCopy());
    }

    static Reply appList(Map<String, String> p, Session s) {
        JsonObject apps = forProject(s.store.apps, p);
        return apps == null ? Reply.error(Status.NO_DATA, "暂无应用") : Reply.ok("成功", apps.deepCopy()).flat();
    }

    /** The seed entry for the request's project_id (the app's default project is 38). */
    private static JsonObject forProject(JsonObject byProject, Map<String, String> p) {
        String projectId = p.getOrDefault("project_id", "");
        return byProject.has(projectId) ? byProject.getAsJsonObject(projectId) : null;
    }
}
