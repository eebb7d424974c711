// Stand-in for Minecraft's SoundInstance.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    @Nullable
    WeighedSoundEvents resolve(SoundManager manager);

    Sound getSound();

    boolean isLooping();

    float getVolume();

    double getX();

    double getY();

    double getZ();

    default boolean canStartSilent() { return false; }

    /**
     * Abstract in this stub; Minecraft's default gets the stream from the SoundBufferLibrary.
     */
    CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping);
}
