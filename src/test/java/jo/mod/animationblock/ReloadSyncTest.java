/*
 * Checks that saving and reloading the world restores a model entity as a new entity with the same
 * settings, waypoints and interaction state, and that its waypoint markers come back exactly once.
 * It also checks that a client copy made after the reload receives the waypoints and model id.
 * model() starts each test from a world holding only players and one robot model with three
 * waypoints. reloaded() saves, reloads and returns the restored model, and settings() gathers
 * every persisted value so one list comparison covers them all.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;
import jo.mod.animationblock.model.RuntimeModelRegistry;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** A world reload keeps every setting, waypoints, interaction state and markers; tracking syncs. */
class ReloadSyncTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    static ModelEntity model() {
        // Discards everything except players, then ticks once, so the later get(0) lookups find
        // this test's model and not one left by an earlier test.
        serverEntities(Entity.class).forEach(x -> { if (!(x instanceof Player)) x.discard(); });
        Host.tick();
        ModelEntity e = placeModel();
        e.setModelId("robot");
        // Waypoints at (3.5, 64, 6.5), (6.5, 64, 6.5) and (9.5, 64, 6.5), so three markers are
        // expected.
        for (int x : new int[] {3, 6, 9}) e.addWaypoint(new Vec3(x + .5, 64, 6.5));
        return e;
    }

    static ModelEntity reloaded() {
        Host.saveAndReload();
        return serverEntities(ModelEntity.class).get(0);
    }

    /**
     * Covers position, yaw and the waypoint list along with every setter used below. The index in
     * the "setting i" message refers to this order.
     */
    static List<Object> settings(ModelEntity e) {
        return List.of(e.getModelId(), e.getAnimationId(), e.getModelScale(), e.getModelYaw(), e.getProximityAnimId(),
                e.getProximityDistance(), e.getTransitionTicks(), e.getTextureIndex(), e.getSoundIndex(),
                e.getSoundProximityDistance(), e.getSoundFadeInTicks(), e.getSoundFadeOutTicks(), e.isSoundLoop(),
                e.getInteractionAnimId(), e.getInteractionSoundIndex(), e.getHitboxMinX(), e.getHitboxMinY(),
                e.getHitboxMinZ(), e.getHitboxMaxX(), e.getHitboxMaxY(), e.getHitboxMaxZ(), e.getWaypointPauseTicks(),
                e.getWalkSpeed(), e.getRotationSpeed(), e.getPushable(), e.getCollidable(), e.getKnockbackEnabled(),
                e.hasGravity(), e.getInteractionStop(), e.getInteractionStopTicks(), e.getMoveTriggerTicks(),
                e.getInteractionReverse(), e.getInteractionTimedMode(), e.getWaypointPingPong(), e.getProximityStop(),
                e.getProximityReverse(), e.position(), e.getYRot(), e.getWaypoints());
    }

    @Test
    void reloadKeepsSettingsWaypointsInteractionStateAndRespawnsMarkers() {
        ModelEntity e = model();
        e.setAnimationId("idle"); e.setModelScale(2); e.setModelYaw(30); e.setProximityAnimId("wave");
        e.setProximityDistance(0.5f); e.setTransitionTicks(3); e.setTextureIndex(1); e.setSoundIndex(1);
        e.setSoundProximityDistance(9); e.setSoundFadeInTicks(7); e.setSoundFadeOutTicks(8); e.setSoundLoop(false);
        e.setInteractionAnimId("wave"); e.setInteractionSoundIndex(0); e.setHitboxMinX(-.6f); e.setHitboxMinY(-.1f);
        e.setHitboxMinZ(-.4f); e.setHitboxMaxX(.7f); e.setHitboxMaxY(1.2f); e.setHitboxMaxZ(.45f);
        e.setWaypointPauseTicks(5); e.setWalkSpeed(.3f); e.setRotationSpeed(40); e.setPushable(true);
        e.setCollidable(2); e.setKnockbackEnabled(true); e.setGravity(true); e.setInteractionStop(true);
        e.setInteractionStopTicks(9); e.setMoveTriggerTicks(100); e.setInteractionReverse(true);
        e.setInteractionTimedMode(true); e.setWaypointPingPong(true); e.setProximityStop(true); e.setProximityReverse(true);
        Host.tick();
        // Looked up again after the tick, because a setting change can make the server replace the
        // entity, as the transition respawn in the last test shows.
        e = serverEntities(ModelEntity.class).get(0);
        // Each value must differ from a freshly created entity's, so a setting lost by save and
        // load would show up as that default in the comparison.
        List<Object> before = settings(e), fresh = settings(animationblock.MODEL_ENTITY_TYPE.get().create(Host.serverLevel()));
        for (int i = 0; i < before.size(); i++) assertNotEquals(fresh.get(i), before.get(i), "setting " + i);
        // Using the model with an empty hand sets the interaction state that the reload must keep.
        holdNothing();
        look(0, 45);
        Host.use();

        ModelEntity after = reloaded();
        // The reload creates an entity with a new id, so markers are matched by that new id below.
        assertNotEquals(e.getId(), after.getId());
        assertEquals(before, settings(after));
        List<WaypointMarkerEntity> markers = serverEntities(WaypointMarkerEntity.class).stream()
                .filter(m -> m.getOwnerId() == after.getId()).toList();
        assertEquals(3, markers.size());
        for (int i = 0; i < 3; i++) assertEquals(after.getWaypoint(i), markers.get(i).position());
        // Markers keep waypoint order, and each carries its index 0, 1 or 2.
        for (int i = 0; i < 3; i++) assertEquals(i, markers.get(i).getWpIndex());
        // These three stops are switched off so they cannot cause the pause seen after 100 ticks,
        // which matches the move trigger ticks set above.
        after.setProximityStop(false);
        after.setProximityReverse(false);
        after.setInteractionStop(false);
        assertFalse(after.isMovementPaused());
        Host.ticks(100);
        assertTrue(after.isMovementPaused());
    }

    @Test
    void clientCopyMadeAfterReloadGetsWaypointsAndModel() {
        model();
        ModelEntity after = reloaded();
        Host.tick();
        // The client copy is made after the reload, so its waypoints and model id must come from
        // the sync and not from an earlier copy.
        assertEquals(3, onClient(after).getWaypoints().size());
        assertEquals(after.getWaypoints(), onClient(after).getWaypoints());
        assertEquals("robot", onClient(after).getModelId());
        assertTrue(RuntimeModelRegistry.isClientModelLoaded("robot"));
    }

    @Test
    void replacingOrReloadingTheEntityLeavesNoStaleMarkers() {
        // Changing transition ticks makes the server replace the entity. The count of three shows
        // the old entity's markers went with it.
        model().setTransitionTicks(4);
        Host.tick();
        assertEquals(3, serverEntities(WaypointMarkerEntity.class).size(), "after the transition respawn");
        reloaded();
        assertEquals(3, serverEntities(WaypointMarkerEntity.class).size(), "after the reload");
    }
}
