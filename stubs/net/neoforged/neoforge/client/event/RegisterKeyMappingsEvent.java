package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

/** Stand-in for NeoForge's RegisterKeyMappingsEvent (mod bus): collects the mods' key mappings. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) { mappings.add(mapping); }

    /** Host: the registered mappings, which the player can press. */
    public List<KeyMapping> getMappings() { return mappings; }
}
