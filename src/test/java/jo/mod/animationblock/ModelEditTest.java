/*
 * Drives the model edit screen the way a player does, with button presses and typed text. It then
 * checks the resulting server entity, the standard.json defaults file in the model's folder, and
 * what happens when the edit permission is refused. Choosing a new model and pressing Done
 * replaces the placed entity after a tick, so the tests fetch the current entity with only()
 * rather than keeping the placed reference. The private helpers find widgets by label and read
 * back a fixed list of entity settings.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jo.mod.animationblock.client.screen.ModelEditScreen;
import jo.mod.animationblock.entity.ModelEntity;
import jo.mod.animationblock.entity.WaypointMarkerEntity;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The model edit screen, its actions and the model defaults, as the player uses them. */
class ModelEditTest {

    @BeforeAll
    static void start() {
        // Four complete model folders give the model selector four entries to cycle through. dino,
        // part and perm each also back a test of their own.
        for (String id : List.of("robot", "dino", "part", "perm")) completeModel(id);
        boot();
    }

    @AfterEach
    void clear() {
        // Removes what each test placed, so only() and the marker counts in the next test start
        // from an empty world.
        clearWorld();
    }

    @Test // Done applies every value, kept by the copy a transition change leaves; use reopens it filled
    void editsAModel() {
        ModelEntity placed = placeModel();
        choose("Model: ", "robot");
        choose("Animation: ", "wave");
        choose("Proximity anim: ", "idle");
        choose("Interaction anim: ", "walk");
        press("Texture: ");
        press("Collision: ");
        List<String> fields = List.of("Proximity distance", "Transition ticks", "Walk speed", "Rotation speed",
                "Interaction stop ticks", "Move trigger ticks", "Sound distance", "Fade in ticks", "Fade out ticks");
        List<String> values = List.of("5.5", "3", "0.5", "7.5", "11", "12", "8.5", "13", "14");
        // The first six numeric fields are on the first page. Next moves to the page that holds
        // the remaining three.
        for (int i = 0; i < 6; i++) type(fields.get(i), values.get(i));
        press("Next");
        press("Sound: ");
        press("Sound: ");
        press("Interaction sound: ");
        for (int i = 6; i < 9; i++) type(fields.get(i), values.get(i));
        for (String toggle : List.of("Sound loop", "Pushable", "Gravity", "Interaction reverse", "Proximity stop")) press(toggle);
        press("Next");
        press("Waypoint ping-pong");
        press("Done");
        assertNull(screen());
        Host.tick();
        // Changing the model makes the server replace the entity, so the placed one is gone and
        // only() returns its successor.
        assertTrue(placed.isRemoved());
        ModelEntity entity = only();
        // Order follows settings(). Texture 0 and collidable 2 come from one press of each
        // selector. Sound index 0 follows two Sound presses and interaction sound -1 follows one.
        // From isSoundLoop onward, the booleans show which of the five toggles flipped.
        String expected = "[robot, wave, idle, walk, 0, 2, 5.5, 3, 0.5, 7.5, 11, 12, 0, -1, 8.5, 13, 14,"
                + " false, true, false, true, false, true, true, false, false, true]";
        assertEquals(expected, settings(entity));

        Host.use();
        assertInstanceOf(ModelEditScreen.class, screen());
        assertEquals("0.5", widget(EditBox.class, "Walk speed").getValue());
        // The selector starts on robot and cycles dino, part, perm, then back to robot, which is
        // the order of the sorted model ids.
        for (String id : List.of("dino", "part", "perm", "robot")) {
            press("Model: ");
            assertEquals("Model: " + id, label("Model: "));
        }
        choose("Animation: ", "wave");
        type("Walk speed", ""); // an emptied field keeps the value the screen opened with
        press("Done");
        Host.tick();
        // With the model id unchanged, Done updates the same entity instead of replacing it. The
        // expected list still shows walk speed 0.5.
        assertFalse(entity.isRemoved());
        assertEquals(expected, settings(entity));
    }

    @Test // reset scale, rotation, hitbox and position (first waypoint, else block centre), clear, delete
    void screenActionsResetClearAndDelete() {
        ModelEntity e = placeModel();
        e.setModelScale(2);
        e.setModelYaw(90);
        e.setHitboxMinX(-1);
        e.setHitboxMaxY(2);
        e.addWaypoint(new Vec3(3.5, 64, 5.5));
        e.moveTo(1.2, 64.7, 2.9);
        press("Reset scale");
        press("Reset rotation");
        press("Reset hitbox");
        press("Reset position");
        assertEquals(1, e.getModelScale());
        assertEquals(0, e.getModelYaw());
        // The custom hitbox is in world space. A reset box spanning -0.5 to 0.5 in x and z and 0
        // to 1 in y, moved to the waypoint at (3.5, 64, 5.5), gives 3..4, 64..65, 5..6.
        assertEquals(new AABB(3, 64, 5, 4, 65, 6).toString(), e.getCustomHitbox().toString());
        // One waypoint means one marker entity, and Clear waypoints must discard it as well.
        assertEquals(1, serverEntities(WaypointMarkerEntity.class).size());
        press("Clear waypoints");
        assertEquals(0, e.getWaypointCount());
        assertEquals(0, serverEntities(WaypointMarkerEntity.class).size());
        e.moveTo(1.2, 64.7, 2.9);
        press("Reset position");
        // With no waypoints left, Reset position snaps to the centre of the entity's block: (1.2,
        // 64.7, 2.9) becomes (1.5, 64, 2.5).
        assertEquals(new Vec3(1.5, 64, 2.5), e.position());
        deleteButton().onPress();
        assertTrue(e.isRemoved());
        assertNull(screen());
    }

    @Test // Save defaults writes the screen's values, a first assignment applies them, Delete defaults removes them
    void savesAppliesAndDeletesModelDefaults() throws Exception {
        // standard.json in the model's own folder is where Save defaults writes and where Delete
        // defaults removes.
        Path file = modelDir("dino").resolve("standard.json");
        placeModel();
        choose("Model: ", "dino");
        type("Walk speed", "0.75");
        type("Transition ticks", "4");
        press("Next");
        press("Pushable");
        press("Save defaults");
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(0.75f, saved.get("walkSpeed").getAsFloat());
        assertEquals(4, saved.get("transitionTicks").getAsInt());
        assertTrue(saved.get("pushable").getAsBoolean());
        // Clearing between the two halves lets only() see just the second placement.
        clear();

        placeModel();
        choose("Model: ", "dino");
        // Only the model is chosen before Done. The saved walk speed, transition ticks and
        // pushable flag must therefore come from the file, not from the screen.
        press("Done");
        Host.tick();
        ModelEntity entity = only();
        assertEquals(0.75f, entity.getWalkSpeed());
        assertEquals(4, entity.getTransitionTicks());
        assertTrue(entity.getPushable());

        Host.use();
        // Use reopens the screen on the entity, whose model is now dino, so Delete defaults acts
        // on dino's file.
        press("Delete defaults");
        assertFalse(Files.exists(file));
    }

    @Test // a partial standard.json sets only its keys (also across the transition respawn), and only on the first assignment
    void partialDefaultsOnlyOnFirstAssignment() {
        // The file has only four keys, so every other setting must keep its own value. The walk
        // speed 0.4 typed on the screen, proximity distance 4 and hitbox min x -0.5 show this
        // below.
        write(modelDir("part").resolve("standard.json"),
                "{\"transitionTicks\":6,\"modelScale\":2.5,\"hitboxMaxY\":1.5,\"rotationSpeed\":9}");
        placeModel();
        choose("Model: ", "part");
        type("Walk speed", "0.4");
        press("Done");
        Host.tick();
        ModelEntity entity = only();
        assertEquals(6, entity.getTransitionTicks());
        assertEquals(2.5f, entity.getModelScale());
        assertEquals(1.5f, entity.getHitboxMaxY());
        assertEquals(9, entity.getRotationSpeed());
        assertEquals(0.4f, entity.getWalkSpeed());
        assertEquals(4, entity.getProximityDistance());
        assertEquals(-0.5f, entity.getHitboxMinX());

        Host.use();
        // The model is already assigned, so this Done must keep the typed rotation speed 3 rather
        // than reapply 9 from the file.
        type("Rotation speed", "3");
        press("Done");
        assertEquals(3, entity.getRotationSpeed());
    }

    @Test // without the edit permission no request from the screen changes anything
    @SuppressWarnings("unchecked")
    void nothingChangesWithoutTheEditPermission() throws Exception {
        // The file holds an empty object, and the later read checks it still contains exactly that
        // text.
        Path file = write(modelDir("perm").resolve("standard.json"), "{}");
        ModelEntity e = placeModel();
        e.setModelScale(2);
        e.setHitboxMaxY(2);
        e.addWaypoint(new Vec3(3.5, 64, 5.5));
        // Reflection replaces the node's default resolver with one that answers false. The finally
        // block restores the saved resolver so later tests keep the permission.
        Field resolver = PermissionNode.class.getDeclaredField("defaultResolver");
        resolver.setAccessible(true);
        Object granted = resolver.get(animationblock.EDIT_PERMISSION);
        resolver.set(animationblock.EDIT_PERMISSION, (PermissionNode.PermissionResolver<Boolean>) (p, u, c) -> false);
        try {
            choose("Model: ", "perm");
            type("Walk speed", "0.9");
            press("Save defaults");
            assertEquals("{}", Files.readString(file));
            press("Delete defaults");
            press("Reset scale");
            press("Reset hitbox");
            press("Reset position");
            press("Clear waypoints");
            deleteButton().onPress();
            assertTrue(Files.exists(file));
            assertFalse(e.isRemoved());
            assertEquals(2, e.getModelScale());
            assertEquals(2, e.getHitboxMaxY());
            // Reset position was refused, so the entity stays where it was placed instead of
            // moving to the waypoint at (3.5, 64, 5.5).
            assertEquals(new Vec3(0.5, 64, 2.5), e.position());
            assertEquals(1, e.getWaypointCount());
            // The tick and use reopen the screen for one more refused Done.
            Host.tick();
            Host.use();
            choose("Model: ", "perm");
            press("Done");
            // After the refused Done, the model is still unassigned and walk speed is still 0.25,
            // so neither the typed 0.9 nor any defaults were applied.
            assertEquals("", e.getModelId());
            assertEquals(0.25f, e.getWalkSpeed());
        } finally {
            resolver.set(animationblock.EDIT_PERMISSION, granted);
        }
    }

    /** Presses the selector until it shows the value. */
    private static void choose(String selector, String value) {
        // Capped at ten presses, so a value the selector never shows fails the assertion below
        // instead of looping forever.
        for (int i = 0; i < 10 && !label(selector).equals(selector + value); i++) press(selector);
        assertEquals(selector + value, label(selector));
    }

    /**
     * Matches the exact label Delete, not a prefix, because a prefix search would also find Delete
     * defaults.
     */
    private static Button deleteButton() {
        return screen().children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("Delete"))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    /**
     * Returns the whole label of the button found by its prefix, for example "Model: robot" for
     * "Model: ".
     */
    private static String label(String prefix) {
        return widget(Button.class, prefix).getMessage().getString();
    }

    /**
     * Asserts that exactly one model entity exists on the server, which also shows that a replaced
     * entity left no copy behind.
     */
    private static ModelEntity only() {
        List<ModelEntity> all = serverEntities(ModelEntity.class);
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Joins the settings in a fixed order that the expected string in editsAModel mirrors. Adding
     * a getter here means updating that string too.
     */
    private static String settings(ModelEntity e) {
        return List.of(e.getModelId(), e.getAnimationId(), e.getProximityAnimId(), e.getInteractionAnimId(),
                e.getTextureIndex(), e.getCollidable(), e.getProximityDistance(), e.getTransitionTicks(),
                e.getWalkSpeed(), e.getRotationSpeed(), e.getInteractionStopTicks(), e.getMoveTriggerTicks(),
                e.getSoundIndex(), e.getInteractionSoundIndex(), e.getSoundProximityDistance(),
                e.getSoundFadeInTicks(), e.getSoundFadeOutTicks(), e.isSoundLoop(), e.getPushable(),
                e.getKnockbackEnabled(), e.hasGravity(), e.getInteractionStop(), e.getInteractionReverse(),
                e.getProximityStop(), e.getProximityReverse(), e.getInteractionTimedMode(),
                e.getWaypointPingPong()).toString();
    }
}
