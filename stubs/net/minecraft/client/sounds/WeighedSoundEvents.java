// Stand-in for Minecraft's WeighedSoundEvents: a weighted list of sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents implements Weighted<Sound> {
    private final List<Weighted<Sound>> list = new ArrayList<>();

    /**
     * Ignores both arguments, while Minecraft keeps the subtitle for getSubtitle.
     */
    public WeighedSoundEvents(ResourceLocation location, @Nullable String subtitle) {}

    public void addSound(Weighted<Sound> accessor) { list.add(accessor); }

    @Override
    public int getWeight() { return list.stream().mapToInt(Weighted::getWeight).sum(); }

    @Override
    @Nullable
    public Sound getSound(RandomSource random) {
        int weight = getWeight();
        // Gives null here, where Minecraft gives SoundManager.EMPTY_SOUND.
        if (list.isEmpty() || weight == 0) return null;
        int pick = random.nextInt(weight);
        for (Weighted<Sound> entry : list) {
            pick -= entry.getWeight();
            if (pick < 0) return entry.getSound(random);
        }
        return null;
    }
}
