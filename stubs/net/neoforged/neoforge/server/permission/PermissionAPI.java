// Stand-in for NeoForge's PermissionAPI with its default handler: a gathered node answers with its default resolver.
package net.neoforged.neoforge.server.permission;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Set<PermissionNode<?>> registeredNodes = new HashSet<>();

    private PermissionAPI() {}

    public static void initializePermissionAPI() {
        registeredNodes.clear();
        // NeoForge first runs a Handler gather step that can swap in a configured permission
        // handler; this stub skips that step.
        registeredNodes.addAll(NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes()).getNodes());
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!registeredNodes.contains(node)) throw new IllegalStateException("Unregistered permission node " + node.getNodeName());
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }
}
