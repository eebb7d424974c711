// Host stand-in: the connection between the integrated server and the client.
package standin;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<ResourceLocation, Registration> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration> TO_CLIENT = new HashMap<>();
    private static ServerPlayer serverPlayer;

    private Network() {}

    public static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration> map = toServer ? TO_SERVER : TO_CLIENT;
        if (map.putIfAbsent(type.id(), new Registration(codec, handler)) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }

    public static boolean isRegistered(boolean toServer, CustomPacketPayload.Type<?> type) {
        return (toServer ? TO_SERVER : TO_CLIENT).containsKey(type.id());
    }

    static void connect(ServerPlayer player) { serverPlayer = player; }

    public static ServerPlayer serverPlayer() { return serverPlayer; }

    public static void toServer(CustomPacketPayload payload) {
        if (serverPlayer == null) return;
        deliver(TO_SERVER, payload, serverPlayer);
    }

    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        // Payloads for any player but the connected one are dropped without error.
        if (player != serverPlayer || client == null) return;
        deliver(TO_CLIENT, payload, client);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(Map<ResourceLocation, Registration> map, CustomPacketPayload payload, Player receiver) {
        Registration registration = map.get(payload.type().id());
        if (registration == null)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec) registration.codec()).encode(buf, payload);
        Object decoded = ((StreamCodec) registration.codec()).decode(buf.flip());
        IPayloadContext context = () -> receiver;
        ((IPayloadHandler) registration.handler()).handle((CustomPacketPayload) decoded, context);
    }
}
