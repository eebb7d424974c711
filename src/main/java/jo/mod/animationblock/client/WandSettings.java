/*
 * Holds the wand's mode and per-mode step sizes as mutable statics, read by WandModeHandler
 * whenever it builds a payload.
 */
package jo.mod.animationblock.client;

/**
 * Client-side wand configuration.
 */
public final class WandSettings {
    public static WandModeHandler.Mode mode = WandModeHandler.Mode.EDIT;
    public static float moveStep = 0.25f;
    public static float rotateStep = 45.0f;
    public static float scaleStep = 0.1f;
    public static float hitboxStep = 0.1f;
    public static boolean showPathLine = false;
    public static boolean showProximityColor = false;

    private WandSettings() {}
}
