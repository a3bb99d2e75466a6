package launcher;

import com.mg98.buddelgui.client.HubScreen;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.reward.CustomReward;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in launcher: does the part of FML and of the Minecraft client with its integrated server.
 * boot() loads the mods once, as FML does; startServer() opens a world with the local op player
 * "Dev"; handle() runs one console line. main() reads lines from standard input until "quit".
 * The game folder (config/, logs/, world/) is the working directory.
 */
public final class Launcher {
    public static final String LOCAL_PLAYER = "Dev";
    /** The example chapter of the stand-in quest book. */
    public static final long EXAMPLE_CHAPTER_ID = 0x1A2B3C4D5E6F7081L;
    private static final List<String> HOST_MODS = List.of("minecraft", "neoforge", "ftbquests", "buddelgui");
    private static final String LINES = "/<command>, key, tick N, join NAME, claim [NAME] TAG..., screen, click TEXT, "
        + "clickat X Y, scroll X Y AMOUNT, type TEXT (\\b = backspace), close, hub, quit";

    private static List<KeyMapping> keyMappings = List.of();
    private static boolean booted;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        boot();
        startServer();
        System.out.println("Ready. Lines: " + LINES);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        stopServer();
    }

    /** Loads the mods as FML does: mod list, languages, @EventBusSubscriber classes, @Mod classes, mod-bus setup events. */
    public static void boot() throws Exception {
        if (booted) return;
        booted = true;
        List<Class<?>> classes = scanModClasses();
        ModList.get().getLoadedIds().addAll(HOST_MODS);
        classes.stream().filter(c -> c.isAnnotationPresent(Mod.class))
            .forEach(c -> ModList.get().getLoadedIds().add(c.getAnnotation(Mod.class).value()));
        Language.loadFor(ModList.get().getLoadedIds());
        BuiltInRegistries.ITEM.register(ResourceLocation.parse("magic_coins:silver_coin"), new Item());

        // FML gives each mod its own mod bus; here every mod and subscriber shares this one.
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(EventBusSubscriber.class)) {
                // Each event is posted on one bus only, so both buses get every subscriber.
                NeoForge.EVENT_BUS.register(c);
                modBus.register(c);
            }
        }
        for (Class<?> c : classes) {
            // FML also accepts constructors taking ModContainer or Dist; here a @Mod class needs a
            // public constructor with just IEventBus, or boot throws NoSuchMethodException.
            if (c.isAnnotationPresent(Mod.class)) c.getConstructor(IEventBus.class).newInstance(modBus);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).getMappings();
        modBus.post(new FMLClientSetupEvent()).runQueuedWork();
    }

    /** The classes beside each META-INF/neoforge.mods.toml on the classpath (mod folders, not jars). */
    private static List<Class<?>> scanModClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Launcher.class.getClassLoader();
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            Path root = Path.of(tomls.nextElement().toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
        }
        return classes;
    }

    /** Starts the integrated server: quest file, commands, ServerStartingEvent, then "Dev" joins as op. */
    public static MinecraftServer startServer() {
        MinecraftServer server = new MinecraftServer();
        // A new quest file at each start keeps no team progress across a restart, unlike FTB
        // Quests, which saves it.
        ServerQuestFile.INSTANCE = new ServerQuestFile();
        ServerQuestFile.INSTANCE.addChapter(new Chapter(EXAMPLE_CHAPTER_ID, "Example Season Chapter"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        Minecraft mc = Minecraft.getInstance();
        mc.setSingleplayerServer(server);
        // Dev joins at permission level 4, so the local player is op here whatever the world's
        // cheat setting; in Minecraft that setting decides it.
        ServerPlayer dev = join(server, LOCAL_PLAYER, 4);
        mc.player = new LocalPlayer(dev.getUUID(), LOCAL_PLAYER);
        return server;
    }

    /** Leaves the world: ServerStoppingEvent, player data saved. */
    public static void stopServer() {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        mc.setScreen(null);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.getPlayerList().removeAll();
        mc.player = null;
        mc.setSingleplayerServer(null);
    }

    /** A player joins; FTB gives them a team that has done the example chapter. */
    public static ServerPlayer join(MinecraftServer server, String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, name, permissionLevel);
        server.getPlayerList().placeNewPlayer(player);
        // Unlike FTB Quests, each joining player's team gets the example chapter marked done at
        // once.
        ServerQuestFile.INSTANCE.getOrCreateTeamData(player.getUUID(), name).completed.add(EXAMPLE_CHAPTER_ID);
        return player;
    }

    /** Runs one console line. */
    public static void handle(String line) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        Screen before = mc.screen;
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        if (line.startsWith("/")) {
            mc.player.connection.sendCommand(line.substring(1));
        } else {
            switch (w[0]) {
                case "key" -> {
                    keyMappings.forEach(KeyMapping::press);
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                }
                case "tick" -> {
                    for (int i = 0, n = w.length > 1 ? Integer.parseInt(w[1]) : 1; i < n; i++) {
                        server.tickServer();
                        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                    }
                }
                case "join" -> join(server, w[1], 0);
                case "claim" -> {
                    ServerPlayer named = w.length > 2 ? server.getPlayerList().getPlayerByName(w[1]) : null;
                    ServerPlayer player = named != null ? named : server.getPlayerList().getPlayerByName(LOCAL_PLAYER);
                    new CustomReward(new HashSet<>(Arrays.asList(w).subList(named != null ? 2 : 1, w.length))).claim(player, true);
                }
                case "screen" -> System.out.print(screenText());
                case "click" -> click(rest);
                case "clickat" -> screen().mouseClicked(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0);
                case "scroll" -> screen().mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
                case "type" -> type(rest);
                case "close" -> screen().keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
                case "hub" -> mc.setScreen(new HubScreen());
                case "" -> { }
                default -> System.out.println("unknown line; lines: " + LINES);
            }
        }
        if (mc.screen != before) {
            System.out.println(mc.screen == null ? "[screen closed]" : "[screen open: " + mc.screen.getClass().getSimpleName() + "]");
        }
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    /** One frame of the open screen as text: the strings drawn (x,y), its widgets with their bounds, missing textures. */
    public static String screenText() {
        Screen screen = screen();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0f);
        StringBuilder sb = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        graphics.getDrawnTexts().stream()
            .sorted(Comparator.comparingInt(GuiGraphics.DrawnText::y).thenComparingInt(GuiGraphics.DrawnText::x))
            .forEach(t -> sb.append(String.format("%4d,%-4d %s%n", t.x(), t.y(), t.text())));
        for (AbstractWidget wd : screen.children()) {
            sb.append(String.format("[%s %d,%d %dx%d] %s%n", wd.getClass().getSimpleName(), wd.getX(), wd.getY(),
                wd.getWidth(), wd.getHeight(), label(wd)));
        }
        graphics.getMissingTextures().forEach(t -> sb.append("missing texture: ").append(t).append('\n'));
        return sb.toString();
    }

    private static String label(AbstractWidget widget) {
        String label = widget.getMessage().getString();
        if (widget instanceof EditBox box) label += " = \"" + box.getValue() + "\"" + (box.isFocused() ? " (focused)" : "");
        return widget.getTooltip() != null ? label + " {" + widget.getTooltip().getMessage().getString() + "}" : label;
    }

    /** Clicks the middle of the first widget whose label or tooltip is the text (else contains it). */
    private static void click(String text) {
        List<AbstractWidget> widgets = screen().children();
        AbstractWidget target = widgets.stream().filter(wd -> matches(wd, text, true)).findFirst()
            .or(() -> widgets.stream().filter(wd -> matches(wd, text, false)).findFirst())
            .orElseThrow(() -> new IllegalArgumentException("no widget labelled " + text));
        screen().mouseClicked(target.getX() + target.getWidth() / 2.0, target.getY() + target.getHeight() / 2.0, 0);
    }

    private static boolean matches(AbstractWidget widget, String text, boolean exact) {
        String t = text.toLowerCase();
        for (String s : new String[] { widget.getMessage().getString(), widget.getTooltip() == null ? null : widget.getTooltip().getMessage().getString() }) {
            if (s != null && !s.isEmpty() && (exact ? s.equalsIgnoreCase(text) : s.toLowerCase().contains(t))) return true;
        }
        return false;
    }

    /** Types into the focused widget; "\b" is a backspace. */
    private static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("\\b", i)) {
                screen().keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
                i++;
            } else {
                screen().charTyped(text.charAt(i), 0);
            }
        }
    }
}
