/*
 * Drives the wand settings screen through attacks, preset buttons, toggles and typed steps, and
 * checks the static WandSettings fields it writes. Typed and preset steps only apply when Done is
 * pressed, and a bad entry keeps its old step. The fields are static and shared with other tests,
 * so reset() restores the mode, the four steps and both toggles after each test.
 */
package jo.mod.animationblock;

import static jo.mod.animationblock.GameFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import jo.mod.animationblock.client.WandModeHandler.Mode;
import jo.mod.animationblock.client.WandSettings;
import jo.mod.animationblock.client.screen.WandSettingsScreen;
import jo.mod.animationblock.entity.ModelEntity;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** The wand settings screen opened by attacking with the wand. */
class WandSettingsTest {

    @BeforeAll
    static void start() {
        completeModel("robot");
        boot();
    }

    @AfterEach
    void reset() {
        WandSettings.mode = Mode.EDIT;
        WandSettings.moveStep = 0.25f;
        WandSettings.rotateStep = 45;
        WandSettings.scaleStep = 0.1f;
        WandSettings.hitboxStep = 0.1f;
        WandSettings.showPathLine = false;
        WandSettings.showProximityColor = false;
        clearWorld();
    }

    @Test // attack at a model in Edit mode or at nothing opens it; modes, presets, toggles; Done keeps the steps
    void attackOpensTheSettingsAndDoneKeepsTheSteps() {
        placeModel();
        // Attacking the placed model in Edit mode opens the screen.
        Host.attack();
        assertInstanceOf(WandSettingsScreen.class, screen());
        press("Move");
        assertEquals(Mode.MOVE, WandSettings.mode);
        press("Done");
        Host.tick();
        // In Move mode an attack at the model moves it instead, so no screen opens.
        Host.attack();
        assertNull(screen());
        Host.tick();

        // Looking straight up hits nothing, and that also opens the screen.
        look(0, -90);
        Host.attack();
        assertInstanceOf(WandSettingsScreen.class, screen());
        // Preset labels repeat across rows. The first 0.1 sets the move step and the second 1 sets
        // the scale step, as the checks after Done show.
        button("0.1", 0).onPress();
        press("5");
        button("1", 1).onPress();
        type("Hitbox step", "0.3");
        // Presets and typed text wait for Done, so the move step is still 0.25 here.
        assertEquals(0.25f, WandSettings.moveStep);
        press("Pathfinding Line");
        press("Prox Color");
        assertEquals("Pathfinding Line: ON", widget(Button.class, "Pathfinding Line").getMessage().getString());
        assertTrue(WandSettings.showPathLine && WandSettings.showProximityColor);
        press("Done");
        assertNull(screen());
        assertEquals(0.1f, WandSettings.moveStep);
        assertEquals(5f, WandSettings.rotateStep);
        assertEquals(1f, WandSettings.scaleStep);
        assertEquals(0.3f, WandSettings.hitboxStep);
    }

    @Test // letters are refused; an empty, "." or zero field keeps the old step while a good field still applies
    void badStepTextKeepsTheOldStep() {
        // Non-default starting steps, so a refused field is seen keeping its own old value rather
        // than the reset default.
        WandSettings.rotateStep = 30;
        WandSettings.scaleStep = 0.5f;
        WandSettings.hitboxStep = 0.2f;
        holdWand();
        look(0, -90);
        Host.attack();
        EditBox move = widget(EditBox.class, "Move step");
        type("Move step", "1.5");
        // insertText goes through the box's filter, which refuses the letter and leaves 1.5.
        move.insertText("x");
        assertEquals("1.5", move.getValue());
        type("Rotate step", ".");
        type("Scale step", "");
        type("Hitbox step", "0");
        press("Done");
        assertEquals(1.5f, WandSettings.moveStep);
        assertEquals(30f, WandSettings.rotateStep);
        assertEquals(0.5f, WandSettings.scaleStep);
        assertEquals(0.2f, WandSettings.hitboxStep);
    }

    /** The n-th button labelled exactly so (the presets repeat their labels). */
    private static Button button(String label, int n) {
        return screen().children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).skip(n).findFirst().orElseThrow();
    }
}
