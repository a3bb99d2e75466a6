package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

/** Stand-in for Minecraft's client I18n: translation through the loaded Language. */
public final class I18n {
    private I18n() {}

    public static String get(String key, Object... args) {
        return Language.getInstance().format(key, args);
    }
}
