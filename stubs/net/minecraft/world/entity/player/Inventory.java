package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player Inventory: stacks of the same item merge, with no size limit. */
public class Inventory {
    private final List<ItemStack> stacks = new ArrayList<>();

    /**
     * Unlike Minecraft, the given stack is left unshrunk.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (ItemStack s : stacks) {
            if (s.getItem() == stack.getItem()) { s.grow(stack.getCount()); return true; }
        }
        stacks.add(new ItemStack(stack.getItem(), stack.getCount()));
        return true;
    }

    public int countItem(Item item) {
        return stacks.stream().filter(s -> s.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }
}
