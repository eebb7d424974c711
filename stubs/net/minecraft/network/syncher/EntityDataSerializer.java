// Stand-in for Minecraft's EntityDataSerializer: values are copied as they are.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
