// Stand-in for Minecraft's Mth: the maths helpers the code calls.
package net.minecraft.util;

public class Mth {
    public static float wrapDegrees(float value) {
        float f = value % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    public static float approachDegrees(float current, float target, float maxDelta) {
        float delta = wrapDegrees(target - current);
        return current + Math.max(-maxDelta, Math.min(maxDelta, delta));
    }

    /**
     * Exact Math.atan2 here; Minecraft's Mth.atan2 is a faster table-based approximation.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }

    public static float rotLerp(float delta, float start, float end) {
        return start + delta * wrapDegrees(end - start);
    }
}
