// Stand-in for NeoForge's PermissionGatherEvent.
package net.neoforged.neoforge.server.permission.events;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final Set<PermissionNode<?>> nodes = new HashSet<>();

        /**
         * Mutable here; NeoForge returns an unmodifiable view.
         */
        public Collection<PermissionNode<?>> getNodes() { return nodes; }

        public void addNodes(PermissionNode<?>... nodes) {
            for (PermissionNode<?> node : nodes) {
                if (!this.nodes.add(node)) throw new IllegalArgumentException("Tried to register duplicate PermissionNode " + node.getNodeName());
            }
        }
    }
}
