/*
 * Process-wide map from a location id to the last LocationInfo stored for it. A put with a known
 * id replaces the entry, and get with an unknown id gives null.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.Map;

public final class LocationInfoCollection {
    private static final LocationInfoCollection instance = new LocationInfoCollection();
    private final Map<String, LocationInfo> infos = new HashMap<>();

    public static LocationInfoCollection geti() {
        return instance;
    }

    public LocationInfo get(String id) {
        return infos.get(id);
    }

    public void put(LocationInfo info) {
        infos.put(info.getId(), info);
    }
}
