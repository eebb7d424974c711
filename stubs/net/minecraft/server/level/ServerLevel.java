// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false);
    }

    @Override
    public List<ServerPlayer> players() {
        return getEntitiesOfClass(ServerPlayer.class, new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7), p -> true);
    }
}
