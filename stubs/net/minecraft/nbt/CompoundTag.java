package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's CompoundTag, holding the int values the mod stores. */
public class CompoundTag {
    private final Map<String, Integer> ints = new HashMap<>();

    public boolean contains(String key) { return ints.containsKey(key); }
    public void putInt(String key, int value) { ints.put(key, value); }
    public int getInt(String key) { return ints.getOrDefault(key, 0); }
    public Set<String> getAllKeys() { return ints.keySet(); }
}
