// Stand-in for GeckoLib's raw geometry Bone.
package software.bernie.geckolib.loading.json.raw;

import javax.annotation.Nullable;

public record Bone(String name, @Nullable String parent, @Nullable double[] pivot, @Nullable Cube[] cubes) {
}
