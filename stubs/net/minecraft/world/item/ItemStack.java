package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** Stand-in for Minecraft's ItemStack: an item and a count; air or a count of 0 is empty. */
public class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() { return item; }
    public int getCount() { return count; }
    public void grow(int n) { count += n; }
    public boolean isEmpty() { return item == BuiltInRegistries.AIR || count <= 0; }
}
