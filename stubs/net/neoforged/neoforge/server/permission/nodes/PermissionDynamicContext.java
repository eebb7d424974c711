// Stand-in for NeoForge's PermissionDynamicContext.
package net.neoforged.neoforge.server.permission.nodes;

/**
 * Empty here; NeoForge's holds a context key and its value.
 */
public final class PermissionDynamicContext<T> {
}
