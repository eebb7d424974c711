/*
 * Shows a non-pausing panel for editing the static WandSettings: a mode row, four step fields with
 * preset buttons, two display toggles and a Done button. Mode buttons and toggles write
 * WandSettings as soon as they are clicked. The step fields and their presets only change text
 * until onClose parses each field and stores it. init and render each work out the panel origin
 * from the screen size on their own, so their vertical offsets must stay in step.
 */
package jo.mod.animationblock.client.screen;

import jo.mod.animationblock.client.WandModeHandler;
import jo.mod.animationblock.client.WandSettings;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class WandSettingsScreen extends Screen {
    // Panel: [label][... ][field][1][0.1]
    // All controls within 340px panel starting at x+8
    private static final int PANEL_W  = 340;
    /**
     * Only used to centre the panel vertically; the label rows drawn in render assume the row
     * spacing used in init.
     */
    private static final int PANEL_H  = 238;
    private static final int ROW      = 24;

    private EditBox moveBox;
    private EditBox rotateBox;
    private EditBox scaleBox;
    private EditBox hitboxBox;
    /**
     * Indexed by Mode ordinal and filled in init, so render can look up the selected mode's
     * button.
     */
    private final Button[] modeButtons = new Button[WandModeHandler.Mode.values().length];

    public WandSettingsScreen() {
        super(Component.literal("Wand Settings"));
    }

    @Override
    protected void init() {
        int px = (this.width - PANEL_W) / 2;
        int py = (this.height - PANEL_H) / 2;
        int x  = px + 8;
        int y  = py + 24;

        // Mode selection row — one 52px wide button per mode, 54px apart
        for (WandModeHandler.Mode m : WandModeHandler.Mode.values()) {
            WandModeHandler.Mode mode = m;
            // Writes the mode at once; the button label never changes because render derives the
            // highlight from WandSettings.mode.
            Button btn = Button.builder(Component.literal(m.label), b -> WandSettings.mode = mode)
                .bounds(x + m.ordinal() * 54, y, 52, 20).build();
            modeButtons[m.ordinal()] = btn;
            addRenderableWidget(btn);
        }
        // A 20px button plus 8px of spacing puts the first step row at py + 52, the same base
        // render uses for its labels.
        y += 28;

        // Move step
        int labelW = 80, fieldW = 56, presetW = 36, gap = 4;
        // With x = px + 8, the field starts at px + 92, the presets at px + 152 and px + 192, and
        // the row ends at px + 228, inside the 340px panel.
        int fieldX  = x + labelW + gap;
        int p1X     = fieldX + fieldW + gap;
        int p2X     = p1X + presetW + gap;

        moveBox = addRenderableWidget(new EditBox(font, fieldX, y, fieldW, 18, Component.literal("Move step")));
        moveBox.setValue(String.valueOf(WandSettings.moveStep));
        // Allows digits with at most one dot and no sign, so negatives cannot be typed, but "" or
        // "." still get through; onClose's parse rejects those and keeps the old value.
        moveBox.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));
        // A preset only replaces the text; nothing reaches WandSettings until onClose.
        addPreset(p1X, y, "1", moveBox, 1.0f);
        addPreset(p2X, y, "0.1", moveBox, 0.1f);
        y += ROW;

        // Rotate step
        rotateBox = addRenderableWidget(new EditBox(font, fieldX, y, fieldW, 18, Component.literal("Rotate step")));
        rotateBox.setValue(String.valueOf(WandSettings.rotateStep));
        rotateBox.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));
        addPreset(p1X, y, "45", rotateBox, 45.0f);
        addPreset(p2X, y, "5", rotateBox, 5.0f);
        y += ROW;

        // Scale step
        scaleBox = addRenderableWidget(new EditBox(font, fieldX, y, fieldW, 18, Component.literal("Scale step")));
        scaleBox.setValue(String.valueOf(WandSettings.scaleStep));
        scaleBox.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));
        addPreset(p1X, y, "1", scaleBox, 1.0f);
        addPreset(p2X, y, "0.1", scaleBox, 0.1f);
        y += ROW;

        // Hitbox step
        hitboxBox = addRenderableWidget(new EditBox(font, fieldX, y, fieldW, 18, Component.literal("Hitbox step")));
        hitboxBox.setValue(String.valueOf(WandSettings.hitboxStep));
        hitboxBox.setFilter(s -> s.matches("[0-9]*\\.?[0-9]*"));
        addPreset(p1X, y, "1", hitboxBox, 1.0f);
        addPreset(p2X, y, "0.1", hitboxBox, 0.1f);
        y += 28;

        // Show path line + proximity color toggles (side by side, half panel width each)
        int halfW = (PANEL_W - 16) / 2 - 2;
        addRenderableWidget(Button.builder(
            Component.literal("Pathfinding Line: " + (WandSettings.showPathLine ? "ON" : "OFF")),
            btn -> {
                // Flips the shared flag immediately and rebuilds the label from the new value, so
                // the text always matches the setting.
                WandSettings.showPathLine = !WandSettings.showPathLine;
                btn.setMessage(Component.literal("Pathfinding Line: " + (WandSettings.showPathLine ? "ON" : "OFF")));
            }).bounds(x, y, halfW, 20).build());
        addRenderableWidget(Button.builder(
            Component.literal("Prox Color: " + (WandSettings.showProximityColor ? "ON" : "OFF")),
            btn -> {
                WandSettings.showProximityColor = !WandSettings.showProximityColor;
                btn.setMessage(Component.literal("Prox Color: " + (WandSettings.showProximityColor ? "ON" : "OFF")));
            }).bounds(x + halfW + 4, y, halfW, 20).build());
        y += 28;

        // Done button
        addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
            .bounds(px + PANEL_W / 2 - 40, y, 80, 20).build());
    }

    /**
     * The 36px width matches presetW in init; the label is separate from the value written, and
     * String.valueOf(0.1f) gives "0.1".
     */
    private void addPreset(int x, int y, String label, EditBox box, float value) {
        addRenderableWidget(Button.builder(
            Component.literal(label), btn -> box.setValue(String.valueOf(value)))
            .bounds(x, y, 36, 18).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Render with the selected mode button's center as cursor so it is drawn as hovered,
        // marking the current mode.
        int selIdx = WandSettings.mode.ordinal();
        Button selBtn = modeButtons[selIdx];
        int fakeX = selBtn.getX() + selBtn.getWidth()  / 2;
        int fakeY = selBtn.getY() + selBtn.getHeight() / 2;
        // Widgets are drawn as if the cursor sat on the selected mode button, so that button shows
        // hovered and the button really under the mouse does not.
        super.render(g, fakeX, fakeY, partialTick);
        // Re-render the real hovered button on top so its hover tint shows correctly
        if (mouseX != fakeX || mouseY != fakeY) {
            for (GuiEventListener w : children()) {
                // The selected button is skipped because it is already tinted; only the first
                // match is redrawn.
                if (w instanceof Button btn && btn != selBtn && btn.isMouseOver(mouseX, mouseY)) {
                    btn.render(g, mouseX, mouseY, partialTick);
                    break;
                }
            }
        }

        int px = (this.width - PANEL_W) / 2;
        int py = (this.height - PANEL_H) / 2;
        int x  = px + 8;

        g.drawCenteredString(font, title, width / 2, py + 8, 0xFFFFFF);

        // py + 24 + 24 + 4 = py + 52 equals the move field's row from init, and the +4 offset sets
        // the text inside the 18px field.
        int labelY = py + 24 + 24 + 4;
        g.drawString(font, "Move step:",   x, labelY + 4, 0xCCCCCC); labelY += ROW;
        g.drawString(font, "Rotate step:", x, labelY + 4, 0xCCCCCC); labelY += ROW;
        g.drawString(font, "Scale step:",  x, labelY + 4, 0xCCCCCC); labelY += ROW;
        g.drawString(font, "Hitbox step:", x, labelY + 4, 0xCCCCCC);
    }

    @Override
    public void onClose() {
        try {
            // Values of zero or below are dropped, as is text that fails to parse, and each field
            // is handled on its own, so one bad entry does not block the others.
            float v = Float.parseFloat(moveBox.getValue());
            if (v > 0) WandSettings.moveStep = v;
        } catch (NumberFormatException ignored) {}
        try {
            float v = Float.parseFloat(rotateBox.getValue());
            if (v > 0) WandSettings.rotateStep = v;
        } catch (NumberFormatException ignored) {}
        try {
            float v = Float.parseFloat(scaleBox.getValue());
            if (v > 0) WandSettings.scaleStep = v;
        } catch (NumberFormatException ignored) {}
        try {
            float v = Float.parseFloat(hitboxBox.getValue());
            if (v > 0) WandSettings.hitboxStep = v;
        } catch (NumberFormatException ignored) {}
        // Runs after all four fields are stored, so the screen closes only once the settings are
        // written.
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
