// Stand-in for Minecraft's ClientboundAddEntityPacket: what a client copy is set up from.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.world.entity.Entity;

/**
 * Only id, UUID, position and rotation; Minecraft's also carries entity type and velocity.
 */
public class ClientboundAddEntityPacket {
    private final int id;
    private final UUID uuid;
    private final double x, y, z;
    private final float yRot, xRot;

    public ClientboundAddEntityPacket(Entity entity) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        this.yRot = entity.getYRot();
        this.xRot = entity.getXRot();
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
}
