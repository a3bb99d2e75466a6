package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** Stand-in for Minecraft's ByteBufCodecs: the basic codecs the mod's payloads use. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 =
        StreamCodec.of(RegistryFriendlyByteBuf::writeUtf, RegistryFriendlyByteBuf::readUtf);
    public static final StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL =
        StreamCodec.of(RegistryFriendlyByteBuf::writeBoolean, RegistryFriendlyByteBuf::readBoolean);
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT =
        StreamCodec.of(RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
}
