// Stand-in for Minecraft's MappedRegistry: entries kept in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public void register(ResourceLocation name, T value) {
        // Duplicates throw, but unlike Minecraft there is no frozen state that rejects late
        // registration.
        if (byId.putIfAbsent(name, value) != null) throw new IllegalStateException("Duplicate registration " + name + " in " + key);
    }

    @Override
    public T get(ResourceLocation name) { return byId.get(name); }

    @Override
    public ResourceLocation getKey(T value) {
        return byId.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
