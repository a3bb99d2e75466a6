package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Stand-in for NeoForge's IPayloadContext: the receiving side's player. */
public interface IPayloadContext {
    Player player();
}
