package net.minecraft.world.item;

/** Stand-in for Minecraft's Item; registered in BuiltInRegistries.ITEM. */
public class Item {
}
