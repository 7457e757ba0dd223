package app.beauty.editor.model;

/**
 * One promoted app of the cross-promotion list: its name, its package (which makes its store
 * page address) and the address of its icon.
 */
public class AppInfo {

    /**
     * Gson fills these by field name, so they must match the JSON keys exactly.
     */
    public String name;
    public String packageName;
    public String imageUrl;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
