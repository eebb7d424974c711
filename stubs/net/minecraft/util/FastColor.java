// Stand-in for Minecraft's FastColor.
package net.minecraft.util;

public class FastColor {
    public static class ABGR32 {
        public static int alpha(int color) { return color >>> 24; }
    }
}
