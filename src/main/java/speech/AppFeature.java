package speech;

/**
 * The app features a voice command can open, by their spoken names.
 */
public enum AppFeature {
    KMPT("里程"),
    REAL_TIME_OIL("油價"),
    PARKING("停車場"),
    GAS_STATION("加油站"),
    TOILET("洗手間"),
    TRAVEL("旅遊"),
    NAVI("導航"),
    OTHER("");

    private final String mName;

    AppFeature(String name) {
        mName = name;
    }

    public static AppFeature fromName(String name) {
        for (AppFeature feature : values()) {
            if (feature != OTHER && feature.mName.equals(name)) {
                return feature;
            }
        }
        return OTHER;
    }
}
