package net.minecraft.server.players;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's PlayerList: the online players. A player's persistent data is
 * kept in world/playerdata/&lt;uuid&gt;.json, loaded on join and saved on leave, as the game does.
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        // Names match case-sensitively here, unlike Minecraft, which ignores case.
        return players.stream().filter(p -> p.getName().getString().equals(name)).findFirst().orElse(null);
    }

    public void placeNewPlayer(ServerPlayer player) {
        Path file = dataFile(player);
        try {
            if (Files.exists(file)) {
                // The data is JSON holding only ints here, whereas Minecraft stores the player's
                // NBT, of any tag type, in playerdata/<uuid>.dat.
                JsonObject tag = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                tag.entrySet().forEach(e -> player.getPersistentData().putInt(e.getKey(), e.getValue().getAsInt()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        players.add(player);
        System.out.println(player.getName().getString() + " joined the game");
    }

    /** Saves every online player's data and removes them (server stop). */
    public void removeAll() {
        for (ServerPlayer player : players) {
            JsonObject tag = new JsonObject();
            player.getPersistentData().getAllKeys().forEach(k -> tag.addProperty(k, player.getPersistentData().getInt(k)));
            try {
                Files.createDirectories(dataFile(player).getParent());
                Files.writeString(dataFile(player), tag.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        players.clear();
    }

    private static Path dataFile(ServerPlayer player) {
        return Path.of("world", "playerdata", player.getUUID() + ".json");
    }
}
