// Stand-in for NeoForge's PacketDistributor: payloads coded through their STREAM_CODEC and handled on the other side.
package net.neoforged.neoforge.network;

import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toServer(payload);
        for (CustomPacketPayload p : payloads) Network.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toClient(player, payload);
        for (CustomPacketPayload p : payloads) Network.toClient(player, p);
    }

    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z,
            double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : level.players()) {
            if (player == excluded || player.distanceToSqr(x, y, z) >= radius * radius) continue;
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        // At most one player gets it: the entity itself if it is a ServerPlayer, else
        // Network.serverPlayer() when the client level holds the entity; NeoForge reaches every
        // tracking player too.
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload, payloads);
        else if (mc.level != null && mc.level.getEntity(entity.getId()) != null && Network.serverPlayer() != null)
            sendToPlayer(Network.serverPlayer(), payload, payloads);
    }
}
