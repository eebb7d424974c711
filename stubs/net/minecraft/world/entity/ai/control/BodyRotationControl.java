// Stand-in for Minecraft's BodyRotationControl: by default the body faces where the mob faces.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void clientTick() {
        // Snaps at once; Minecraft's control turns the body gradually.
        mob.yBodyRot = mob.getYRot();
    }
}
