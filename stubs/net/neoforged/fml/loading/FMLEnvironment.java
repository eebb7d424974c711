// Stand-in for FML's FMLEnvironment: the physical side, settable here so the dedicated-server branch can be loaded.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
