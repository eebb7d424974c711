// Stand-in for Minecraft's SoundBufferLibrary (the game's own sound files; none here).
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
