package jo.mod.animationblock.client;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.JOrbisAudioStream;
import net.minecraft.client.sounds.LoopingAudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Reproduce y detiene sonidos de modelos basándose en la proximidad del jugador local,
 * usando el índice de sonido resuelto por ModelEntity.resolveSoundIndex().
 *
 * Cada entidad con sonido tiene su propia TickableSoundInstance con audio 3D posicional,
 * stream OGG desde memoria, y fade entrante/saliente para sonidos en loop.
 */
@OnlyIn(Dist.CLIENT)
public final class ProximitySoundPlayer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds at most one instance per entity id; stopped entries are pruned at the start of each
     * tick.
     */
    private static final Map<Integer, EntitySoundInstance> activeSounds    = new HashMap<>();
    /**
     * Rastrea qué sonidos de un solo uso ya se reprodujeron para cada entidad.
     * Mapea entityId → ResourceLocation del sonido reproducido.
     * Se limpia al salir del rango (para permitir reproducir en la siguiente entrada).
     */
    private static final Map<Integer, ResourceLocation>    oneShotPlayed   = new HashMap<>();
    /** Sonidos ya registrados en el SoundManager; evita registrarlos de nuevo. */
    private static final Set<ResourceLocation>             registeredSounds = new HashSet<>();

    private ProximitySoundPlayer() {}

    /**
     * Llamado en ClientTickEvent.Post. Recorre todos los ModelEntities cercanos y
     * garantiza que el estado de instancia de audio coincida con el soundIndex y
     * la distancia actuales del jugador. activeSounds mapea
     * entityId → EntitySoundInstance.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            // Leaving the world stops all audio and forgets one-shot markers; registeredSounds
            // survives until the next login.
            stopAll();
            return;
        }

        // Entries whose sound finished or faded out are dropped, so updateEntity can start a new
        // one.
        activeSounds.entrySet().removeIf(e -> e.getValue().isStopped());

        // -2: la entidad no tiene sonido propio
        mc.level.getEntitiesOfClass(ModelEntity.class,
                player.getBoundingBox().inflate(64),
                e -> e.getSoundIndex() != -2)
            .forEach(entity -> updateEntity(entity, player, mc.getSoundManager()));
    }

    private static void updateEntity(ModelEntity entity, Player player, SoundManager soundManager) {
        int id       = entity.getId();
        // A negative index means no sound right now; any playing instance is stopped.
        int soundIdx = entity.resolveSoundIndex();

        if (soundIdx < 0) {
            stopEntity(id, soundManager);
            return;
        }

        RuntimeModelDefinition def = RuntimeModelRegistry.getModel(entity.getModelId());
        if (def == null) {
            stopEntity(id, soundManager);
            return;
        }

        // The index may point past the variants after a model reload.
        if (soundIdx >= def.soundCount()) {
            stopEntity(id, soundManager);
            return;
        }

        RuntimeModelDefinition.SoundVariant variant = def.soundVariants().get(soundIdx);

        float dist     = player.distanceTo(entity);
        float proxDist = entity.getSoundProximityDistance();
        // Distance is measured centre to centre here, while the instance measures to the bounding
        // box, so the two range checks can disagree near the edge.
        boolean inRange = dist <= proxDist;
        boolean isLoop = entity.isSoundLoop();

        if (!inRange) {
            // A looping instance fades itself out and then stops; stopping it here would skip the
            // fade-out. Looping sounds keep no marker, since they restart freely when the player
            // comes back.
            if (isLoop) return;
            // Jugador se alejó: detener audio y liberar el marcador de reproducción para que el
            // siguiente acercamiento lo reproduzca.
            stopEntity(id, soundManager);
            oneShotPlayed.remove(id);
            return;
        }

        // Dentro de rango: evitar reproducción doble si este sonido sin loop ya se reprodujo.
        if (!isLoop && variant.resource().equals(oneShotPlayed.get(id))) {
            return;
        }

        // Dentro de rango: asegurarse de que el EntitySoundInstance correcto se está reproduciendo.
        EntitySoundInstance existing = activeSounds.get(id);
        // Replacing on a variant change also stops the old instance first, so an entity never has
        // two sounds.
        if (existing == null || existing.isStopped() || !existing.soundLoc.equals(variant.resource())) {
            stopEntity(id, soundManager);
            try {
                byte[] oggBytes = Files.readAllBytes(variant.file());
                ensureSoundRegistered(soundManager, variant);
                // The audible range matches the proximity distance.
                SoundEvent event = SoundEvent.createFixedRangeEvent(
                        variant.resource(), proxDist);
                EntitySoundInstance inst = new EntitySoundInstance(
                        event, variant.resource(), entity, oggBytes,
                        entity.getSoundFadeInTicks(), entity.getSoundFadeOutTicks(),
                        proxDist, entity.isSoundLoop());
                activeSounds.put(id, inst);
                soundManager.queueTickingSound(inst);
                if (!isLoop) {
                    // The marker is set only after a successful queue; a load failure retries on
                    // the next tick.
                    oneShotPlayed.put(id, variant.resource());
                }
            } catch (Exception e) {
                LOGGER.error("[PSP] Failed to load sound '{}'", variant.resource(), e);
            }
        }
    }

    private static void stopEntity(int entityId, SoundManager soundManager) {
        EntitySoundInstance inst = activeSounds.remove(entityId);
        // Instances that already stopped are not stopped again, only dropped.
        if (inst != null && !inst.isStopped()) {
            soundManager.stop(inst);
        }
    }

    /** Detiene todos los sonidos activos. Llamado cuando no hay jugador o mundo. */
    public static void stopAll() {
        SoundManager sm = Minecraft.getInstance().getSoundManager();
        activeSounds.values().forEach(sm::stop);
        activeSounds.clear();
        oneShotPlayed.clear();
    }

    /** Limpia la caché de sonidos registrados al conectarse a un mundo. */
    public static void clearRegistered() {
        // Registry entries put in the manager are not removed; only this cache is reset, so the
        // next play registers again.
        registeredSounds.clear();
    }

    /**
     * Registra en el SoundManager una entrada para este SoundVariant
     * si aún no fue registrada.
     */
    private static void ensureSoundRegistered(SoundManager soundManager,
                                              RuntimeModelDefinition.SoundVariant variant) {
        ResourceLocation soundLoc = variant.resource();
        if (registeredSounds.contains(soundLoc)) return;

        String path = soundLoc.getPath();
        // Same "sounds/" prefix stripping as in InteractionSoundPlayer, so both paths register the
        // same file location.
        String soundPath = path.startsWith("sounds/")
                ? path.substring("sounds/".length()) : path;
        ResourceLocation soundFileLoc = ResourceLocation.fromNamespaceAndPath(soundLoc.getNamespace(), soundPath);

        Sound sound = new Sound(soundFileLoc,
                ConstantFloat.of(1.0f), ConstantFloat.of(1.0f),
                1, Sound.Type.FILE, true, false, 16);
        WeighedSoundEvents wse = new WeighedSoundEvents(soundLoc, null);
        wse.addSound(sound);
        soundManager.registry.put(soundLoc, wse);
        registeredSounds.add(soundLoc);
    }

    /**
     * Instancia de sonido con tick que transmite el OGG desde memoria y sigue a la entidad.
     * Los sonidos en loop hacen fade-in/out según la proximidad vía el volumen de la instancia.
     * Un sonido de un solo uso se reproduce una vez y termina cuando el stream se acaba.
     *
     * canStartSilent() = true permite que el sonido arranque con volumen 0 y suba con el fade.
     */
    private static final class EntitySoundInstance extends AbstractTickableSoundInstance {
        final ResourceLocation soundLoc;
        private final ModelEntity      entity;
        private final byte[]           oggBytes;
        private final int              fadeInTicks;
        private final int              fadeOutTicks;
        private final float            proximityDist;
        private final boolean          loop;

        private int     fadeTick   = 0;
        private boolean fadingOut  = false;
        /** Sonidos sin loop: marca que el sonido ya fue iniciado (evita re-disparo). */
        private boolean played    = false;

        EntitySoundInstance(SoundEvent event, ResourceLocation soundLoc, ModelEntity entity,
                            byte[] oggBytes, int fadeInTicks, int fadeOutTicks,
                            float proximityDist, boolean loop) {
            super(event, SoundSource.AMBIENT, RandomSource.create());
            this.soundLoc      = soundLoc;
            this.entity        = entity;
            this.oggBytes      = oggBytes;
            // A value of at least 1 prevents division by zero in the volume ratios.
            this.fadeInTicks   = Math.max(1, fadeInTicks);
            this.fadeOutTicks  = Math.max(1, fadeOutTicks);
            this.proximityDist = proximityDist;
            this.loop          = loop;
            this.looping       = loop;  // Minecraft repetirá el stream automáticamente para loops
            this.delay         = 0;
            // The volume starts at 0 and rises through tick(); this needs canStartSilent() to be
            // true.
            this.volume        = 0.0f;
            this.x = entity.getX();
            this.y = entity.getY();
            this.z = entity.getZ();
        }

        @Override public boolean canStartSilent() { return true; }

        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers,
                                                        Sound sound,
                                                        boolean looping) {
            return CompletableFuture.supplyAsync(() -> {
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(oggBytes);
                    if (loop) {
                        // LoopingAudioStream reopens the decoder on the same in-memory stream.
                        return new LoopingAudioStream(JOrbisAudioStream::new, in);
                    }
                    return new JOrbisAudioStream(in);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to open OGG stream for " + soundLoc, e);
                }
            });
        }

        @Override
        public void tick() {
            if (entity.isRemoved()) {
                this.stop();
                return;
            }

            // Rastrear la entidad cada tick para que el audio siga sus movimientos
            this.x = entity.getX();
            this.y = entity.getY();
            this.z = entity.getZ();

            LocalPlayer player = Minecraft.getInstance().player;
            if (player == null) {
                this.stop();
                return;
            }

            double distSq = entity.getBoundingBox().distanceToSqr(player.position());
            // The check squares both sides to avoid a sqrt; the comparison is to the nearest point
            // of the box.
            boolean inRange = distSq <= (double) proximityDist * proximityDist;

            // Once started, one-shots ignore range; updateEntity stops them when the player
            // leaves.
            if (!loop) {
                // Sin loop: volumen completo desde el primer tick
                if (!played) {
                    played = true;
                    this.volume = 1.0f;
                }
                // El SoundEngine detiene el sonido cuando el stream termina.
                return;
            }

            // Loop: fade in/out con proximidad
            if (!inRange && !fadingOut) {
                fadingOut = true;
                // The fade-out always starts from the full length, even if the fade-in had not
                // finished; this can jump the volume up to 1.
                fadeTick  = fadeOutTicks;
            }

            if (fadingOut) {
                // For example, with fadeOutTicks=20 the volume drops 19/20, 18/20 and so on, and
                // stops at 0 after 20 ticks. A fade-out is never reversed, even if the player
                // comes back.
                fadeTick--;
                if (fadeTick <= 0) {
                    this.stop();
                    return;
                }
                this.volume = (float) fadeTick / fadeOutTicks;
            } else {
                // For example, with fadeInTicks=10 the volume reaches 1.0 after 10 in-range ticks.
                if (fadeTick < fadeInTicks) fadeTick++;
                this.volume = (float) fadeTick / fadeInTicks;
            }
        }
    }
}
