// Stand-in for GeckoLib's raw Model: a Bedrock geometry file.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.annotations.SerializedName;

public record Model(@SerializedName("format_version") String formatVersion,
                    @SerializedName("minecraft:geometry") MinecraftGeometry[] minecraftGeometry) {
}
