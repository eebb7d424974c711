// Stand-in for GeckoLib's raw MinecraftGeometry.
package software.bernie.geckolib.loading.json.raw;

import javax.annotation.Nullable;

public record MinecraftGeometry(@Nullable Bone[] bones) {
}
