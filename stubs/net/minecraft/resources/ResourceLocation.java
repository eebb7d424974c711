// Stand-in for Minecraft's ResourceLocation: a namespaced id with the game's character rules.
package net.minecraft.resources;

import javax.annotation.Nullable;
import net.minecraft.ResourceLocationException;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation location = tryBuild(namespace, path);
        if (location == null) throw new ResourceLocationException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        return location;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        // A leading colon, as in ":stone", gives an empty namespace and throws here; Minecraft
        // reads it as minecraft:stone.
        return colon < 0 ? withDefaultNamespace(location) : fromNamespaceAndPath(location.substring(0, colon), location.substring(colon + 1));
    }

    @Nullable
    public static ResourceLocation tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static boolean isValidPath(String path) {
        return path.chars().allMatch(c -> c == '/' || isAllowed(c));
    }

    public static boolean isValidNamespace(String namespace) {
        return !namespace.isEmpty() && namespace.chars().allMatch(ResourceLocation::isAllowed);
    }

    private static boolean isAllowed(int c) {
        return c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override
    public String toString() { return namespace + ":" + path; }

    /**
     * Compares the whole "namespace:path" text; Minecraft orders by path first, then namespace.
     */
    @Override
    public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
