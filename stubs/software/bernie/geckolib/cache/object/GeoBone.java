// Stand-in for GeckoLib's GeoBone.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;

/**
 * Has no pivot, rotation, scale or hidden flag, which GeckoLib bones carry.
 */
public class GeoBone {
    @Nullable
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();

    public GeoBone(@Nullable GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Nullable
    public GeoBone getParent() { return parent; }
    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }
    public List<GeoCube> getCubes() { return cubes; }
}
