package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static jo.mod.animationblock.InteractTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The clip chosen every frame and the ambient sound (helpers from InteractTest). */
class ClipSoundTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    @AfterEach
    void clear() {
        new InteractTest().clear();
    }

    @Test // a model first seen in a frame is loaded there and plays its base clip, hidden until the countdown ends
    void framesLoadTheModelAndPlayTheBaseClipOnceTheCountdownEnds() {
        ModelEntity e = placeModel();
        completeModel("late");
        RuntimeModelRegistry.rescan();
        e.setModelId("late");
        e.setAnimationId("walk");
        Host.tick();
        assertTrue(RuntimeModelRegistry.isClientModelLoaded("late"));
        assertEquals("walk", clip(e));
        Host.ticks(33);
        assertFalse(onClient(e).isReadyToRender());
        Host.tick();
        assertTrue(onClient(e).isReadyToRender());
    }

    @Test // interaction (timed, or by the reverse countdown) over proximity over base; reverse plays proximity while far
    void theInteractionClipBeatsTheProximityClipWhichBeatsTheBase() {
        ModelEntity e = robot();
        press("Done");
        holdNothing();
        e.setAnimationId("idle");
        e.setProximityAnimId("walk");
        e.setInteractionAnimId("wave");
        Host.tick();
        assertEquals("walk", clip(e));
        e.setInteractionTimedMode(true);
        e.setInteractionStopTicks(3);
        Host.use();
        Host.ticks(2);
        assertEquals("wave", clip(e));
        Host.tick();
        assertEquals("walk", clip(e));
        e.setProximityReverse(true);
        Host.tick();
        assertEquals("idle", clip(e));
        Host.placePlayer(0.5, 64, 9.5, 0, 0);
        Host.tick();
        assertEquals("walk", clip(e));
        e.setProximityReverse(false);
        Host.tick();
        assertEquals("idle", clip(e));
        look(0, 45);
        e.setInteractionReverse(true);
        e.setMoveTriggerTicks(15);
        Host.use();
        Host.ticks(14);
        assertEquals("wave", clip(e));
        Host.tick();
        assertEquals("walk", clip(e));
    }

    @Test // a looping sound fades in at the entity and, once the player leaves, fades out and stops
    void aLoopingSoundFadesInNearTheEntityAndOutWhenLeaving() {
        ModelEntity e = robot();
        press("Next");
        pick("Sound", "hum");
        type("Fade in ticks", "4");
        type("Fade out ticks", "4");
        press("Done");
        Host.tick();
        assertEquals(1, playing().size());
        SoundInstance s = playing().get(0);
        assertEquals("sounds/runtime/robot/hum", s.getLocation().getPath());
        assertEquals(List.of(e.getX(), e.getY(), e.getZ()), List.of(s.getX(), s.getY(), s.getZ()));
        assertTrue(s.isLooping());
        assertEquals(0.25f, s.getVolume());
        Host.ticks(3);
        assertEquals(1f, s.getVolume());
        Host.placePlayer(0.5, 64, 30.5, 0, 0);
        Host.tick();
        assertEquals(List.of(s), playing());
        assertEquals(0.75f, s.getVolume());
        Host.ticks(3);
        assertEquals(List.of(), playing());
    }

    @Test // a one-shot plays once per approach; a random variant is picked once for the entity
    void aOneShotPlaysOncePerApproachWithOneRandomPick() {
        robot();
        press("Next");
        pick("Sound", "Random");
        pick("Sound loop", "OFF");
        press("Done");
        Set<SoundInstance> seen = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            Host.tick();
            seen.addAll(playing());
        }
        assertEquals(1, seen.size());
        SoundInstance first = playing().get(0);
        Host.placePlayer(0.5, 64, 30.5, 0, 0);
        Host.tick();
        assertEquals(List.of(), playing());
        look(0, 0);
        Host.tick();
        assertEquals(1, playing().size());
        assertNotSame(first, playing().get(0));
        assertEquals(first.getLocation(), playing().get(0).getLocation());
    }
}
