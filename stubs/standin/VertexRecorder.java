// Host stand-in: a vertex buffer that keeps every vertex it is given, so what was drawn can be read back.
package standin;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;

public class VertexRecorder implements VertexConsumer {
    public static final class Vertex {
        public final float x, y, z;
        public int red = 255, green = 255, blue = 255, alpha = 255;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();

    public List<Vertex> vertices() { return vertices; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        Vertex last = vertices.get(vertices.size() - 1);
        last.red = red;
        last.green = green;
        last.blue = blue;
        last.alpha = alpha;
        return this;
    }

    /**
     * Normals are dropped, so only position and colour can be read back.
     */
    @Override
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
