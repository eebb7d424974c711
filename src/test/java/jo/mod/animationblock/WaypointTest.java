/*
 * Drives the model's waypoint feature end to end through the simulated host, checking both the
 * server model and its client copy. Each test builds its model with fresh(), which presses
 * edit-screen toggles, closes the screen, switches the wand to Waypoint mode and selects the
 * model; at() then uses the wand on a floor block. assertMarkersInOrder() compares the server's
 * marker entities with the model's list, and walk() ticks the game while recording the waypoint
 * the client copy heads for. The wand mode is static shared state, so reset() restores it and
 * clears the world after each test.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import jo.mod.animationblock.client.WandModeHandler.Mode;
import jo.mod.animationblock.client.WandSettings;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;

import net.minecraft.client.gui.components.Button;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Laying waypoints with the wand and walking them. */
class WaypointTest {

    @BeforeAll
    static void start() {
        boot();
    }

    @AfterEach
    void reset() {
        // The mode is static and survives the test, so it is set back here rather than left at
        // Waypoint or Move for the next test.
        WandSettings.mode = Mode.EDIT;
        clearWorld();
    }

    /** A new model, the edit screen's toggles pressed (in page order), then Done; selected with the wand in Waypoint mode. */
    private static ModelEntity fresh(String... toggles) {
        ModelEntity e = placeModel();
        for (String t : toggles) {
            // Toggles must be given in page order: Next is pressed, at most three times, only
            // while no button label starts with the toggle name, and paging never goes back, so
            // fresh("Collision", "Collision", ...) presses Collision twice on one page before
            // paging on.
            for (int i = 0; i < 3 && screen().children().stream()
                    .noneMatch(w -> w instanceof Button b && b.getMessage().getString().startsWith(t)); i++) press("Next");
            press(t);
        }
        press("Done");
        WandSettings.mode = Mode.WAYPOINT;
        look(0, 30);
        Host.tick();
        Host.use();
        return e;
    }

    /** Uses the wand looking straight down at the floor block (x, 63, z). */
    private static void at(int x, int z) {
        // Pitch 90 looks straight down, and the 0.5 offsets at y 64 put the player over the centre
        // of floor block (x, 63, z).
        Host.placePlayer(x + 0.5, 64, z + 0.5, 0, 90);
        Host.tick();
        Host.use();
    }

    /**
     * Expected position of a waypoint laid by at(x, z), for example wp(5, 5) is (5.5, 64, 5.5).
     */
    private static Vec3 wp(int x, int z) {
        return new Vec3(x + 0.5, 64, z + 0.5);
    }

    private static void assertMarkersInOrder(ModelEntity e) {
        List<WaypointMarkerEntity> markers = serverEntities(WaypointMarkerEntity.class).stream()
                .filter(m -> m.getOwnerId() == e.getId()).toList();
        assertEquals(e.getWaypointCount(), markers.size());
        // With the counts equal, distinct indices mean no two markers claim the same waypoint.
        assertEquals(markers.size(), markers.stream().mapToInt(WaypointMarkerEntity::getWpIndex).distinct().count());
        for (WaypointMarkerEntity m : markers) assertEquals(e.getWaypoint(m.getWpIndex()), m.position());
    }

    /** The client copy's target indices over the ticks, repeats collapsed; asserts the path nodes shown (or none). */
    private static List<Integer> walk(ModelEntity e, int ticks, boolean pathShown) {
        ModelEntity copy = onClient(e);
        List<Integer> seen = new ArrayList<>();
        boolean shown = false;
        for (int i = 0; i < ticks; i++) {
            Host.tick();
            int t = copy.getWaypointTargetIndex();
            // Only a change of target is kept, so ticks heading for 0, 0, 1, 1, 2 record [0, 1,
            // 2].
            if (seen.isEmpty() || seen.get(seen.size() - 1) != t) seen.add(t);
            List<Vec3> nodes = copy.getPathNodes();
            // A path counts as shown only if its last node is within one block of the waypoint
            // targeted on that tick.
            if (!nodes.isEmpty()) shown |= nodes.get(nodes.size() - 1).distanceTo(copy.getWaypoint(t)) < 1;
        }
        assertEquals(pathShown, shown);
        return seen;
    }

    @Test
    void laysMovesAndRemovesWaypointsWithTheWand() {
        ModelEntity e = fresh();
        assertFalse(e.hasGravity());
        at(5, 5);
        assertEquals(List.of(wp(5, 5)), e.getWaypoints());
        assertTrue(e.hasGravity());
        at(9, 5);
        assertMarkersInOrder(e);
        WandSettings.mode = Mode.MOVE;
        // Yaw 0 faces +z, so from z 2.5 the player looks along x 9.5 toward waypoint 1 at z 5.5.
        Host.placePlayer(9.5, 62.5, 2.5, 0, 0);
        Host.tick();
        Host.attack();
        assertEquals(new Vec3(9.5, 64, 5.75), e.getWaypoint(1));
        Host.tick();
        Host.use();
        assertEquals(wp(9, 5), e.getWaypoint(1));
        WandSettings.mode = Mode.WAYPOINT;
        // A wand use on a block that already holds a waypoint removes it.
        at(5, 5);
        assertEquals(List.of(wp(9, 5)), e.getWaypoints());
        assertMarkersInOrder(e);
        assertEquals(e.getWaypoints(), onClient(e).getWaypoints());
    }

    @Test // loop: the cheapest segment, the closing one included; ping-pong: the nearer end, a tie appends
    void insertsWaypointsWhereTheyCostLeast() {
        ModelEntity loop = fresh();
        at(5, 5); at(9, 5); at(9, 9); at(5, 9); at(7, 4); at(4, 7);
        // Trace with A(5,5), B(9,5), C(9,9): C costs the same on A-B and on the closing B-A and
        // lands at index 1, giving [A, C, B]; D(5,9) is cheapest on A-C, giving [A, D, C, B];
        // (7,4) costs 2.236 + 2.236 - 4 on the closing B-A and is appended; (4,7) costs the same
        // on A-D and goes at index 1.
        assertEquals(List.of(wp(5, 5), wp(4, 7), wp(5, 9), wp(9, 9), wp(9, 5), wp(7, 4)), loop.getWaypoints());
        assertMarkersInOrder(loop);
        reset();
        ModelEntity pingPong = fresh("Waypoint ping-pong");
        at(5, 5); at(9, 5); at(7, 8); at(4, 5);
        assertEquals(List.of(wp(4, 5), wp(5, 5), wp(9, 5), wp(7, 8)), pingPong.getWaypoints());
    }

    @Test
    void walksTheWaypointsInALoopAlongItsPath() {
        ModelEntity e = fresh();
        at(5, 5); at(9, 5); at(9, 9);
        // subList(0, 5) throws unless 250 ticks show at least five targets; in a loop the target
        // wraps from 2 back to 0.
        assertEquals(List.of(0, 1, 2, 0, 1), walk(e, 250, true).subList(0, 5));
    }

    @Test // ping-pong turns back at both ends; with no gravity (collision None) it flies, with no navigation path
    void fliesBackAndForthInPingPong() {
        ModelEntity e = fresh("Collision", "Collision", "Waypoint ping-pong");
        at(5, 5); at(9, 5); at(9, 9);
        // Ping-pong reverses at index 2 and at index 0 instead of wrapping, and subList(0, 7)
        // needs seven target changes within 300 ticks.
        assertEquals(List.of(0, 1, 2, 1, 0, 1, 2), walk(e, 300, false).subList(0, 7));
    }
}
