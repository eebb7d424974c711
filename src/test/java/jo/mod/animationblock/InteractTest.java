package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animation.RawAnimation;
import standin.Host;

/** Use without the wand on a model; the pause rules of interaction and proximity. */
class InteractTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    @AfterEach
    void clear() {
        SoundManager sm = Minecraft.getInstance().getSoundManager();
        sm.getPlayingSounds().forEach(sm::stop);
        clearWorld();
    }

    /** A placed model given the robot on its edit screen, which stays open. */
    static ModelEntity robot() {
        ModelEntity e = placeModel();
        pick("Model", "robot");
        return e;
    }

    static void pick(String name, String value) {
        for (int i = 0; i < 5 && !widget(Button.class, name + ":").getMessage().getString().endsWith(": " + value); i++)
            press(name + ":");
    }

    static String clip(ModelEntity e) {
        RawAnimation a = onClient(e).getAnimatableInstanceCache().getManagerForId(e.getId())
                .getAnimationControllers().get("controller").getCurrentRawAnimation();
        return a == null ? null : a.getAnimationStages().get(0).animationName();
    }

    static List<SoundInstance> playing() {
        return Minecraft.getInstance().getSoundManager().getPlayingSounds();
    }

    @Test // the clip plays for its length, movement waits for the move-trigger ticks
    void useWithoutTheWandPlaysTheClipForItsLengthAndPausesTheWalk() {
        ModelEntity e = robot();
        pick("Animation", "idle");
        pick("Interaction anim", "wave");
        type("Move trigger ticks", "15");
        press("Next");
        pick("Interaction stop", "ON");
        press("Done");
        holdNothing();
        Host.use();
        e.addWaypoint(e.position());
        e.addWaypoint(e.position().add(0, 0, 10));
        Host.ticks(9);
        assertEquals("wave", clip(e));
        Host.tick();
        assertEquals("idle", clip(e));
        Host.ticks(5);
        assertEquals(2.5, e.getZ(), 1e-9);
        Host.ticks(10);
        assertTrue(e.getZ() > 3, "walks after the pause: " + e.getZ());
    }

    @Test // the chosen variant plays once, at the entity, not looping, at full volume
    void theInteractionPayloadPlaysTheChosenVariantOnceAtTheEntity() {
        ModelEntity e = robot();
        pick("Interaction anim", "wave");
        press("Next");
        pick("Interaction sound", "ping");
        press("Done");
        holdNothing();
        Host.tick();
        Host.use();
        assertEquals(1, playing().size());
        SoundInstance s = playing().get(0);
        assertEquals("sounds/runtime/robot/ping", s.getLocation().getPath());
        assertEquals(List.of(e.getX(), e.getY(), e.getZ()), List.of(s.getX(), s.getY(), s.getZ()));
        assertFalse(s.isLooping());
        assertEquals(1f, s.getVolume());
        e.setInteractionSoundIndex(-1); // random: one of the variants
        Host.ticks(11);
        Host.use();
        assertEquals(2, playing().size());
        assertTrue(playing().get(1).getLocation().getPath().startsWith("sounds/runtime/robot/"));
    }

    @Test // proximity stop pauses while the player is within the distance of the hitbox, reverse while not
    void proximityStopAndReversePauseByTheNearestPlayersDistance() {
        ModelEntity e = robot();
        press("Done");
        assertFalse(e.isMovementPaused());
        e.setProximityStop(true);
        assertTrue(e.isMovementPaused());
        Host.placePlayer(0.5, 64, 6.9, 0, 0);
        assertTrue(e.isMovementPaused());
        Host.placePlayer(0.5, 64, 7.1, 0, 0);
        assertFalse(e.isMovementPaused());
        e.setProximityStop(false);
        e.setProximityReverse(true);
        assertTrue(e.isMovementPaused());
        look(0, 0);
        assertFalse(e.isMovementPaused());
    }

    @Test // reverse holds until a click (which sends the sound) and moves only during the countdown; stop pauses for it
    void interactionReverseAndStopFollowTheMoveTriggerCountdown() {
        ModelEntity e = robot();
        press("Done");
        holdNothing();
        e.setInteractionReverse(true);
        e.setMoveTriggerTicks(5);
        e.setInteractionSoundIndex(0);
        Host.ticks(3);
        assertTrue(e.isMovementPaused());
        Host.use();
        assertEquals(1, playing().size());
        Host.ticks(4);
        assertFalse(e.isMovementPaused());
        Host.tick();
        assertTrue(e.isMovementPaused());
        e.setInteractionReverse(false);
        e.setInteractionStop(true);
        assertFalse(e.isMovementPaused());
        Host.use();
        Host.ticks(3);
        Host.use();
        Host.ticks(1);
        assertTrue(e.isMovementPaused());
        Host.tick();
        assertFalse(e.isMovementPaused());
    }
}
