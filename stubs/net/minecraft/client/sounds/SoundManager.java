// Stand-in for Minecraft's SoundManager: the sound event registry (public here, as the access transformer makes it)
// and the instances playing; a sound's stream is opened, not played, and tickable ones are ticked each client tick.
package net.minecraft.client.sounds;

import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

public class SoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    public final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();
    private final Map<SoundInstance, AudioStream> playing = new LinkedHashMap<>();
    private final List<TickableSoundInstance> queuedTickableSounds = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound.resolve(this) == null || sound.getSound() == null) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
        if (sound.getVolume() == 0.0F && !sound.canStartSilent()) return;
        try {
            // Waits here for the stream; the game does not block on it.
            playing.put(sound, sound.getStream(soundBuffers, sound.getSound(), sound.isLooping()).join());
        } catch (RuntimeException e) {
            LOGGER.error("Failed to open the stream of {}", sound.getLocation(), e);
        }
    }

    public void queueTickingSound(TickableSoundInstance sound) { queuedTickableSounds.add(sound); }

    public void stop(SoundInstance sound) {
        AudioStream stream = playing.remove(sound);
        try {
            if (stream != null) stream.close();
        } catch (IOException e) {
            LOGGER.warn("Failed to close the stream of {}", sound.getLocation(), e);
        }
    }

    /** The instances playing now. */
    public List<SoundInstance> getPlayingSounds() { return new ArrayList<>(playing.keySet()); }

    /** One client tick: queued tickable sounds start, the playing ones tick, stopped ones are dropped. */
    public void tick() {
        List<TickableSoundInstance> queued = new ArrayList<>(queuedTickableSounds);
        queuedTickableSounds.clear();
        for (TickableSoundInstance sound : queued) if (!sound.isStopped()) play(sound);
        for (SoundInstance sound : getPlayingSounds()) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) stop(sound);
            }
        }
    }
}
