/*
 * Defines the client/server packets of a season quest system and the handlers that act on them,
 * using NeoForge payload registration. Server lifecycle events cache the running server, and a
 * post-tick handler uses it to push a JSON sync once per second to every player whose GUI is
 * flagged open in SeasonGuiManager. The client toggles that flag with GuiOpenStatePayload. Admin
 * packets are gated by permission level 4; they change rotation or registry state and then resync
 * only the sender. A request/response pair carries hub JSON, which the client accepts only when
 * the buddelgui mod is loaded.
 */
package com.mg98.seasonquest.network;

import com.mg98.seasonquest.Log;
import com.mg98.seasonquest.ftb.FtbSeasonIntegration;
import com.mg98.seasonquest.ftb.SeasonRegistry;
import com.mg98.seasonquest.gui.SeasonGuiClientHandler;
import com.mg98.seasonquest.gui.SeasonGuiManager;
import com.mg98.seasonquest.gui.SeasonHubIntegration;
import com.mg98.seasonquest.rotation.RotationState;
import com.mg98.seasonquest.rotation.SeasonRotation;

import java.time.DayOfWeek;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber
public class SeasonNetworking {
    /**
     * Namespace for every payload ResourceLocation below; client and server match packet types by
     * these ids, so changing it on one side breaks the channel.
     */
    private static final String MODID = "seasonquestbymg98";
    
    // Store server reference for tick handler
    private static MinecraftServer cachedServer = null;
    
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // The tick handler reads the server only from this field, so periodic sync does nothing
        // until this event has fired.
        cachedServer = event.getServer();
    }
    
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Cleared on stop so the tick handler stops iterating players of a server that is shutting
        // down.
        cachedServer = null;
    }
    
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Guards ticks that arrive before start or after stop.
        if (cachedServer == null) return;
        
        // Periodic sync for GUI-open players (every 20 ticks/1 second)
        if (cachedServer.getTickCount() % 20 != 0) return;
        
        // Example: at tick count 40, 40 % 20 == 0 and every online player is checked; ticks 41 to
        // 59 return early, so an open GUI refreshes at most once per 20 ticks.
        for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
            // Players whose flag was cleared by a GuiOpenStatePayload(false) are skipped, so
            // closed GUIs cost nothing.
            if (SeasonGuiManager.isGuiOpen(player.getUUID())) {
                sendSyncToPlayer(player);
            }
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under version "1"; both sides must register the same
        // set of types and codecs for the connection to accept them.
        PayloadRegistrar registrar = event.registrar("1");
        
        registrar.playToClient(
            SyncDataPayload.TYPE,
            SyncDataPayload.STREAM_CODEC,
            (payload, context) -> {
                // The whole payload, including forceOpen, goes to the client handler, which
                // decides whether to open the screen or only update it.
                SeasonGuiClientHandler.handleSync(payload);
            }
        );

        registrar.playToServer(
            GuiOpenStatePayload.TYPE,
            GuiOpenStatePayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                // The sender is read from the context; the instanceof check makes the handler do
                // nothing unless it is a ServerPlayer.
                if (p instanceof ServerPlayer sp) {
                    // Track GUI open state for periodic sync
                    SeasonGuiManager.setGuiOpen(sp, payload.open());
                    // Opening triggers an immediate sync so the screen does not wait up to one
                    // second for the periodic tick; closing only clears the flag and sends
                    // nothing.
                    if (payload.open()) {
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: set global season week
        registrar.playToServer(
            AdminSetSeasonPayload.TYPE,
            AdminSetSeasonPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    // Level 4 is the highest operator level. A sender below it gets no reply at
                    // all, not even a sync, and every admin handler below uses the same gate.
                    if (sp.hasPermissions(4)) {
                        // The week number is passed on exactly as decoded, with no range check in
                        // this handler.
                        SeasonRotation.setActiveWeek(payload.week(), sp.getServer());
                        // Only the admin who sent the packet is synced here; other players with
                        // the GUI open see the change on the next periodic tick.
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: rotate to next season immediately
        registrar.playToServer(
            AdminRotateNowPayload.TYPE,
            AdminRotateNowPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        SeasonRotation.rotateToNextSeason(sp.getServer());
                        // If schedule is running, reset timer since manual rotation occurred
                        if (RotationState.running) {
                            // After a manual rotation, the next scheduled rotation is recomputed
                            // from now, so the schedule does not fire again shortly after. This
                            // happens only while the schedule is running.
                            RotationState.resetNextRotationFromNow();
                        }
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: reset chapters for current season
        registrar.playToServer(
            AdminResetChaptersPayload.TYPE,
            AdminResetChaptersPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        // The sender is passed along with the server, so the reset can act on that
                        // player's context as well as on the world.
                        FtbSeasonIntegration.resetSeasonChapters(sp, sp.getServer());
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: start rotation cycle
        registrar.playToServer(
            AdminStartCyclePayload.TYPE,
            AdminStartCyclePayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        try {
                            // DayOfWeek.valueOf needs the exact constant name. "MONDAY" parses,
                            // but "monday" throws IllegalArgumentException, which the catch below
                            // turns into a log line, and the cycle is not started.
                            DayOfWeek d = DayOfWeek.valueOf(payload.day());
                            // Hour, minute and interval values are used as decoded. Any exception
                            // thrown by start is caught by the same block, so a bad value leaves
                            // the rotation unstarted instead of failing the packet handler.
                            RotationState.start(payload.startSeason(), d, payload.hour(), payload.minute(), payload.intervalDays(), payload.intervalHours());
                        } catch (Exception e) {
                            // Only the exception message is logged, not the stack trace.
                            Log.warn("[SeasonQuest] Zyklus nicht gestartet: " + e.getMessage());
                        }
                        // The sync runs whether or not the start succeeded, so the admin's screen
                        // always shows the resulting state.
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: stop rotation cycle
        registrar.playToServer(
            AdminStopCyclePayload.TYPE,
            AdminStopCyclePayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        // Hard stop: halt scheduler and end current season
                        RotationState.requestStop();
                        if (RotationState.pendingStartSeason > 0) {
                            // Cancel pending start
                            RotationState.pendingStartSeason = 0;
                            RotationState.nextRotationAtMillis = 0L;
                            RotationState.save();
                        } else {
                            // Immediately end current season and clear timer
                            SeasonRotation.endCurrentSeasonWithoutRestart(sp.getServer());
                            RotationState.nextRotationAtMillis = 0L;
                            RotationState.save();
                        }
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: soft stop rotation cycle
        registrar.playToServer(
            AdminSoftStopCyclePayload.TYPE,
            AdminSoftStopCyclePayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        // A soft stop only records the request; unlike the hard stop, it ends no
                        // season and leaves the timer unchanged here.
                        RotationState.requestSoftStop();
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: Add or update season configuration
        registrar.playToServer(
            AdminAddSeasonPayload.TYPE,
            AdminAddSeasonPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        // The season number and chapter id string are handed to the registry
                        // unchecked; an empty chapterId is passed through as is.
                        SeasonRegistry.addOrUpdate(payload.season(), payload.chapterId());
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: Remove season configuration
        registrar.playToServer(
            AdminRemoveSeasonPayload.TYPE,
            AdminRemoveSeasonPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        // Removal is keyed by the season number alone.
                        SeasonRegistry.remove(payload.season());
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // Admin: Deactivate current season (end without advancing)
        registrar.playToServer(
            AdminDeactivateSeasonPayload.TYPE,
            AdminDeactivateSeasonPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    if (sp.hasPermissions(4)) {
                        // This is the same call as the hard stop's second branch, but without
                        // requestStop or clearing the timer, so a running schedule keeps its next
                        // rotation time.
                        SeasonRotation.endCurrentSeasonWithoutRestart(sp.getServer());
                        sendSyncToPlayer(sp);
                    }
                }
            }
        );

        // buddelGUI hub Top X data exchange
        registrar.playToServer(
            HubTopRequestPayload.TYPE,
            HubTopRequestPayload.STREAM_CODEC,
            (payload, context) -> {
                Player p = context.player();
                if (p instanceof ServerPlayer sp) {
                    // The request carries no data. The JSON is built for the requesting player and
                    // sent back only to that player.
                    String json = SeasonGuiManager.buildHubTopJson(sp);
                    PacketDistributor.sendToPlayer(sp, new HubTopDataPayload(json));
                }
            }
        );

        registrar.playToClient(
            HubTopDataPayload.TYPE,
            HubTopDataPayload.STREAM_CODEC,
            (payload, context) -> {
                // If buddelgui is not loaded, the received JSON is silently discarded.
                if (ModList.get().isLoaded("buddelgui")) {
                    SeasonHubIntegration.acceptData(payload.json());
                }
            }
        );
    }

    /**
     * forceOpen is false, so the client updates an open screen without opening one. The tick loop
     * and every handler above use this method.
     */
    public static void sendSyncToPlayer(ServerPlayer player) {
        String json = SeasonGuiManager.buildSyncJson(player);
        PacketDistributor.sendToPlayer(player, new SyncDataPayload(json, false));
    }
    
    public static void sendSyncAndOpenGui(ServerPlayer player) {
        // Mark GUI as open for periodic sync
        SeasonGuiManager.setGuiOpen(player, true);
        String json = SeasonGuiManager.buildSyncJson(player);
        // forceOpen is true here, which is the only difference from sendSyncToPlayer apart from
        // setting the flag.
        PacketDistributor.sendToPlayer(player, new SyncDataPayload(json, true));
    }

    /**
     * The wire format is a UTF-8 string followed by one boolean, in the order listed in the codec.
     * STRING_UTF8 caps strings at 32767 characters, so the sync JSON must stay under that.
     */
    public record SyncDataPayload(String json, boolean forceOpen) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SyncDataPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_sync_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            SyncDataPayload::json,
            ByteBufCodecs.BOOL,
            SyncDataPayload::forceOpen,
            SyncDataPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sent by the client with true when its season GUI opens and false when it closes; the server
     * keeps the flag per player UUID.
     */
    public record GuiOpenStatePayload(boolean open) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<GuiOpenStatePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_gui_open_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, GuiOpenStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            GuiOpenStatePayload::open,
            GuiOpenStatePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * The week is written as a VAR_INT, so small values take one byte and negative values are
     * still encodable.
     */
    public record AdminSetSeasonPayload(int week) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AdminSetSeasonPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_set_season"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSetSeasonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            AdminSetSeasonPayload::week,
            AdminSetSeasonPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminRotateNowPayload() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AdminRotateNowPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_rotate_now"));
        /**
         * The unit codec writes no bytes and decodes every packet to this one shared instance; the
         * other field-less records use the same pattern.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminRotateNowPayload> STREAM_CODEC = StreamCodec.unit(new AdminRotateNowPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminResetChaptersPayload() implements CustomPacketPayload {
        /**
         * This packet has no fields; the reset targets whatever season is current on the server.
         */
        public static final CustomPacketPayload.Type<AdminResetChaptersPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_reset_chapters"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminResetChaptersPayload> STREAM_CODEC = StreamCodec.unit(new AdminResetChaptersPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminStartCyclePayload(int startSeason, String day, int hour, int minute, int intervalDays, int intervalHours) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AdminStartCyclePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_start_cycle"));
        /**
         * Fields are written in this order: season, day name, hour, minute, interval days and
         * interval hours. Reordering them on one side only would misread every field that follows.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminStartCyclePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdminStartCyclePayload::startSeason,
            ByteBufCodecs.STRING_UTF8, AdminStartCyclePayload::day,
            ByteBufCodecs.VAR_INT, AdminStartCyclePayload::hour,
            ByteBufCodecs.VAR_INT, AdminStartCyclePayload::minute,
            ByteBufCodecs.VAR_INT, AdminStartCyclePayload::intervalDays,
            ByteBufCodecs.VAR_INT, AdminStartCyclePayload::intervalHours,
            AdminStartCyclePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminStopCyclePayload() implements CustomPacketPayload {
        /**
         * This packet has no fields; the handler chooses between cancelling a pending start and
         * ending the active season.
         */
        public static final CustomPacketPayload.Type<AdminStopCyclePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_stop_cycle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminStopCyclePayload> STREAM_CODEC = StreamCodec.unit(new AdminStopCyclePayload());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminSoftStopCyclePayload() implements CustomPacketPayload {
        /**
         * This packet has no fields; it only asks the rotation to stop.
         */
        public static final CustomPacketPayload.Type<AdminSoftStopCyclePayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_soft_stop_cycle"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminSoftStopCyclePayload> STREAM_CODEC = StreamCodec.unit(new AdminSoftStopCyclePayload());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminAddSeasonPayload(int season, String chapterId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<AdminAddSeasonPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_add_season"));
        /**
         * The season number comes first, then the chapter id string.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminAddSeasonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdminAddSeasonPayload::season,
            ByteBufCodecs.STRING_UTF8, AdminAddSeasonPayload::chapterId,
            AdminAddSeasonPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminRemoveSeasonPayload(int season) implements CustomPacketPayload {
        /**
         * A single VAR_INT field naming the season to remove.
         */
        public static final CustomPacketPayload.Type<AdminRemoveSeasonPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_remove_season"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminRemoveSeasonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdminRemoveSeasonPayload::season,
            AdminRemoveSeasonPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    // --- buddelGUI Hub: client <-> server data ---
    public record HubTopRequestPayload() implements CustomPacketPayload {
        /**
         * Sent by the client to ask for hub data; the server replies with HubTopDataPayload.
         */
        public static final CustomPacketPayload.Type<HubTopRequestPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_hub_top_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HubTopRequestPayload> STREAM_CODEC = StreamCodec.unit(new HubTopRequestPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record HubTopDataPayload(String json) implements CustomPacketPayload {
        /**
         * The server's reply carries one JSON string built by SeasonGuiManager.buildHubTopJson. It
         * is subject to the same string length cap as the sync payload.
         */
        public static final CustomPacketPayload.Type<HubTopDataPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_hub_top_data"));
        public static final StreamCodec<RegistryFriendlyByteBuf, HubTopDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, HubTopDataPayload::json, HubTopDataPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record AdminDeactivateSeasonPayload() implements CustomPacketPayload {
        /**
         * This packet has no fields; it ends the current season while leaving the rotation
         * schedule's state unchanged.
         */
        public static final CustomPacketPayload.Type<AdminDeactivateSeasonPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MODID, "season_admin_deactivate_season"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminDeactivateSeasonPayload> STREAM_CODEC = StreamCodec.unit(new AdminDeactivateSeasonPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

}
