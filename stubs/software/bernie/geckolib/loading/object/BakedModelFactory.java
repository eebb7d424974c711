// Stand-in for GeckoLib's BakedModelFactory: bakes a geometry tree into bones and cubes.
package software.bernie.geckolib.loading.object;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.phys.Vec3;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.loading.json.raw.Cube;

public interface BakedModelFactory {
    BakedModelFactory DEFAULT = new BakedModelFactory() {};

    /**
     * Ignores the namespace; GeckoLib first looks up a factory registered for it.
     */
    static BakedModelFactory getForNamespace(String namespace) { return DEFAULT; }

    default BakedGeoModel constructGeoModel(GeometryTree geometryTree) {
        List<GeoBone> bones = new ArrayList<>();
        for (BoneStructure structure : geometryTree.topLevelBones().values()) bones.add(constructBone(structure, null));
        return new BakedGeoModel(bones);
    }

    default GeoBone constructBone(BoneStructure structure, @Nullable GeoBone parent) {
        GeoBone bone = new GeoBone(parent, structure.self().name());
        // Keeps only each cube's origin and size; GeckoLib also bakes pivots, rotations and UVs.
        if (structure.self().cubes() != null) {
            for (Cube cube : structure.self().cubes())
                bone.getCubes().add(new GeoCube(new Vec3(cube.origin()[0], cube.origin()[1], cube.origin()[2]), new Vec3(cube.size()[0], cube.size()[1], cube.size()[2])));
        }
        for (BoneStructure child : structure.children().values()) bone.getChildBones().add(constructBone(child, bone));
        return bone;
    }
}
