package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for FML's ModList: the ids of the loaded mods, filled by the launcher. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    /** Host: the loaded mod ids, in load order. */
    public Set<String> getLoadedIds() { return loaded; }
}
