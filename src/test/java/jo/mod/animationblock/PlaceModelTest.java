package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import jo.mod.animationblock.client.screen.ModelEditScreen;
import jo.mod.animationblock.entity.ModelEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Use with the wand at a block or into the air places a model entity and opens its edit screen. */
class PlaceModelTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    @Test
    void placesCentredFacingThePlayerAndOpensTheEditScreen() {
        ModelEntity entity = placeModel();
        // Looking south (yaw 0) down at 45 degrees from eye height 65.62 hits the floor at z = 2.12.
        assertEquals(0.5, entity.getX(), 1e-9);
        // The model stands on the floor of the hit block.
        assertEquals(64, entity.getY(), 1e-9);
        // 2.12 lies in block z = 2, so the model goes to that block's centre 2.5; x is likewise
        // centred at 0.5.
        assertEquals(2.5, entity.getZ(), 1e-9);
        // Yaw 180 turns the model back north to face the player.
        assertEquals(180, entity.getYRot(), 1e-6);
        assertInstanceOf(ModelEditScreen.class, screen());
        // The client copy exists right after placing.
        assertNotNull(onClient(entity));
    }

    @Test
    void placesAtTheRayEndWhenLookingIntoTheAir() {
        holdWand();
        Host.placePlayer(0.5, 64, 0.5, 90, -30);
        Host.use();
        Host.tick();
        // x < -5 picks this model out from any placed by the other test.
        ModelEntity placed = serverEntities(ModelEntity.class).stream().filter(e -> e.getX() < -5).findFirst().orElseThrow();
        // Yaw 90 looks west; 10 blocks at -30 degrees pitch end at x = 0.5 - 8.66, y = 65.62 + 5.
        assertEquals(-8.5, placed.getX(), 1e-9);
        assertEquals(70, placed.getY(), 1e-9);
        // The model faces back east toward the player.
        assertEquals(270, placed.getYRot(), 1e-6);
    }
}
