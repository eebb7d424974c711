package jo.mod.animationblock.client;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Reproduce sonidos de interacción con posición 3D en la entidad.
 *
 * Usa una instancia de sonido de un solo uso (sin loop) que lee el OGG desde memoria.
 *
 * El sonido siempre se reproduce independientemente de la distancia del jugador —
 * el umbral de proximidad solo se aplica en ProximitySoundPlayer.
 */
@OnlyIn(Dist.CLIENT)
public final class InteractionSoundPlayer {

    private static final Logger LOGGER = LogUtils.getLogger();

    private InteractionSoundPlayer() {}

    /**
     * Reproduce un sonido de interacción en {@code entityId}.
     *
     * @param entityId          ID de la entidad ModelEntity (debe estar cargada en el cliente)
     * @param soundVariantIndex Índice en soundVariants de la definición del modelo. -1 = aleatorio.
     */
    public static void playInteractionSound(int entityId, int soundVariantIndex) {
        Minecraft mc = Minecraft.getInstance();
        // There is no world at the title screen or while disconnected.
        if (mc.level == null) return;

        Entity ent = mc.level.getEntity(entityId);
        // The id may point to an entity that is not loaded yet or is of another type, so the sound
        // is skipped without any error.
        if (!(ent instanceof ModelEntity entity)) {
            return;
        }

        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(entity.getModelId());
        // -1 picks a random variant, the same encoding as the ambient sound index.
        if (def != null && soundVariantIndex == -1 && def.soundCount() > 0) {
            soundVariantIndex = (int) (Math.random() * def.soundCount());
        }
        // An out-of-range index plays nothing.
        if (def == null || soundVariantIndex < 0 || soundVariantIndex >= def.soundCount()) {
            return;
        }

        RuntimeModelDefinition.SoundVariant variant = def.soundVariants().get(soundVariantIndex);
        SoundManager sm = mc.getSoundManager();

        try {
            // The file is read before registration, so a missing file is logged and nothing is
            // registered for it.
            byte[] oggBytes = Files.readAllBytes(variant.file());
            ensureRegistered(sm, variant);

            // 16 blocks is the hearing range of the positional sound, independent of proximity
            // settings.
            SoundEvent event = SoundEvent.createFixedRangeEvent(
                    variant.resource(),
                    16.0f  // distancia máxima de audio 3D
            );

            OneShotInstance instance = new OneShotInstance(
                    event, variant.resource(),
                    entity.getX(), entity.getY(), entity.getZ(),
                    oggBytes);
            sm.play(instance);

        } catch (Exception e) {
            LOGGER.error("[ISP] Failed to play interaction sound '{}'", variant.resource(), e);
        }
    }

    private static void ensureRegistered(SoundManager sm, RuntimeModelDefinition.SoundVariant variant) {
        // There is no local cache here; the sound manager registry itself serves as the guard
        // against duplicates.
        if (sm.registry.containsKey(variant.resource())) return;
        String path = variant.resource().getPath();
        // A leading "sounds/" is stripped because Sound resolves its path under sounds/. For
        // example, "sounds/foo/bar" becomes "foo/bar".
        String soundPath = path.startsWith("sounds/") ? path.substring("sounds/".length()) : path;
        ResourceLocation soundFileLoc = ResourceLocation.fromNamespaceAndPath(
                variant.resource().getNamespace(), soundPath);
        Sound sound =
                new Sound(
                        soundFileLoc,
                        ConstantFloat.of(1.0f), ConstantFloat.of(1.0f),
                        1, Sound.Type.FILE,
                        true, false, 16);
        WeighedSoundEvents wse =
                new WeighedSoundEvents(variant.resource(), null);
        wse.addSound(sound);
        // The registry entry lets the sound engine resolve the event's location; the audio itself
        // comes from getStream.
        sm.registry.put(variant.resource(), wse);
    }

    /**
     * Instancia de sonido de un solo uso. Se reproduce una vez y termina
     * cuando el stream OGG se agota. No hace loop.
     */
    private static final class OneShotInstance extends AbstractSoundInstance {
        private final byte[]           oggBytes;
        private final ResourceLocation soundLoc;

        OneShotInstance(SoundEvent event, ResourceLocation soundLoc,
                        double x, double y, double z,
                        byte[] oggBytes) {
            // A fresh random source per instance; pitch and volume are constants, so it does not
            // affect playback.
            super(event, SoundSource.AMBIENT, RandomSource.create());
            this.soundLoc  = soundLoc;
            this.oggBytes  = oggBytes;
            this.looping   = false;
            this.volume    = 1.0f;
            this.x = x; this.y = y; this.z = z;
        }

        /**
         * A volume-0 start is refused, and the volume is fixed at 1.
         */
        @Override public boolean canStartSilent() { return false; }

        @Override
        public CompletableFuture<AudioStream> getStream(
                SoundBufferLibrary soundBuffers,
                Sound sound,
                boolean looping) {
            // The stream opens off the calling thread; a decode failure surfaces as a failed
            // future.
            return CompletableFuture.supplyAsync(() -> {
                try {
                    return new JOrbisAudioStream(new ByteArrayInputStream(oggBytes));
                } catch (Exception e) {
                    throw new RuntimeException("Failed to open OGG stream for " + soundLoc, e);
                }
            });
        }
    }
}
