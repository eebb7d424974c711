// Stand-in for GeckoLib's GeometryTree: the first geometry's bones arranged under their parents.
package software.bernie.geckolib.loading.object;

import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.loading.json.raw.Bone;
import software.bernie.geckolib.loading.json.raw.MinecraftGeometry;
import software.bernie.geckolib.loading.json.raw.Model;

public record GeometryTree(Map<String, BoneStructure> topLevelBones) {
    public static GeometryTree fromModel(Model model) {
        MinecraftGeometry geometry = model.minecraftGeometry()[0];
        Map<String, BoneStructure> all = new LinkedHashMap<>();
        Map<String, BoneStructure> top = new LinkedHashMap<>();
        Bone[] bones = geometry.bones() == null ? new Bone[0] : geometry.bones();
        for (Bone bone : bones) all.put(bone.name(), new BoneStructure(bone, new LinkedHashMap<>()));
        for (Bone bone : bones) {
            BoneStructure parent = bone.parent() == null ? null : all.get(bone.parent());
            (parent == null ? top : parent.children()).put(bone.name(), all.get(bone.name()));
        }
        return new GeometryTree(top);
    }
}
