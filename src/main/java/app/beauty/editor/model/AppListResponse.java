package app.beauty.editor.model;

import java.util.List;

/**
 * The app-list server's answer: {"apps": [ {name, packageName, imageUrl}, ... ]}.
 */
public class AppListResponse {

    /**
     * Gson leaves this null when the answer has no "apps" key.
     */
    public List<AppInfo> apps;

    public List<AppInfo> getApps() {
        return apps;
    }
}
