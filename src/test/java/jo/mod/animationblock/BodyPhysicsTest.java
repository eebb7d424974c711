package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import jo.mod.animationblock.entity.ModelEntity;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Body turning, knockback without harm, and the pushable, collision and gravity flags. */
class BodyPhysicsTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    static ModelEntity model() {
        clearWorld();
        return placeModel();
    }

    @Test
    void bodyTurnsTowardsItsYawAtTheRotationSpeedEasingIn() {
        ModelEntity e = model();
        e.setRotationSpeed(90);
        e.setYRot(0);
        for (float expected : new float[] {90, 45, 22.5f}) {
            Host.tick();
            assertEquals(expected, e.yBodyRot, 1e-3);
        }
    }

    @Test
    void aHitPushesAwayFromTheAttackerOnlyWithKnockbackAndNeverHarms() {
        ModelEntity e = model();
        holdNothing();
        look(0, 45);
        Host.attack();
        Host.tick();
        assertEquals(2.5, e.getZ(), 1e-9);
        e.setKnockbackEnabled(true);
        Host.attack();
        Host.tick();
        assertTrue(e.getZ() > 2.8);
        assertEquals(0.5, e.getX(), 1e-9);
        assertEquals(e.getMaxHealth(), e.getHealth());
    }

    @Test
    void pushableCollisionModeAndGravityTakeEffect() {
        ModelEntity e = model();
        Host.placePlayer(0.5, 64, 2.2, 0, 0);
        Host.tick();
        assertEquals(2.5, e.getZ(), 1e-9);
        e.setPushable(true);
        Host.tick();
        assertTrue(e.getZ() > 2.5);
        e.setPushable(false);
        e.moveTo(0.5, 70, 2.5);
        Host.ticks(5);
        assertEquals(70, e.getY(), 1e-9);
        e.setGravity(true);
        e.setCollidable(0);
        Host.ticks(5);
        assertEquals(70, e.getY(), 1e-9);
        assertTrue(e.noPhysics);
        assertFalse(e.canBeCollidedWith());
        e.setCollidable(2);
        assertTrue(e.canBeCollidedWith());
        e.setCollidable(1);
        assertFalse(e.canBeCollidedWith());
        Host.ticks(40);
        assertEquals(64, e.getY(), 1e-9);
        assertTrue(e.onGround());
    }
}
