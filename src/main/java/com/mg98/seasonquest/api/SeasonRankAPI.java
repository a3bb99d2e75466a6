package com.mg98.seasonquest.api;

import com.mg98.seasonquest.gui.SeasonGuiManager;

import net.minecraft.server.level.ServerPlayer;

/**
 * Public API-Schnittstelle für Addon-Mods zur Abfrage von Season-Rank-Daten.
 *
 * <p>Alle Methoden lesen ausschließlich Daten — keine Mutation. Der Datenzugriff
 * läuft über {@link SeasonGuiManager}.
 *
 * <p>Beispiel:
 * <pre>{@code
 * int rang = SeasonRankAPI.getRang(player);
 * String name = SeasonRankAPI.getRangName(rang);
 * int rgb = SeasonRankAPI.getRangColorRgb(rang);
 * }</pre>
 */
public final class SeasonRankAPI {

    /**
     * Static access only; the private constructor prevents instances.
     */
    private SeasonRankAPI() {}

    /**
     * Gibt den aktuellen Season-Rang des Spielers zurück.
     */
    public static int getRang(ServerPlayer player) {
        // The rank is worked out from the stored season XP on every call, so it always matches the
        // current XP.
        return SeasonGuiManager.getRang(SeasonGuiManager.getSeasonXp(player));
    }

    /**
     * Gibt den Anzeigenamen des Rangs zurück.
     */
    public static String getRangName(int rang) {
        return SeasonGuiManager.getRangName(rang);
    }

    /**
     * Gibt die Farbe des Rangs als RGB-Wert zurück.
     */
    public static int getRangColorRgb(int rang) {
        return SeasonGuiManager.getRangColor(rang);
    }
}
