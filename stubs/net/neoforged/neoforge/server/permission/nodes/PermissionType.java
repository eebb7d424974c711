// Stand-in for NeoForge's PermissionType.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionType<T> {
    private final Class<T> typeToken;

    PermissionType(Class<T> typeToken) {
        this.typeToken = typeToken;
    }

    public Class<T> typeToken() { return typeToken; }
}
