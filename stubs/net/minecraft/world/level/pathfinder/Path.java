// Stand-in for Minecraft's Path: block nodes walked in order.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private int nextNodeIndex;

    /**
     * reached is dropped; Minecraft keeps it for canReach().
     */
    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
    }

    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public int getNodeCount() { return nodes.size(); }
    public Node getNode(int index) { return nodes.get(index); }
    public Node getNextNode() { return nodes.get(nextNodeIndex); }
    public void advance() { nextNodeIndex++; }
    public BlockPos getTarget() { return target; }
}
