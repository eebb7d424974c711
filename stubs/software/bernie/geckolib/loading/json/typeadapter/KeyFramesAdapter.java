// Stand-in for GeckoLib's KeyFramesAdapter: the Gson that reads geometry files and an "animations" object.
package software.bernie.geckolib.loading.json.typeadapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

public final class KeyFramesAdapter {
    public static final Gson GEO_GSON = new GsonBuilder().setLenient()
            .registerTypeAdapter(BakedAnimations.class, (JsonDeserializer<BakedAnimations>) (json, type, context) -> {
                Map<String, Animation> animations = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                    JsonObject clip = entry.getValue().getAsJsonObject();
                    // Keyframes are never read. A clip without animation_length gets length 0,
                    // whereas GeckoLib works the length out from the clip's keyframes.
                    double seconds = clip.has("animation_length") ? clip.get("animation_length").getAsDouble() : 0;
                    animations.put(entry.getKey(), new Animation(entry.getKey(), seconds * 20));
                }
                return new BakedAnimations(animations);
            })
            .create();

    private KeyFramesAdapter() {}
}
