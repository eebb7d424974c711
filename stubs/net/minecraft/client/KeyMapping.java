// Stand-in for Minecraft's KeyMapping: whether the key is held.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean isDown;

    public KeyMapping(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isDown() { return isDown; }
    public void setDown(boolean value) { isDown = value; }
}
