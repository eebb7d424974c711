// Stand-in for GeckoLib's GeoCube: a box in model pixels.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(Vec3 origin, Vec3 size) {
}
