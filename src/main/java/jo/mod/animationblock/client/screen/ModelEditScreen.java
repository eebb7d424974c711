/*
 * Holds a working copy of one entity's settings in its own fields, lets the player cycle choices
 * and type numbers, and sends payloads to the server. Each run of init claims layout slots in a
 * fixed order. Only rows whose slot falls on the current page get a widget, but every row still
 * advances the counter, so the final count gives pageCount. Prev and Next change the page and call
 * rebuildWidgets, which first copies edit box text into the NumField objects and then reruns init.
 * Done and Save defaults build a payload from the current fields; the reset, clear and delete
 * buttons send their payload right away.
 */
package jo.mod.animationblock.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import jo.mod.animationblock.model.RuntimeModelClientLoader;
import jo.mod.animationblock.model.RuntimeModelDefinition;
import jo.mod.animationblock.model.RuntimeModelRegistry;
import jo.mod.animationblock.network.DeleteModelDefaultsPayload;
import jo.mod.animationblock.network.DeleteModelEntityPayload;
import jo.mod.animationblock.network.ResetHitboxPayload;
import jo.mod.animationblock.network.ResetModelEntityPayload;
import jo.mod.animationblock.network.SaveModelDefaultsPayload;
import jo.mod.animationblock.network.SetWaypointPayload;
import jo.mod.animationblock.network.UpdateModelEntityPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Edits every setting of one ModelEntity. The rows are laid out in two columns and split into
 * pages; all values live in fields of the screen, so they survive page changes.
 */
public class ModelEditScreen extends Screen {
    // Panel fits the 427 x 240 GUI: 6 rows x 2 columns of settings, then 3 rows of buttons.
    private static final int PANEL_W  = 400;
    private static final int PANEL_H  = 232;
    /**
     * 22 pixels per row leaves a 2-pixel gap between the 20-pixel-high widgets.
     */
    private static final int ROW      = 22;
    private static final int ROWS     = 6;
    private static final int PER_PAGE = ROWS * 2;
    /**
     * Two columns take 188 + 8 + 188 = 384 pixels; with the 8-pixel left margin that is 392 of the
     * 400-pixel panel.
     */
    private static final int COL_W    = 188;
    private static final int COL_GAP  = 8;
    /**
     * The edit box sits at the right edge of its column, leaving 128 pixels for the label.
     */
    private static final int FIELD_W  = 60;
    private static final int BTN_W    = 93;

    /**
     * Empty text and a lone "." pass the filter so partial typing is possible; such text does not
     * parse and falls back to the opened value. There is no minus sign, so negative numbers cannot
     * be typed.
     */
    private static final Predicate<String> DECIMAL = s -> s.matches("[0-9]*\\.?[0-9]*");
    private static final Predicate<String> INTEGER = s -> s.matches("[0-9]*");
    /**
     * Indexed by collidable; values outside 0..2 are shown as the raw number instead.
     */
    private static final String[] COLLISION = {"None", "Custom", "Full"};

    /**
     * One number row. Its text is kept across page changes; text that does not parse falls back
     * to the value the screen was opened with.
     */
    private static final class NumField {
        final String name;
        final boolean decimal;
        final double opened;
        String text;
        EditBox box; // null while the row is on another page
        /**
         * Set by number() when the row is placed; render draws the label only while box is
         * non-null.
         */
        int labelX, labelY;

        NumField(String name, boolean decimal, double opened) {
            this.name = name;
            this.decimal = decimal;
            this.opened = opened;
            // The decimal text goes through a float, so 3 shows as "3.0"; integer rows truncate.
            this.text = decimal ? String.valueOf((float) opened) : String.valueOf((int) opened);
        }

        float f() {
            try { return Float.parseFloat(text); } catch (NumberFormatException e) { return (float) opened; }
        }

        int i() {
            // Example: "" or "12a" returns (int) opened.
            try { return Integer.parseInt(text); } catch (NumberFormatException e) { return (int) opened; }
        }
    }

    private final int entityId;
    private final List<String> modelOptions;
    /**
     * "" means no model or no animation.
     */
    private String modelId, animationId, proximityAnimId, interactionAnimId;
    /**
     * textureIndex -1 means random; sound indexes -2 mean none and -1 random; collidable indexes
     * COLLISION.
     */
    private int textureIndex, soundIndex, interactionSoundIndex, collidable;
    private boolean soundLoop, pushable, knockbackEnabled, gravity, interactionStop, interactionReverse,
            proximityStop, proximityReverse, interactionTimedMode, waypointPingPong;

    private final NumField proximityDistance, transitionTicks, soundDistance, fadeInTicks, fadeOutTicks,
            walkSpeed, rotationSpeed, interactionStopTicks, moveTriggerTicks;
    private final List<NumField> nums;

    /**
     * Zero-based; pageCount is recomputed on every init from the number of claimed slots.
     */
    private int page = 0;
    private int pageCount = 1;
    // Layout state set in init().
    private int left, top, slot, pageLabelX, pageLabelY;

    public ModelEditScreen(int entityId, List<String> modelIds, String selectedModelId, String selectedAnimationId,
                           String proximityAnimId, float proximityDistance, int transitionTicks,
                           int textureIndex, int soundIndex,
                           float soundProximityDistance, int soundFadeInTicks, int soundFadeOutTicks,
                           boolean soundLoop,
                           String interactionAnimId, int interactionSoundIndex,
                           float walkSpeed, float rotationSpeed,
                           boolean pushable, int collidable, boolean knockbackEnabled, boolean gravity,
                           boolean interactionStop, int interactionStopTicks, int moveTriggerTicks,
                           boolean interactionReverse, boolean proximityStop, boolean proximityReverse,
                           boolean interactionTimedMode, boolean waypointPingPong) {
        super(Component.literal("Edit Model"));
        this.entityId = entityId;
        // The current model stays selectable even if it is not listed, so "" (none) only appears
        // when the entity had no model.
        this.modelOptions = new ArrayList<>(modelIds);
        // Placed first, so next() from an unknown model still starts at the head of the list.
        if (!modelOptions.contains(selectedModelId)) modelOptions.add(0, selectedModelId);
        this.modelId = selectedModelId;
        this.animationId = selectedAnimationId;
        this.proximityAnimId = proximityAnimId;
        this.interactionAnimId = interactionAnimId;
        this.textureIndex = textureIndex;
        this.soundIndex = soundIndex;
        this.interactionSoundIndex = interactionSoundIndex;
        this.collidable = collidable;
        this.soundLoop = soundLoop;
        this.pushable = pushable;
        this.knockbackEnabled = knockbackEnabled;
        this.gravity = gravity;
        this.interactionStop = interactionStop;
        this.interactionReverse = interactionReverse;
        this.proximityStop = proximityStop;
        this.proximityReverse = proximityReverse;
        this.interactionTimedMode = interactionTimedMode;
        this.waypointPingPong = waypointPingPong;

        this.proximityDistance    = new NumField("Proximity distance", true, proximityDistance);
        this.transitionTicks      = new NumField("Transition ticks", false, transitionTicks);
        this.soundDistance        = new NumField("Sound distance", true, soundProximityDistance);
        this.fadeInTicks          = new NumField("Fade in ticks", false, soundFadeInTicks);
        this.fadeOutTicks         = new NumField("Fade out ticks", false, soundFadeOutTicks);
        this.walkSpeed            = new NumField("Walk speed", true, walkSpeed);
        this.rotationSpeed        = new NumField("Rotation speed", true, rotationSpeed);
        this.interactionStopTicks = new NumField("Interaction stop ticks", false, interactionStopTicks);
        this.moveTriggerTicks     = new NumField("Move trigger ticks", false, moveTriggerTicks);
        this.nums = List.of(this.proximityDistance, this.transitionTicks, this.soundDistance, this.fadeInTicks,
                this.fadeOutTicks, this.walkSpeed, this.rotationSpeed, this.interactionStopTicks,
                this.moveTriggerTicks);
    }

    @Override
    protected void init() {
        int px = (this.width - PANEL_W) / 2;
        int py = (this.height - PANEL_H) / 2;
        left = px + 8;
        top  = py + 20;
        slot = 0;
        // Rows that land on another page keep a null box, so readFields skips them and render
        // draws no label for them.
        for (NumField n : nums) n.box = null;

        // Settings, filled column by column: slots 0-5 left, 6-11 right, then the next page.
        selector("Model", () -> orNone(modelId), this::cycleModel);
        selector("Animation", () -> orNone(animationId), () -> animationId = next(animOptions(), animationId));
        selector("Proximity anim", () -> orNone(proximityAnimId),
            () -> proximityAnimId = next(animOptions(), proximityAnimId));
        selector("Interaction anim", () -> orNone(interactionAnimId),
            () -> interactionAnimId = next(animOptions(), interactionAnimId));
        selector("Texture", () -> textureLabel(textureIndex),
            () -> textureIndex = cycle(textureIndex, -1, textureCount()));
        selector("Collision", () -> collidable >= 0 && collidable < 3 ? COLLISION[collidable] : "" + collidable,
            () -> collidable = Math.floorMod(collidable + 1, 3));
        number(proximityDistance);
        number(transitionTicks);
        number(walkSpeed);
        number(rotationSpeed);
        number(interactionStopTicks);
        number(moveTriggerTicks);

        // Slot 12: the second page starts here.
        selector("Sound", () -> soundLabel(soundIndex), () -> soundIndex = cycle(soundIndex, -2, soundCount()));
        selector("Interaction sound", () -> soundLabel(interactionSoundIndex),
            () -> interactionSoundIndex = cycle(interactionSoundIndex, -2, soundCount()));
        number(soundDistance);
        number(fadeInTicks);
        number(fadeOutTicks);
        toggle("Sound loop", () -> soundLoop, v -> soundLoop = v);
        toggle("Pushable", () -> pushable, v -> pushable = v);
        toggle("Knockback", () -> knockbackEnabled, v -> knockbackEnabled = v);
        toggle("Gravity", () -> gravity, v -> gravity = v);
        toggle("Interaction stop", () -> interactionStop, v -> interactionStop = v);
        toggle("Interaction reverse", () -> interactionReverse, v -> interactionReverse = v);
        toggle("Proximity stop", () -> proximityStop, v -> proximityStop = v);

        // Slot 24: the third page starts here.
        toggle("Proximity reverse", () -> proximityReverse, v -> proximityReverse = v);
        toggle("Interaction timed mode", () -> interactionTimedMode, v -> interactionTimedMode = v);
        toggle("Waypoint ping-pong", () -> waypointPingPong, v -> waypointPingPong = v);
        // Rounds up: 27 claimed slots give (27 + 11) / 12 = 3 pages.
        pageCount = (slot + PER_PAGE - 1) / PER_PAGE;

        // Action buttons, the same on every page.
        int y = py + PANEL_H - 3 * ROW;
        // buildUpdate reads the edit boxes first, so unsaved typing on the current page is
        // included.
        action(0, y, "Save defaults", () -> send(toDefaults(buildUpdate())));
        // Sends whatever model is selected now, which may be "" when the entity has none.
        action(1, y, "Delete defaults", () -> send(new DeleteModelDefaultsPayload(modelId)));
        action(2, y, "Reset scale", () -> reset(ResetModelEntityPayload.SCALE));
        action(3, y, "Reset rotation", () -> reset(ResetModelEntityPayload.ROTATION));
        y += ROW;
        action(0, y, "Reset position", () -> reset(ResetModelEntityPayload.POSITION));
        action(1, y, "Reset hitbox", () -> send(new ResetHitboxPayload(entityId)));
        action(2, y, "Clear waypoints", () -> send(SetWaypointPayload.clearWaypoints(entityId)));
        action(3, y, "Delete", () -> {
            send(new DeleteModelEntityPayload(entityId));
            onClose();
        });
        y += ROW;
        action(0, y, "Prev", () -> {
            // Both buttons clamp the page, so pressing Prev on the first page or Next on the last
            // only rebuilds the same page.
            page = Math.max(0, page - 1);
            rebuildWidgets();
        });
        action(3, y, "Next", () -> {
            page = Math.min(pageCount - 1, page + 1);
            rebuildWidgets();
        });
        // Centred in the panel; columns 1 and 2 of this row are empty, so Done does not overlap
        // other buttons.
        int doneX = px + PANEL_W / 2 - BTN_W / 2;
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> {
            send(buildUpdate());
            onClose();
        }).bounds(doneX, y, BTN_W, 20).build());
        // Page number sits between Prev and Done.
        pageLabelX = (left + BTN_W + doneX) / 2;
        pageLabelY = y + 6;
    }

    /**
     * Reads the edit boxes back first, so typed text survives page changes and resizes.
     */
    @Override
    protected void rebuildWidgets() {
        // Must run before super, which clears the widgets and reruns init; init nulls every box,
        // and the typed text would be lost.
        readFields();
        super.rebuildWidgets();
    }

    private void readFields() {
        for (NumField n : nums) {
            if (n.box != null) n.text = n.box.getValue();
        }
    }

    // Row helpers

    /**
     * Claims the next layout slot; returns its top-left corner, or null when it is on another page.
     */
    private int[] nextSlot() {
        // Example on page 1: s = 14 gives col = (14 % 12) / 6 = 0 and row = 14 % 6 = 2, the third
        // row of the left column. The counter advances even for off-page slots.
        int s = slot++;
        if (s / PER_PAGE != page) return null;
        int col = (s % PER_PAGE) / ROWS;
        int row = s % ROWS;
        return new int[] {left + col * (COL_W + COL_GAP), top + row * ROW};
    }

    /**
     * A button labelled "Name: value" that advances the value when pressed.
     */
    private void selector(String name, Supplier<String> value, Runnable cycle) {
        int[] p = nextSlot();
        if (p == null) return;
        addRenderableWidget(Button.builder(Component.literal(name + ": " + value.get()), b -> {
            cycle.run();
            // Only this button's label is refreshed; cycleModel rebuilds all widgets itself.
            b.setMessage(Component.literal(name + ": " + value.get()));
        }).bounds(p[0], p[1], COL_W, 20).build());
    }

    private void toggle(String name, BooleanSupplier get, Consumer<Boolean> set) {
        // A selector whose cycle flips the boolean and whose value shows ON or OFF.
        selector(name, () -> get.getAsBoolean() ? "ON" : "OFF", () -> set.accept(!get.getAsBoolean()));
    }

    /**
     * A label (drawn in render) with an edit box at the right edge of the column.
     */
    private void number(NumField n) {
        int[] p = nextSlot();
        if (p == null) return;
        n.labelX = p[0];
        n.labelY = p[1] + 6;
        n.box = addRenderableWidget(new EditBox(font, p[0] + COL_W - FIELD_W, p[1] + 1, FIELD_W, 18,
            Component.literal(n.name)));
        // Caps typed input at 12 characters.
        n.box.setMaxLength(12);
        n.box.setFilter(n.decimal ? DECIMAL : INTEGER);
        // Restores the text kept in the NumField, so the value survives rebuilds.
        n.box.setValue(n.text);
    }

    /**
     * A button in one of the four columns of the bottom rows.
     */
    private void action(int col, int y, String label, Runnable onPress) {
        addRenderableWidget(Button.builder(Component.literal(label), b -> onPress.run())
            .bounds(left + col * (BTN_W + 4), y, BTN_W, 20).build());
    }

    // Values

    /**
     * Switches the model; choices that the new model does not have fall back to none/random, and
     * the widgets are rebuilt so every dependent label follows.
     */
    private void cycleModel() {
        // The animation names below are looked up for the newly selected model.
        modelId = next(modelOptions, modelId);
        List<String> names = RuntimeModelClientLoader.getAnimationNames(modelId);
        if (!names.contains(animationId)) animationId = "";
        if (!names.contains(proximityAnimId)) proximityAnimId = "";
        if (!names.contains(interactionAnimId)) interactionAnimId = "";
        // Indexes past the new model's variant count reset to Random for textures and None for
        // sounds; negative choices stay as they are.
        if (textureIndex >= textureCount()) textureIndex = -1;
        if (soundIndex >= soundCount()) soundIndex = -2;
        if (interactionSoundIndex >= soundCount()) interactionSoundIndex = -2;
        rebuildWidgets();
    }

    private List<String> animOptions() {
        // The leading "" makes "None" the first choice.
        List<String> list = new ArrayList<>();
        list.add("");
        list.addAll(RuntimeModelClientLoader.getAnimationNames(modelId));
        return list;
    }

    /** The entry after cur, wrapping; an unknown cur gives the first entry. */
    private static String next(List<String> list, String cur) {
        // Example: ["", "walk", "idle"] with cur "idle" (index 2) gives (2 + 1) % 3 = 0, which is
        // "". An unknown cur has index -1 and gives 0. Both callers always pass a list with at
        // least one entry.
        return list.get((list.indexOf(cur) + 1) % list.size());
    }

    /** Steps through min..count-1, wrapping back to min; out-of-range values also go to min. */
    private static int cycle(int v, int min, int count) {
        // Example for sounds with soundCount 0: -2 goes to -1, then -1 goes to -2, because 0 < 0
        // fails. For textures with count 0, -1 stays -1.
        return v >= min && v + 1 < count ? v + 1 : min;
    }

    private static String orNone(String s) {
        return s.isEmpty() ? "None" : s;
    }

    private RuntimeModelDefinition def() {
        // Null for no model or an id the registry does not know, which makes both counts 0.
        return modelId.isEmpty() ? null : RuntimeModelRegistry.getModel(modelId);
    }

    private int textureCount() {
        RuntimeModelDefinition d = def();
        return d != null ? d.textureCount() : 0;
    }

    private int soundCount() {
        RuntimeModelDefinition d = def();
        return d != null ? d.soundCount() : 0;
    }

    private String textureLabel(int i) {
        if (i < 0) return "Random";
        // "#i" covers an index the current model has no variant for.
        return i < textureCount() ? def().textureVariants().get(i).displayName() : "#" + i;
    }

    private String soundLabel(int i) {
        if (i <= -2) return "None";
        if (i == -1) return "Random";
        return i < soundCount() ? def().soundVariants().get(i).displayName() : "#" + i;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private void reset(byte what) {
        send(new ResetModelEntityPayload(entityId, what));
    }

    /**
     * The screen's current values; number fields whose text does not parse keep their opened value.
     */
    private UpdateModelEntityPayload buildUpdate() {
        // The current page's boxes are copied into the fields so the payload holds their latest
        // text.
        readFields();
        return new UpdateModelEntityPayload(entityId, modelId, animationId, proximityAnimId,
            proximityDistance.f(), transitionTicks.i(), textureIndex, soundIndex,
            soundDistance.f(), fadeInTicks.i(), fadeOutTicks.i(), soundLoop,
            interactionAnimId, interactionSoundIndex, walkSpeed.f(), rotationSpeed.f(),
            pushable, collidable, knockbackEnabled, gravity,
            interactionStop, interactionStopTicks.i(), moveTriggerTicks.i(),
            interactionReverse, proximityStop, proximityReverse, interactionTimedMode, waypointPingPong);
    }

    private static SaveModelDefaultsPayload toDefaults(UpdateModelEntityPayload u) {
        // Copies every value except the entity id.
        return new SaveModelDefaultsPayload(u.modelId(), u.animationId(), u.proximityAnimId(),
            u.proximityDistance(), u.transitionTicks(), u.textureIndex(), u.soundIndex(),
            u.soundProximityDistance(), u.soundFadeInTicks(), u.soundFadeOutTicks(), u.soundLoop(),
            u.interactionAnimId(), u.interactionSoundIndex(), u.walkSpeed(), u.rotationSpeed(),
            u.pushable(), u.collidable(), u.knockbackEnabled(), u.gravity(),
            u.interactionStop(), u.interactionStopTicks(), u.moveTriggerTicks(),
            u.interactionReverse(), u.proximityStop(), u.proximityReverse(),
            u.interactionTimedMode(), u.waypointPingPong());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // The title is centred 14 pixels above the first settings row.
        g.drawCenteredString(font, title, width / 2, top - 14, 0xFFFFFF);
        for (NumField n : nums) {
            // Only rows on the current page have a box, so only their labels are drawn.
            if (n.box != null) g.drawString(font, n.name + ":", n.labelX, n.labelY, 0xCCCCCC);
        }
        g.drawCenteredString(font, (page + 1) + "/" + pageCount, pageLabelX, pageLabelY, 0xCCCCCC);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
