// Stand-in for Minecraft's Options: the attack, use and pick-block keys.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    public final KeyMapping keyUse = new KeyMapping("key.use");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem");
}
