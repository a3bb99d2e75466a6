package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Stand-in for Minecraft's item registry: an unknown id gives air, as in the game. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Item AIR = new Item();
    public static final Registry ITEM = new Registry();

    public static final class Registry {
        private final Map<ResourceLocation, Item> items = new HashMap<>();

        public Item get(ResourceLocation id) { return items.getOrDefault(id, AIR); }

        /** Host: registers an item (done by the mod that adds it). */
        public Item register(ResourceLocation id, Item item) { items.put(id, item); return item; }
    }
}
