package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Player: id, name and inventory, shared by the server and the client player. */
public abstract class Player {
    private final UUID uuid;
    private final String name;
    private final Inventory inventory = new Inventory();

    protected Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }
    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }

    /** Drops the stack at the player's feet; here the host prints it. */
    public void drop(ItemStack stack, boolean includeThrowerName) {
        System.out.println("[world] " + name + " dropped " + stack.getCount() + " items");
    }
}
