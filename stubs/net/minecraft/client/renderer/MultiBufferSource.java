// Stand-in for Minecraft's MultiBufferSource; its BufferSource keeps what it is given, by render type, so it can be read back.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.VertexRecorder;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, VertexRecorder> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, type -> new VertexRecorder());
        }

        /**
         * The game draws and clears here, but this stub keeps the recordings.
         */
        public void endBatch() {}

        public void endBatch(RenderType renderType) {}

        /** What was drawn this frame, by render type. */
        public Map<RenderType, VertexRecorder> buffers() { return buffers; }
    }
}
