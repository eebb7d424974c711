/*
 * Checks what use and attack with the wand do to a looked-at model in Move, Rotate, Scale and
 * Hitbox mode. fresh() places a model, closes the edit screen that placing opens, sets the mode
 * and aims at the model's north face. The local attack() and use() tick before acting. The step
 * sizes come from the static WandSettings, which reset() restores after each test.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import jo.mod.animationblock.client.WandModeHandler.Mode;
import jo.mod.animationblock.client.WandSettings;
import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The wand's Move, Rotate, Scale and Hitbox modes on a model. */
class WandTransformTest {

    @BeforeAll
    static void start() {
        boot();
    }

    @AfterEach
    void reset() {
        WandSettings.mode = Mode.EDIT;
        WandSettings.scaleStep = 0.1f;
        WandSettings.hitboxStep = 0.1f;
        clearWorld();
    }

    /** A new model at (0.5, 64, 2.5), the player looking at its north face. */
    private static ModelEntity fresh(Mode mode) {
        ModelEntity e = placeModel();
        // Placing opens the edit screen, and it is closed so the following attacks and uses act on
        // the world.
        Minecraft.getInstance().setScreen(null);
        WandSettings.mode = mode;
        look(0, 30);
        return e;
    }

    private static void attack() {
        Host.tick();
        Host.attack();
    }

    private static void use() {
        Host.tick();
        Host.use();
    }

    @Test
    void movesTurnsAndScalesTheLookedAtModel() {
        ModelEntity e = fresh(Mode.MOVE);
        attack();
        // Looking south along +z, an attack pushes the model one move step away: 2.5 + 0.25 =
        // 2.75. A use then pulls it back.
        assertEquals(2.75, e.getZ(), 1e-6);
        assertEquals(2.75, onClient(e).getZ(), 1e-6, "client copy snapped before the next sync");
        use();
        assertEquals(2.5, e.getZ(), 1e-6);
        WandSettings.mode = Mode.ROTATE;
        attack();
        assertEquals(45, e.getModelYaw(), 1e-4);
        use();
        use();
        // Attack turns by +45 and use by -45, so one attack followed by two uses ends at -45.
        assertEquals(-45, e.getModelYaw(), 1e-4);
        WandSettings.mode = Mode.SCALE;
        attack();
        assertEquals(1.1, e.getModelScale(), 1e-6);
        WandSettings.scaleStep = 5;
        use();
        // Use shrinks by the scale step, but 1.1 - 5 would go below zero, so the scale stops at
        // 0.1.
        assertEquals(0.1, e.getModelScale(), 1e-6);
        assertEquals(0.5, e.getX(), 1e-9);
        assertEquals(64, e.getY(), 1e-9);
    }

    @Test // the move follows the look's dominant axis and its sign: looking west along x, looking down along y
    void movesAlongTheDominantLookAxis() {
        ModelEntity e = fresh(Mode.MOVE);
        Host.placePlayer(3.5, 64, 2.5, 90, 30);
        attack();
        // Looking west from x 3.5, x is the dominant axis with a negative sign, so the attack
        // moves the model from 0.5 to 0.25.
        assertEquals(0.25, e.getX(), 1e-6);
        assertEquals(64, e.getY(), 1e-6);
        assertEquals(2.5, e.getZ(), 1e-6);
        // Pitch 90 looks straight down, so y dominates and the move gives 64 - 0.25 = 63.75.
        Host.placePlayer(0.25, 66, 2.5, 0, 90);
        attack();
        assertEquals(63.75, e.getY(), 1e-6);
        assertEquals(0.25, e.getX(), 1e-6);
        assertEquals(2.5, e.getZ(), 1e-6);
    }

    @Test
    void growsAndShrinksTheLookedAtFace() {
        ModelEntity e = fresh(Mode.HITBOX);
        use();
        // At the north face, use grows min z from -0.5 to -0.6 by the 0.1 hitbox step and leaves
        // max z at 0.5. Two attacks then shrink it to -0.4.
        assertEquals(-0.6, e.getHitboxMinZ(), 1e-6);
        assertEquals(0.5, e.getHitboxMaxZ(), 1e-6);
        attack();
        attack();
        assertEquals(-0.4, e.getHitboxMinZ(), 1e-6);
        Host.tick();
        Host.pickBlock();
        assertEquals(-0.4, e.getHitboxMinZ(), 1e-6, "pick block is neither use nor attack");
        // The client hitbox is in world space, so subtracting the entity's z of 2.5 gives the same
        // -0.4.
        assertEquals(-0.4, onClient(e).getCustomHitbox().minZ - 2.5, 1e-6);
    }

    @Test // a face pushed past the opposite one stops 0.05 short of it, on the min side and on the max side
    void keepsMinAndMaxAGapApart() {
        ModelEntity e = fresh(Mode.HITBOX);
        WandSettings.hitboxStep = 5;
        attack();
        // Pushing min z of -0.5 by 5 would pass max z 0.5, so it stops at 0.5 - 0.05 = 0.45.
        assertEquals(0.45, e.getHitboxMinZ(), 1e-6);
        Host.placePlayer(0.5, 66, 2.98, 0, 90);
        // Looking down from above, the attack pushes the top face down, and max y stops at min y 0
        // plus 0.05.
        attack();
        assertEquals(0.05, e.getHitboxMaxY(), 1e-6);
        assertEquals(0, e.getHitboxMinY(), 1e-9);
    }
}
