// Stand-in for Minecraft's MoveControl: turns the mob to its wanted position and walks it there at its movement speed.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX(), dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 5.0E-4) return;
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.setYRot(Mth.approachDegrees(mob.getYRot(), yaw, 90.0F));
        double step = Math.min(distance, speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Writes velocity directly; Minecraft's sets the mob's speed and forward input for travel
        // to apply, and jumps when the target is higher.
        mob.setDeltaMovement(dx / distance * step, mob.getDeltaMovement().y, dz / distance * step);
    }

    protected enum Operation { WAIT, MOVE_TO }
}
