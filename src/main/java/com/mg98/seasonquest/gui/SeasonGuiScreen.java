/*
 * Client-side screen that shows a player's season standing in up to three tabs: a leaderboard
 * grouped by rank, a season view with a status card, a segmented XP bar and a horizontally
 * scrollable rank track, and, for admins, controls that send season and cycle commands to the
 * server as network payloads. All content comes from one SeasonGuiData snapshot; while it is null
 * only a loading message is shown, until updateData supplies one. buildAllWidgets lays everything
 * out into fields and recreates the widgets, and render and the mouse handlers read those fields,
 * so changes to scroll, tab, theme or data all go through a rebuild. Opening and closing are
 * reported to the server with GuiOpenStatePayload.
 */
package com.mg98.seasonquest.gui;

import com.mg98.seasonquest.network.SeasonNetworking;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Most geometry is computed by the build methods and cached in fields for render and the mouse
 * handlers. The theme dropdown and the rank scrollbar are recomputed where they are used, with the
 * same formulas, so any change to those formulas must be made in every place.
 */
public class SeasonGuiScreen extends Screen {

    /**
     * Tab ids are also indexes into TAB_KEYS and pick the builder in buildAllWidgets and
     * refreshDataOnly. TAB_ADMIN gets a button only when data.isAdmin is set.
     */
    private static final int TAB_RANGLISTE = 0;
    private static final int TAB_SEASON = 1;
    private static final int TAB_ADMIN = 2;

    /**
     * The watermark is blitted from a 512×512 source, scaled in render to 65 % of the panel width
     * and drawn at 12 % opacity.
     */
    private static final ResourceLocation WATERMARK_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "textures/gui/pokal_bt_wasserzeichen_512.png");

    /**
     * The order must match the TAB_ constants, because addTabButton reads the tooltip key by tab
     * id.
     */
    private static final String[] TAB_KEYS = {
            "gui.seasonquestbymg98.tab.rangliste",
            "gui.seasonquestbymg98.tab.season",
            "gui.seasonquestbymg98.tab.admin",
    };

    // ---- Farbschemata ----
    private static final String[] THEME_KEYS = {
            "gui.seasonquestbymg98.theme.default",
            "gui.seasonquestbymg98.theme.green",
            "gui.seasonquestbymg98.theme.red",
            "gui.seasonquestbymg98.theme.purple",
            "gui.seasonquestbymg98.theme.orange",
            "gui.seasonquestbymg98.theme.turquoise",
            "gui.seasonquestbymg98.theme.pink",
            "gui.seasonquestbymg98.theme.diamond",
    };

    // Reihenfolge wie THEME_KEYS; je Eintrag:
    // {fill, highlight, shadow, outerBorder, tabActive, tabInactive, titleBar}
    private static final int[][] THEMES = {
            {0xFF2F3A4A, 0xFF4F5F73, 0xFF14181F, 0xFF0A0C10, 0xFF3A4658, 0xFF2F3A4A, 0xFFC9A227},
            {0xFF2A3A2E, 0xFF4A6650, 0xFF10180F, 0xFF080C08, 0xFF35492E, 0xFF2A3A2E, 0xFF8FAE3F},
            {0xFF3A2A2C, 0xFF664A4D, 0xFF180F10, 0xFF0C0708, 0xFF49342E, 0xFF3A2A2C, 0xFFB5481F},
            {0xFF332A3E, 0xFF564A6E, 0xFF14101A, 0xFF0A080D, 0xFF40345A, 0xFF332A3E, 0xFF9B5FC9},
            {0xFF3A2F24, 0xFF66523F, 0xFF180F0A, 0xFF0C0705, 0xFF493C2C, 0xFF3A2F24, 0xFFD9842F},
            {0xFF243A3A, 0xFF3F6666, 0xFF0A1818, 0xFF050C0C, 0xFF2C4949, 0xFF243A3A, 0xFF2FB5B0},
            {0xFF3A242F, 0xFF663F57, 0xFF180A14, 0xFF0C050A, 0xFF492C3C, 0xFF3A242F, 0xFFC9447F},
            {0xFF3A4448, 0xFF6E8288, 0xFF14181A, 0xFF0A0C0D, 0xFF49565A, 0xFF3A4448, 0xFF5FD6E8},
    };

    /**
     * Live colour slots that every draw helper reads. They start as row 0 of THEMES and are
     * overwritten in place by applyTheme, which buildAllWidgets calls before any layout, so a
     * picked theme shows from the next rebuild on.
     */
    private int PANEL_FILL            = THEMES[0][0];
    private int PANEL_HIGHLIGHT       = THEMES[0][1];
    private int PANEL_SHADOW          = THEMES[0][2];
    private int PANEL_OUTER_BORDER    = THEMES[0][3];
    private int TAB_ACTIVE            = THEMES[0][4];
    private int TAB_INACTIVE          = THEMES[0][5];
    private int TITLE_BAR_ACCENT      = THEMES[0][6];

    /**
     * Clamps the index into the THEMES range before copying, so -1 selects row 0 and 99 selects
     * the last row (index 7) instead of throwing.
     */
    private void applyTheme(int themeIdx) {
        int idx = Math.max(0, Math.min(THEMES.length - 1, themeIdx));
        int[] t = THEMES[idx];
        PANEL_FILL         = t[0];
        PANEL_HIGHLIGHT    = t[1];
        PANEL_SHADOW       = t[2];
        PANEL_OUTER_BORDER = t[3];
        TAB_ACTIVE         = t[4];
        TAB_INACTIVE       = t[5];
        TITLE_BAR_ACCENT   = t[6];
    }

    /**
     * Whether the picker is open and which theme row is chosen live only in this screen object; a
     * newly constructed screen starts with the picker closed on row 0.
     */
    private boolean themePickerOpen = false;
    private int themeIndex = 0;

    /**
     * The XP bar segment colours are the same in every theme, and so are the two extra bands
     * render draws on lit segments.
     */
    private static final int BAR_BG = 0xFF3A3A3A;
    private static final int BAR_FILL = 0xFF6FAE40;

    /**
     * Tab and theme icons are 512×512 textures that drawCenteredTexture scales down to 20 px for
     * tabs or 18 px for the theme button.
     */
    private static final ResourceLocation ICON_RANGLISTE =
            ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "textures/gui/tab_icon_rangliste_pokal.png");
    private static final ResourceLocation ICON_SEASON =
            ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "textures/gui/tab_icon_season_kalender_stern.png");
    private static final ResourceLocation ICON_ADMIN =
            ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "textures/gui/tab_icon_admin_schild_zahnrad.png");
    private static final ResourceLocation ICON_THEME =
            ResourceLocation.fromNamespaceAndPath("seasonquestbymg98", "textures/gui/tab_icon_farben_palette.png");

    /**
     * Ten names, one per rank; rank r uses entry r - 1. The count matches RANG_DATA, so
     * RANG_ICONS[ownRang - 1] stays in range for ranks 1 to 10.
     */
    private static final String[] RANG_ICON_NAMES = {
            "eisen", "bronze", "gold", "platin", "smaragd",
            "diamant", "netherit", "kristall", "meister", "legende"
    };

    /**
     * Static fields initialise in text order, so this line must stay below RANG_ICON_NAMES; placed
     * above it, buildRangIcons would find the array still null and fail.
     */
    private static final ResourceLocation[] RANG_ICONS = buildRangIcons();

    /**
     * Builds one texture location per rank name in the mod namespace. For example, index 2 yields
     * textures/gui/rang_icon_gold.png.
     */
    private static ResourceLocation[] buildRangIcons() {
        ResourceLocation[] icons = new ResourceLocation[RANG_ICON_NAMES.length];
        for (int i = 0; i < RANG_ICON_NAMES.length; i++) {
            icons[i] = ResourceLocation.fromNamespaceAndPath("seasonquestbymg98",
                    "textures/gui/rang_icon_" + RANG_ICON_NAMES[i] + ".png");
        }
        return icons;
    }

    /**
     * The latest snapshot from the server. It is null only before the first one arrives. Every
     * builder reached through buildAllWidgets assumes it is non-null, which the guard there
     * ensures.
     */
    private SeasonGuiData data;
    /**
     * Selects which tab builder runs. Changing it through a tab button also resets both scroll
     * positions and the leaderboard auto-scroll flag.
     */
    private int currentTab = TAB_RANGLISTE;

    // Widgets die pro Tab neu gebaut werden
    private final List<StringWidget> textWidgets = new ArrayList<>();
    private final List<StringWidget> contentWidgets = new ArrayList<>(); // im Scrollbereich
    /**
     * Vertical scroll in pixels. Builders subtract it from logical Y when they place widgets, so a
     * new value only takes effect after a rebuild, which every path that changes it performs.
     */
    private double scrollOffset = 0;
    /**
     * Set once the leaderboard has scrolled to the player's group. Later rebuilds then keep the
     * user's own scroll position, and buildRanglisteTab does not rebuild itself again and again.
     */
    private boolean ranglisteScrollApplied = false;
    /**
     * Logical (unscrolled) bottom of all content in the current tab, raised by addContentLine and
     * by the builders. getMaxScroll derives the scroll range from it.
     */
    private int contentMaxY = 0;
    /**
     * Screen-space clip band for scrolled content, running from 38 px below the panel top to 4 px
     * above its bottom. It is also the basis of the visibility test in addContentButton and the
     * label helpers.
     */
    private int contentAreaTop;
    private int contentAreaBottom;

    // Scrollbar drag
    private boolean isDraggingScrollbar = false;
    /**
     * Mouse Y and scrollOffset captured when the handle is grabbed. mouseDragged scales the total
     * distance moved since this start, not the per-event delta.
     */
    private double scrollbarDragStartY = 0;
    private double scrollbarDragStartOffset = 0;

    /**
     * Colour square drawn over each swatch button, whose own label is empty. The selected one gets
     * a 2 px opaque white border instead of a 1 px translucent one.
     */
    private record SwatchPreview(int x, int y, int color, int size, boolean selected) {}
    private final List<SwatchPreview> themeSwatchPreviews = new ArrayList<>();

    /** Zentrierte Chip-Pille im Header-Bereich (ein oder zwei pro Zeile, kompakt). */
    private record HeaderChip(int x, int y, int w, int h, Component text) {}
    /**
     * Pills that buildHeaderWidgets rebuilds on every rebuild and render draws. Their positions
     * are in screen space and ignore scrollOffset.
     */
    private final List<HeaderChip> headerChips = new ArrayList<>();

    // Navigation im Header (zurück links / schließen rechts).
    private static final int HEADER_NAV_BTN_SIZE = 20;
    /**
     * The header corner buttons are custom hit boxes, not widgets. buildHeaderWidgets places them,
     * render draws them and tracks hover, and mouseClicked tests them before anything else.
     */
    private int backBtnX, backBtnY;
    private int closeBtnX, closeBtnY;
    private boolean backBtnVisible;
    // Tooltip wird erst am Ende von render() gezeichnet, damit er über allem liegt.
    private Component pendingNavTooltip;

    /**
     * Background box for one admin section. Y is stored in logical coordinates so render can shift
     * it by the current scrollOffset.
     */
    private record AdminBox(int logicalY, int logicalH, int x, int w) {}
    private final List<AdminBox> adminBoxes = new ArrayList<>();

    // Panel-Layout und Fortschrittsbalken
    private int panelX, panelY, panelW, panelH;
    /**
     * Top of the tab row: 36 px above the panel, which is a 32 px tab plus a 4 px gap. The active
     * tab reaches 4 px higher.
     */
    private int tabBarY;
    /**
     * Theme button, right-aligned with the panel edge. Its Y is derived in several places as
     * tabBarY + (32 - gearSize), which bottom-aligns it with the inactive tabs.
     */
    private int gearX, gearY, gearSize;
    /**
     * Progress bar geometry in screen space, with Y already shifted by scrollOffset.
     * buildStatusCard fills it, and render draws the bar only while showProgressBar is true on the
     * season tab.
     */
    private int progressBarX, progressBarY, progressBarW, progressBarH;
    private boolean showProgressBar;
    /** Anzahl der segmentierten Zellen der Fortschrittsleiste (== XP zwischen dem aktuellen und nächsten Rang). */
    private int progressBarSegments = 1;

    // Status-Card: Rang-Badge links + Stats rechts, darunter Fortschrittsbalken
    private int statusCardX, statusCardY, statusCardW, statusCardH;
    /**
     * Badge and name positions are logical; render subtracts scrollOffset from the Y values when
     * drawing.
     */
    private int statusBadgeX, statusBadgeY, statusBadgeSize;
    private Component statusNameComp;
    private int statusNameX, statusNameY;
    // Klickbarer "Season N"-Button oben rechts → öffnet das Season-Kapitel in der FTB-Questbook.
    private int statusSeasonBtnX, statusSeasonBtnY, statusSeasonBtnW, statusSeasonBtnH;
    /**
     * Season button state. The button is clickable only when a season is active and has a chapter
     * id, which mouseClicked parses as a hex quest-object id.
     */
    private Component statusSeasonText;
    private boolean statusSeasonClickable;
    private String statusSeasonChapterId = "";

    // Rangleiste: horizontal scrollbare Bahn mit Rang-Icons.
    private record RankTrackNode(int x, int y, int size, int rang, boolean achieved, boolean current) {}
    /**
     * Holds only ranks near the visible window and is rebuilt by buildRankTrack; the Y values are
     * already shifted by scrollOffset.
     */
    private final List<RankTrackNode> rankTrackNodes = new ArrayList<>();
    private int rankTrackLineX1, rankTrackLineX2, rankTrackLineY;
    private int rankTrackFillX; // Fortschrittsende auf der Linie
    private record TrackDiamond(int x, int y) {}
    private final List<TrackDiamond> rankTrackDiamonds = new ArrayList<>();
    private static final int RANK_SB_H = 4; // Scrollbar-Streifen unter der Bahn
    private double rankTrackWindowStart = -1.0; // -1 → Sentinel, wird beim ersten Aufbau gesetzt
    /**
     * Track bounds in logical coordinates. mouseScrolled compares the mouse against these to
     * decide whether the wheel moves the track or the tab content.
     */
    private int rankTrackX, rankTrackY, rankTrackW, rankTrackH;
    private int rankScrollbarY;
    private boolean isDraggingRankScrollbar = false;
    private double rankScrollbarDragStartX = 0;
    private double rankScrollbarDragStartWindow = 0;

    // Admin: Season hinzufügen
    private EditBox addChapterIdBox;
    /**
     * Zero-based. The button label and the add payload use index + 1, cycling through 1 to
     * data.maxSeasons.
     */
    private int addSeasonSelectIndex = 0;

    // Admin: Season entfernen
    private int removeSeasonSelectIndex = 0;

    // Admin: Zyklus starten — Auswahl + Eingabefelder
    private int startCycleSeasonSelectIndex = 0;
    private int startCycleDaySelectIndex = 0;     // index in WEEKDAY_VALUES
    private EditBox startCycleHourBox;
    private EditBox startCycleMinuteBox;
    private EditBox startCycleIntervalDaysBox;
    private EditBox startCycleIntervalHoursBox;

    /**
     * One row per rank at index rang - 1, holding {XP needed to reach the rank, coins per
     * interval}. For example, rank 3 starts at 9 XP and rank 4 at 16, which gives a 7-cell bar,
     * and rank 3's track label shows 3 × 10 = 30 coins per hour.
     */
    private static final int[][] RANG_DATA = {
            {0, 1}, {4, 2}, {9, 3}, {16, 4}, {24, 6},
            {34, 8}, {46, 10}, {60, 12}, {76, 14}, {95, 15}
    };

    // Pro-Rang-Farben (RRGGBB) für farbige Rangnamen.
    private static final int[] RANG_FARBEN_RGB = {
            0xD7D7D7, // 1 Eisen — silbrig-grau
            0x8B5A2B, // 2 Bronze
            0xE1B400, // 3 Gold
            0x5FCFC9, // 4 Platin
            0x50C878, // 5 Smaragd
            0x4FC3F7, // 6 Diamant
            0x8A93A6, // 7 Netherit
            0xC77DFF, // 8 Kristall
            0x2E7D32, // 9 Meister
            0xFF8C00  // 10 Legende
    };

    /** Lokalisierter Rangname, eingefärbt nach Rang. */
    private static MutableComponent coloredRangName(int rang) {
        // Ranks 1 to 10 take their colour from RANG_FARBEN_RGB[rang - 1]. Any other value still
        // yields the translation key but stays uncoloured.
        MutableComponent name = Component.translatable("rank.seasonquestbymg98." + rang);
        if (rang >= 1 && rang <= RANG_FARBEN_RGB.length) {
            return name.withStyle(Style.EMPTY
                    .withColor(TextColor.fromRgb(RANG_FARBEN_RGB[rang - 1])));
        }
        return name;
    }

    /**
     * Runs parallel to WEEKDAY_VALUES: startCycleDaySelectIndex picks the label from here and the
     * DayOfWeek name sent to the server from there, so both arrays must keep the same order.
     */
    private static final String[] WEEKDAY_KEYS = {
            "gui.seasonquestbymg98.weekday.monday",
            "gui.seasonquestbymg98.weekday.tuesday",
            "gui.seasonquestbymg98.weekday.wednesday",
            "gui.seasonquestbymg98.weekday.thursday",
            "gui.seasonquestbymg98.weekday.friday",
            "gui.seasonquestbymg98.weekday.saturday",
            "gui.seasonquestbymg98.weekday.sunday"
    };
    private static final DayOfWeek[] WEEKDAY_VALUES = {
            DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY, DayOfWeek.THURSDAY,
            DayOfWeek.FRIDAY, DayOfWeek.SATURDAY, DayOfWeek.SUNDAY
    };

    /**
     * Text of the edit boxes, saved before each rebuild and written into the freshly created
     * boxes. When a cycle field's saved text is empty, the box falls back to the server value in
     * data.
     */
    private String preservedChapterIdText = "";
    private String preservedHourText = "";
    private String preservedMinuteText = "";
    private String preservedIntervalDaysText = "";
    private String preservedIntervalHoursText = "";

    /**
     * Widgets within 16 px of the clip band edge are not added, so a half-hidden button or label
     * is neither clickable nor drawn over the header or the panel border.
     */
    private static final int EDGE_TOLERANCE = 16;

    /**
     * initialData may be null; the screen then shows a loading message until updateData receives
     * the first snapshot.
     */
    public SeasonGuiScreen(SeasonGuiData initialData) {
        super(Component.literal("Season Quest"));
        this.data = initialData;
    }

    @Override
    protected void init() {
        // Layout comes from the window size. For example, 854×480 gives a 420 px wide, 390 px tall
        // panel at x 217, y 46, with the tabs at y 10.
        this.panelW = Math.min(420, width - 40);
        this.panelH = height - 90;
        this.panelX = width / 2 - panelW / 2;
        this.panelY = 46;

        int tabSize = 32;
        this.tabBarY = panelY - tabSize - 4;
        this.gearSize = 26;
        this.gearX = panelX + panelW - gearSize;

        // Seeds the weekday selector from the server's start day only for admins, since only the
        // admin tab reads it.
        if (data != null && data.isAdmin) {
            startCycleDaySelectIndex = indexOfDay(data.startDay);
        }

        buildAllWidgets();
        // Reports to the server that the screen is open; onClose and the back button send the
        // matching false.
        PacketDistributor.sendToServer(new SeasonNetworking.GuiOpenStatePayload(true));
    }

    /**
     * Maps a DayOfWeek name such as MONDAY to its index. Unknown or null names fall back to 4,
     * which is FRIDAY in WEEKDAY_VALUES.
     */
    private int indexOfDay(String dayName) {
        for (int i = 0; i < WEEKDAY_VALUES.length; i++) {
            if (WEEKDAY_VALUES[i].name().equals(dayName)) return i;
        }
        return 4; // FRIDAY default
    }

    /**
     * The first data after the loading state triggers a full build, since nothing was built yet.
     * Later snapshots only rebuild the header and tab content, and are kept off the widgets while
     * an edit box has focus so typing is not interrupted.
     */
    public void updateData(SeasonGuiData newData) {
        boolean loading = this.data == null;
        this.data = newData;
        if (loading) {
            // Erste Daten nach dem Ladezustand: Tabs, Theme-Button und Inhaltsbereich jetzt aufbauen
            if (data.isAdmin) startCycleDaySelectIndex = indexOfDay(data.startDay);
            buildAllWidgets();
            return;
        }
        // The new snapshot is already stored above, so the next rebuild, for example on scroll or
        // a tab change, still picks it up.
        if (isAnyEditBoxFocused()) return;
        refreshDataOnly();
    }

    /** Baut Header und Tab-Inhalt neu auf, ohne Tab- und Theme-Buttons neu zu erzeugen. */
    private void refreshDataOnly() {
        // Text is saved first because the build methods below replace the edit boxes.
        preserveEditBoxValues();
        textWidgets.clear();
        contentWidgets.clear();
        // Removes only the content-area widgets. Tab, theme and swatch buttons stay registered,
        // and themeSwatchPreviews keeps its entries.
        clearContentButtons();
        contentMaxY = 0;
        buildHeaderWidgets();

        switch (currentTab) {
            case TAB_RANGLISTE -> buildRanglisteTab();
            case TAB_SEASON -> buildSeasonTab();
            case TAB_ADMIN -> buildAdminTab();
        }
    }

    /**
     * A null box counts as unfocused, which covers tabs where the admin fields were never built.
     */
    private boolean isAnyEditBoxFocused() {
        return isFocused(addChapterIdBox)
                || isFocused(startCycleHourBox)
                || isFocused(startCycleMinuteBox)
                || isFocused(startCycleIntervalDaysBox)
                || isFocused(startCycleIntervalHoursBox);
    }

    private boolean isFocused(EditBox box) {
        return box != null && box.isFocused();
    }

    /**
     * Copies the text of each existing box; a null box leaves its saved value untouched.
     */
    private void preserveEditBoxValues() {
        if (addChapterIdBox != null) preservedChapterIdText = addChapterIdBox.getValue();
        if (startCycleHourBox != null) preservedHourText = startCycleHourBox.getValue();
        if (startCycleMinuteBox != null) preservedMinuteText = startCycleMinuteBox.getValue();
        if (startCycleIntervalDaysBox != null) preservedIntervalDaysText = startCycleIntervalDaysBox.getValue();
        if (startCycleIntervalHoursBox != null) preservedIntervalHoursText = startCycleIntervalHoursBox.getValue();
    }

    // ---- Widget-Aufbau ----

    private void buildAllWidgets() {
        // Full rebuild: every registered widget is removed and recreated in the order tab buttons,
        // theme button, optional picker, header, then tab content. While data is null it returns
        // at once and the loading state remains.
        if (data == null) return;
        preserveEditBoxValues();
        applyTheme(themeIndex);
        // clearWidgets drops every widget, including the content buttons, so the tracking list
        // below is simply cleared to stay in sync instead of going through clearContentButtons.
        clearWidgets();
        textWidgets.clear();
        contentWidgets.clear();
        contentButtonWidgets.clear();
        themeSwatchPreviews.clear();
        contentMaxY = 0;

        // The content clip band runs from just below the title bar and divider (panelY + 38) down
        // to 4 px above the panel bottom.
        this.contentAreaTop = panelY + 38;
        this.contentAreaBottom = panelY + panelH - 4;

        int tabSize = 32;

        // Tab-Buttons (Admin-Tab nur für Admins)
        addTabButton(panelX, TAB_RANGLISTE);
        // Tabs are 32 px wide with a 3 px gap, which puts them at x offsets 0, 35 and 70 from the
        // panel's left edge.
        addTabButton(panelX + tabSize + 3, TAB_SEASON);
        if (data.isAdmin) {
            addTabButton(panelX + (tabSize + 3) * 2, TAB_ADMIN);
        }

        // Theme-Button rechtsbündig über dem Panel
        Button themeButton = Button.builder(Component.literal(""), btn -> {
                    themePickerOpen = !themePickerOpen;
                    buildAllWidgets();
                })
                .tooltip(Tooltip.create(Component.translatable("gui.seasonquestbymg98.tooltip.choose_theme")))
                .bounds(gearX, tabBarY + (tabSize - gearSize), gearSize, gearSize).build();
        // The button has an empty label; render draws its bevel and palette icon on top, after the
        // vanilla widgets.
        addRenderableWidget(themeButton);

        // Swatch buttons exist only while the picker is open; each swatch click closes the picker
        // and rebuilds.
        if (themePickerOpen) buildThemePicker();

        // Header-Widgets (immer sichtbar, außerhalb des Scrollbereichs)
        buildHeaderWidgets();

        // The tab builder runs last because it reads contentAreaTop and contentAreaBottom and
        // extends contentMaxY, which was reset above.
        switch (currentTab) {
            case TAB_RANGLISTE -> buildRanglisteTab();
            case TAB_SEASON -> buildSeasonTab();
            case TAB_ADMIN -> buildAdminTab();
        }
    }

    /**
     * An invisible button: the active tab starts 4 px higher and is 4 px taller. drawTabBevel in
     * render repeats the same geometry for the visible frame and icon.
     */
    private void addTabButton(int x, int tabId) {
        int tabSize = 32;
        boolean active = currentTab == tabId;
        int y = active ? tabBarY - 4 : tabBarY;
        int h = active ? tabSize + 4 : tabSize;
        Button btn = Button.builder(Component.literal(""), b -> {
            // Switching tabs resets the vertical scroll, re-arms the leaderboard auto-scroll and
            // sets the track window to the -1 sentinel, so that buildRankTrack recentres it on the
            // player's rank.
            currentTab = tabId; scrollOffset = 0; ranglisteScrollApplied = false; rankTrackWindowStart = -1; buildAllWidgets();
        }).tooltip(Tooltip.create(Component.translatable(TAB_KEYS[tabId])))
                .bounds(x, y, tabSize, h).build();
        addRenderableWidget(btn);
    }

    /**
     * Lays out eight swatches, four per row. The dropdown is 4·18 + 3·3 + 8 = 89 px wide,
     * right-aligned with the theme button and 2 px below it; render draws its background with the
     * same numbers.
     */
    private void buildThemePicker() {
        int swatchSize = 18;
        int gap = 3;
        int perRow = 4;
        int dropW = perRow * swatchSize + (perRow - 1) * gap + 8;
        int dropX = gearX + gearSize - dropW;
        int dropY = tabBarY + (32 - gearSize) + gearSize + 2;

        for (int i = 0; i < THEMES.length; i++) {
            int col = i % perRow;
            int row = i / perRow;
            int x = dropX + 4 + col * (swatchSize + gap);
            int y = dropY + 4 + row * (swatchSize + gap);
            final int themeIdx = i;
            // The swatch colour is the theme's title-bar accent, the seventh column of THEMES.
            final int swatchColor = THEMES[i][6]; // titleBar accent (t[6])
            Button swatchBtn = Button.builder(Component.literal(""), btn -> {
                        themeIndex = themeIdx;
                        themePickerOpen = false;
                        buildAllWidgets();
                    })
                    .tooltip(Tooltip.create(Component.translatable(THEME_KEYS[i])))
                    .bounds(x, y, swatchSize, swatchSize).build();
            addRenderableWidget(swatchBtn);
            // Marks the row that matches themeIndex so render draws it with the thicker border.
            themeSwatchPreviews.add(new SwatchPreview(x, y, swatchColor, swatchSize, themeIndex == i));
        }
    }

    /**
     * Wraps any value as literal text through String.valueOf, so a null shows as "null" and
     * numbers need no separate formatting.
     */
    private static Component colored(Object value, ChatFormatting... styles) {
        return Component.literal(String.valueOf(value)).withStyle(styles);
    }

    /**
     * Rebuilds both header rows as centred pills and positions the back and close buttons. The
     * countdowns are computed from the clock at build time, so they only change on the next
     * rebuild.
     */
    private void buildHeaderWidgets() {
        // Cleared first because both rebuild paths call this method again.
        headerChips.clear();
        // Zurück-Button nur anzeigen, wenn BuddelGUI installiert ist.
        backBtnVisible = ModList.get().isLoaded("buddelgui");

        // Zentrierte Zwei-Zeilen-Chip-Anordnung:
        //   Zeile 1: Rang mit XP + Coins
        //   Zeile 2: Season-Phase, optional mit Timer daneben
        int headerZoneH = 25; // screen-relativ (unverschoben durch scrollOffset)
        // The nav buttons are centred vertically in the 25 px header zone: panelY + 7 + (25 - 20)
        // / 2 = panelY + 9.
        int navBtnY = panelY + 7 + (headerZoneH - HEADER_NAV_BTN_SIZE) / 2;
        backBtnX = panelX + 6;
        backBtnY = navBtnY;
        closeBtnX = panelX + panelW - 6 - HEADER_NAV_BTN_SIZE;
        closeBtnY = navBtnY;
        int chipH = 12;
        int y1 = panelY + 7;
        int y2 = y1 + chipH + 1;

        // Header-Linie 1: eigener Rang mit XP + Coins
        Component xpChip = coloredRangName(data.ownRang).copy().append(" ").append(Component.translatable("gui.seasonquestbymg98.header.chip_xp", colored(data.ownXp, ChatFormatting.GRAY)));
        // Row 1 pairs the coloured rank name and XP with the coins per interval.
        Component coinsChip = Component.translatable("gui.seasonquestbymg98.header.chip_coins", colored(data.ownCoinsPerInterval, ChatFormatting.YELLOW));
        addHeaderChipPair(y1, chipH, xpChip, coinsChip);

        // Header-Linie 2: Saisonphase + ggf. Timer
        Component seasonChip;
        Component seasonSecondChip = null;
        if (data.currentSeason > 0) {
            // Nenner = Anzahl registrierter Seasons; Fallback auf maxSeasons wenn keine Registrierungen.
            int totalSeasons = data.registeredSeasons.isEmpty() ? data.maxSeasons : data.registeredSeasons.size();
            seasonChip = Component.translatable("gui.seasonquestbymg98.header.chip_season_active", colored(data.currentSeason, ChatFormatting.GOLD), colored(totalSeasons, ChatFormatting.GOLD));

            // A pending stop shows the time until rotation as an "ending soon" chip in red;
            // otherwise a plain remaining-time chip is shown. No chip appears once the rotation
            // time has passed (remaining ≤ 0).
            if (data.cyclePendingStop && data.cycleNextRotationMillis > 0) {
                long remaining = data.cycleNextRotationMillis - System.currentTimeMillis();
                if (remaining > 0) {
                    seasonSecondChip = Component.translatable("gui.seasonquestbymg98.header.chip_ending_soon", colored(formatDuration(remaining), ChatFormatting.RED));
                }
            } else if (data.cycleNextRotationMillis > 0) {
                long remaining = data.cycleNextRotationMillis - System.currentTimeMillis();
                if (remaining > 0) {
                    seasonSecondChip = Component.translatable("gui.seasonquestbymg98.header.chip_remaining", colored(formatDuration(remaining), ChatFormatting.GRAY));
                }
            }
        } else {
            seasonChip = Component.translatable("gui.seasonquestbymg98.season.info_season_none");
            // With no active season, a scheduled start shows its season number and a countdown
            // next to the no-season chip.
            if (data.cyclePendingStartSeason > 0 && data.cycleNextRotationMillis > 0) {
                long remaining = data.cycleNextRotationMillis - System.currentTimeMillis();
                if (remaining > 0) {
                    seasonSecondChip = Component.translatable("gui.seasonquestbymg98.header.chip_starting", colored(data.cyclePendingStartSeason, ChatFormatting.GOLD), colored(formatDuration(remaining), ChatFormatting.GRAY));
                }
            }
        }
        // A single chip is centred on its own; two are centred as a pair.
        if (seasonSecondChip != null) {
            addHeaderChipPair(y2, chipH, seasonChip, seasonSecondChip);
        } else {
            addHeaderChipSingle(y2, chipH, seasonChip);
        }
    }

    /** Zwei Chip-Pillen zentriert in einer Zeile. */
    private void addHeaderChipPair(int y, int h, Component left, Component right) {
        // Each pill is its text width plus 10 px of padding, and the pair is centred together with
        // the 4 px gap. For example, text widths 50 and 30 give pills of 60 and 40, a 104 px pair,
        // and a start at panelX + (420 - 104) / 2 = panelX + 158.
        int gap = 4;
        int lw = font.width(left) + 10;
        int rw = font.width(right) + 10;
        int startX = panelX + (panelW - (lw + gap + rw)) / 2;
        headerChips.add(new HeaderChip(startX, y, lw, h, left));
        headerChips.add(new HeaderChip(startX + lw + gap, y, rw, h, right));
    }

    /** Ein einzelner Chip zentriert in einer Zeile. */
    private void addHeaderChipSingle(int y, int h, Component text) {
        int w = font.width(text) + 10;
        headerChips.add(new HeaderChip(panelX + (panelW - w) / 2, y, w, h, text));
    }

    /**
     * Rounds down to whole minutes and shows at most two units. For example, 90 061 000 ms is 1501
     * min, which is 1 day, 1 hour and 1 minute; the result shows the day and hours and drops the
     * minutes. Anything under 60 000 ms returns the less-than-one-minute text.
     */
    private String formatDuration(long millis) {
        long totalMinutes = millis / 60000;
        long days = totalMinutes / 1440;
        long hours = (totalMinutes % 1440) / 60;
        long minutes = totalMinutes % 60;
        String day = I18n.get("util.seasonquestbymg98.duration.day");
        String days_ = I18n.get("util.seasonquestbymg98.duration.days");
        String h = I18n.get("util.seasonquestbymg98.duration.hours");
        String min = I18n.get("util.seasonquestbymg98.duration.minutes");
        String lt1m = I18n.get("util.seasonquestbymg98.duration.less_than_1_min");
        // days == 1 picks the singular day word.
        if (days > 0) return days + " " + (days == 1 ? day : days_) + (hours > 0 ? " " + hours + " " + h : "");
        if (hours > 0) return hours + " " + h + (minutes > 0 ? " " + minutes + " " + min : "");
        if (minutes > 0) return minutes + " " + min;
        return lt1m;
    }

    /**
     * A header text row that is not shifted by scrollOffset and is drawn outside the content clip.
     */
    private void addLine(Component text, int x, int y, int w) {
        StringWidget widget = new StringWidget(x, y, w, 9, text, this.font);
        widget.alignLeft();
        textWidgets.add(widget);
    }

    /** Fügt ein StringWidget hinzu, das die Scroll-Kalkulation widerspiegelt, und trackt contentMaxY. */
    private void addContentLine(Component text, int x, int y, int w) {
        // Records the logical bottom before the shift, so the scroll range also counts lines that
        // are currently scrolled out of view.
        contentMaxY = Math.max(contentMaxY, y + 9);
        StringWidget widget = new StringWidget(x, y - (int) scrollOffset, w, 9, text, this.font);
        widget.alignLeft();
        contentWidgets.add(widget);
    }

    private final List<AbstractWidget> contentButtonWidgets = new ArrayList<>();
    private static final int SB_W = 4; // scrollbar strip width

    private void clearContentButtons() {
        for (AbstractWidget w : contentButtonWidgets) removeWidget(w);
        contentButtonWidgets.clear();
    }

    /** Registers a widget as interactive button only if its screen Y is within the visible area. */
    private <T extends AbstractWidget> T addContentButton(int y, int height, T widget) {
        // A widget whose row lies outside the clip band, shrunk by EDGE_TOLERANCE, is returned
        // unregistered, so it neither draws nor takes clicks. With contentAreaTop 84, a row from y
        // 70 to 90 fails the test (90 < 100). Registered widgets are tracked for
        // clearContentButtons.
        if (y + height < contentAreaTop + EDGE_TOLERANCE || y > contentAreaBottom - EDGE_TOLERANCE) return widget;
        T added = addRenderableWidget(widget);
        contentButtonWidgets.add(added);
        return added;
    }

    /** Adds a field label as StringWidget (field Y = y, vertically centered on field row). */
    private void addLabel(int x, int y, Component text) {
        // y is the centre of the field row, already in screen space. The label is drawn 4 px above
        // it and 70 px wide, and is skipped near the clip edges like addContentButton.
        if (y < contentAreaTop + EDGE_TOLERANCE || y > contentAreaBottom - EDGE_TOLERANCE) return;
        StringWidget label = new StringWidget(x, y - 4, 70, 9, text, font);
        label.alignLeft();
        contentWidgets.add(label);
    }

    /** Adds a centered label (for field labels above a numeric EditBox). */
    private void addLabelCentered(int fieldX, int y, int fieldWidth, Component text) {
        // Centres the label text over a field of the given width; y is the label's top in screen
        // space.
        if (y < contentAreaTop + EDGE_TOLERANCE || y > contentAreaBottom - EDGE_TOLERANCE) return;
        StringWidget label = new StringWidget(fieldX, y, fieldWidth, 9, text, font);
        label.alignCenter();
        contentWidgets.add(label);
    }

    // ---- Tab 1: Rangliste ----

    private void buildRanglisteTab() {
        // Lists leaderboard entries grouped by rank, highest rank first, and remembers the header
        // of the player's group for a one-time auto-scroll.
        showProgressBar = false;
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int y = panelY + 40;

        addContentLine(Component.translatable("gui.seasonquestbymg98.rangliste.title"), textX, y, lineW);
        y += 12;

        // An empty leaderboard shows a single hint line and skips the auto-scroll.
        if (data.leaderboard.isEmpty()) {
            addContentLine(Component.translatable("gui.seasonquestbymg98.rangliste.empty"), textX, y, lineW);
            y += 10;
            contentMaxY = Math.max(contentMaxY, y);
            return;
        }

        // Anfangs standardmäßig auf die Gruppe des Spielers scrollen.
        int playerGroupHeaderY = -1;

        // Walks ranks 10 down to 1 and filters the full list for each; ranks with no entries get
        // no header.
        for (int r = RANG_DATA.length; r >= 1; r--) {
            final int rang = r;
            List<SeasonGuiData.LeaderboardEntry> group = data.leaderboard.stream()
                    .filter(e -> e.rang == rang)
                    .collect(Collectors.toList());
            if (group.isEmpty()) continue;

            // Logical Y of the header of the group that matches the player's own rank.
            if (rang == data.ownRang) {
                playerGroupHeaderY = y;
            }

            // Rang-Header: Rangname in Pro-Rang-Farbe zwischen Doppellinien
            MutableComponent header = Component.literal("══ ")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD)
                    .append(coloredRangName(r).withStyle(s -> s.withBold(true)))
                    .append(Component.literal(" ══")
                            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.BOLD));
            addContentLine(header, textX, y, lineW);
            y += 14;

            for (int i = 0; i < group.size(); i++) {
                SeasonGuiData.LeaderboardEntry e = group.get(i);
                // Numbering restarts at #1 in each rank group and follows the order of the entries
                // in data.leaderboard.
                MutableComponent entry = Component.literal("#" + (i + 1) + " " + e.name + " - " + e.xp + " S-XP");
                if (e.isYou) {
                    entry.withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD)
                            .append(Component.translatable("gui.seasonquestbymg98.rangliste.you").withStyle(ChatFormatting.GREEN));
                } else {
                    entry.withStyle(ChatFormatting.GRAY);
                }
                addContentLine(entry, textX, y, lineW);
                y += 10;
            }
            y += 6;
        }

        contentMaxY = Math.max(contentMaxY, y);

        // Einmalig die Spielergruppe ins obere Drittel scrollen
        if (!ranglisteScrollApplied && playerGroupHeaderY >= 0) {
            // Set before rebuilding, so the nested buildAllWidgets, which calls this method again,
            // does not scroll and rebuild a second time.
            ranglisteScrollApplied = true;
            int visibleH = contentAreaBottom - contentAreaTop;
            int maxScroll = Math.max(0, contentMaxY - panelY - 40 - visibleH + 12);
            // Places the player's header a third of the way down the visible area, clamped to the
            // scroll range. For example, a header at 300 with panelY 46 and visible height 348
            // gives 300 - 86 - 116 = 98 px. The rebuild is needed because the lines above were
            // placed with the old offset.
            scrollOffset = Math.max(0, Math.min(playerGroupHeaderY - panelY - 40 - (visibleH / 3), maxScroll));
            buildAllWidgets();
        }
    }

    // ---- Tab 2: Season-Übersicht ----

    private void buildSeasonTab() {
        // Stacks the status card and the rank track with 8 px between them. The track lists are
        // cleared first because buildRankTrack only appends.
        showProgressBar = false;
        rankTrackNodes.clear();
        rankTrackDiamonds.clear();
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int top = panelY + 40;
        int y = buildStatusCard(textX, top, lineW);
        y += 8;
        y = buildRankTrack(textX, y, lineW);
        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    /**
     * Status-Card: oben Rang-Badge links, Rangname und Coins/h daneben, Season-Button rechts;
     * darunter der XP-Fortschritt (legt showProgressBar/progressBarW etc. für render() fest).
     *
     * @return die y-Position unter der Card
     */
    private int buildStatusCard(int x, int y, int w) {
        // A fixed 108 px card with a 48 px square badge at a 6 px inset. It returns y + 108
        // whatever the content, so the track below always starts at the same place.
        statusCardX = x;
        statusCardY = y;
        statusCardW = w;
        statusCardH = 108;

        statusBadgeX = x + 6;
        statusBadgeY = y + 6;
        statusBadgeSize = 48;

        // "Season N" / "Keine Season" / "Nächste Season in …" als klickbarer Button oben rechts.
        Component seasonStatus = buildSeasonStatusComponent();
        int seasonStatusW = font.width(seasonStatus);
        int seasonBtnH = 16;
        int seasonBtnW = seasonStatusW + 14;
        statusSeasonBtnX = x + w - seasonBtnW - 6;
        statusSeasonBtnY = statusBadgeY - 3;
        statusSeasonBtnW = seasonBtnW;
        statusSeasonBtnH = seasonBtnH;
        statusSeasonText = seasonStatus;
        // Clickable only when a season is active and has a non-empty chapter id; otherwise the
        // stored id is cleared so a stale one cannot be opened.
        statusSeasonClickable = data.currentSeason > 0 && !data.currentSeasonChapterId.isEmpty();
        statusSeasonChapterId = statusSeasonClickable ? data.currentSeasonChapterId : "";

        // Rechts: Rangname (groß, 1.4×) + Coins/h — Text läuft nicht unter dem Season-Button durch.
        int textLX = statusBadgeX + statusBadgeSize + 8;
        // The text column sits between the badge and the season button and is at least 20 px wide,
        // even when the button text is long.
        int textLW = Math.max(20, statusSeasonBtnX - 6 - textLX);
        statusNameComp = coloredRangName(data.ownRang).withStyle(s -> s.withBold(true));
        statusNameX = textLX;
        statusNameY = statusBadgeY; // größerer Name, optisch verankert auf Badge-Höhe
        // Coins/h = Coins pro Intervall × 10
        int coinsPerHour = data.ownCoinsPerInterval * 10;
        addContentLine(Component.translatable("gui.seasonquestbymg98.season.status_coins_per_hour", colored(coinsPerHour, ChatFormatting.GOLD)), textLX, statusBadgeY + 15, textLW);

        // Unten: XP-Fortschritt
        int titleY = statusBadgeY + statusBadgeSize + 6;
        addContentLine(Component.translatable("gui.seasonquestbymg98.season.status_progress_title"), x + 6, titleY, w - 12);
        int barY = titleY + 11;
        // Beschriftung unter der Fortschrittsleiste: 0 / Gesamt / verbleibende XP.
        if (data.isMaxRang) {
            // At the top rank there is no next threshold, so a max-rank line takes the place of
            // the bar.
            addContentLine(Component.translatable("gui.seasonquestbymg98.season.max_rank"), x + 6, barY, w - 12);
        } else {
            // Needs ownRang between 1 and 9 here, because RANG_DATA[ownRang] is the next rank's
            // threshold; rank 3, for example, gives 9 and 16.
            int currentRankXp = RANG_DATA[data.ownRang - 1][0];
            int nextRankXp = RANG_DATA[data.ownRang][0];
            showProgressBar = true;
            progressBarX = x + 6;
            // Stored already shifted by scrollOffset, unlike the logical positions of the card and
            // the badge.
            progressBarY = barY - (int) scrollOffset;
            progressBarW = w - 12;
            progressBarH = 10;
            // One cell per XP of the rank step, with at least one: 16 - 9 = 7 cells for rank 3.
            progressBarSegments = Math.max(1, nextRankXp - currentRankXp); // 1 Zelle == 1 XP bis zum nächsten Rang

            addContentLine(Component.literal("0").withStyle(ChatFormatting.DARK_GRAY),
                    progressBarX, barY + 11, 20);
            Component totalLabel = Component.literal(String.valueOf(progressBarSegments)).withStyle(ChatFormatting.DARK_GRAY);
            int totalLabelW = font.width(totalLabel);
            // The right label is measured so it can be right-aligned to the end of the bar.
            addContentLine(totalLabel, progressBarX + progressBarW - totalLabelW, barY + 11, totalLabelW + 2);

            addContentLine(Component.translatable("gui.seasonquestbymg98.season.status_xp_to_next_named", colored(data.xpToNextRang, ChatFormatting.RED), coloredRangName(data.ownRang + 1)), x + 6, barY + 22, w - 12);
        }

        return y + statusCardH;
    }

    /**
     * Rangleiste als horizontal scrollbare Bahn mit 5 gleichzeitig sichtbaren Rang-Icons.
     * Befüllt rankTrackNodes, rankTrackDiamonds, die Linienkoordinaten sowie die Scrollbar-Position
     * (rankScrollbarY); gezeichnet wird in render().
     */
    private int buildRankTrack(int x, int y, int w) {
        // Lays out a window of five of the ten ranks. rankTrackWindowStart is a fractional rank
        // index, so the track can stop between icons.
        int totalRanks = RANG_DATA.length; // 10
        int visible = Math.min(5, totalRanks); // immer genau 5 Rang-Icons gleichzeitig sichtbar

        // Scrollfenster-Anfangsposition beim ersten Aufbau so wählen, dass der aktuelle Rang etwa mittig steht.
        double maxWindowStart = Math.max(0, totalRanks - visible);
        // Recentres when the value is the -1 sentinel or out of range. With own rank 7 the start
        // is 6 - 2.5 = 3.5, clamped to 0…5.
        if (rankTrackWindowStart < 0 || rankTrackWindowStart > maxWindowStart) {
            rankTrackWindowStart = Math.max(0, Math.min(maxWindowStart, (data.ownRang - 1) - visible / 2.0));
        }

        int nodeSize = 32; // feste, gleiche Größe für alle Icons
        int labelH = 20;   // Platz unter dem Icon für Rangname + Coins/h (zwei Zeilen)
        int sbGap = 6;
        // 32 px icon + 20 px labels + 6 px gap + 4 px scrollbar + 2 px = 64 px.
        int trackH = nodeSize + labelH + sbGap + RANK_SB_H + 2;

        this.rankTrackX = x;
        this.rankTrackY = y;
        this.rankTrackW = w;
        this.rankTrackH = trackH;

        // Spaltenbreite: ein Icon pro Spalte, mit halber Spalte Rand links/rechts.
        double colW = (double) w / visible;
        // The line and the icons share this centre height. colW is a fifth of the width, for
        // example 80.8 px for a 404 px track.
        int lineY = y + nodeSize / 2;

        // X-Koordinaten der Linie; Y bereits um scrollOffset verschoben.
        this.rankTrackLineX1 = (int) Math.round(x + colW / 2.0 + (0 - rankTrackWindowStart) * colW);
        this.rankTrackLineX2 = (int) Math.round(x + colW / 2.0 + ((totalRanks - 1) - rankTrackWindowStart) * colW);
        this.rankTrackLineY = lineY - (int) scrollOffset;

        // Fill end in rank units: rank 3 at 50 % progress gives 2.5, halfway to rank 4's icon,
        // which is where the diamond between them sits.
        double fillRankUnits = (data.ownRang - 1) + (data.isMaxRang ? 0.0 : data.rangProgressPercent / 100.0);
        this.rankTrackFillX = (int) Math.round(x + colW / 2.0 + (fillRankUnits - rankTrackWindowStart) * colW);

        for (int idx = 0; idx < totalRanks; idx++) {
            // With window start 3.5 and colW 80.8, rank 7 (index 6) lands at x + 40.4 + 2.5·80.8 =
            // x + 242.4.
            double centerXd = x + colW / 2.0 + (idx - rankTrackWindowStart) * colW;
            // Ränge deutlich außerhalb der Bahn überspringen.
            if (centerXd < x - nodeSize || centerXd > x + w + nodeSize) continue;

            // Nodes more than one icon width outside the track were skipped above; partly hidden
            // ones remain and are clipped when drawn.
            int rang = idx + 1;
            int nodeCenterX = (int) Math.round(centerXd);
            boolean current = rang == data.ownRang;
            boolean achieved = rang < data.ownRang;
            int nx = nodeCenterX - nodeSize / 2;
            int ny = lineY - nodeSize / 2;
            // Y in Bildschirmkoordinaten (−scrollOffset); abgeschnitten wird beim Zeichnen per Scissor.
            rankTrackNodes.add(new RankTrackNode(nx, ny - (int) scrollOffset, nodeSize, rang, achieved, current));

            // Raute als Segmenttrenner zum nächsten Rang — nur wenn sie innerhalb der Bahn liegt.
            if (idx < totalRanks - 1) {
                // Diamonds sit halfway between neighbouring ranks and are kept only when they fall
                // inside the track bounds.
                double diamondXd = x + colW / 2.0 + (idx + 0.5 - rankTrackWindowStart) * colW;
                if (diamondXd >= x && diamondXd <= x + w) {
                    rankTrackDiamonds.add(new TrackDiamond((int) Math.round(diamondXd), rankTrackLineY));
                }
            }

            // Labels are added only for icons fully inside the track, and each label only when it
            // also fits horizontally, because labels are ordinary content lines that the track
            // scissor does not clip.
            boolean iconFullyVisible = nx >= x && nx + nodeSize <= x + w;
            if (iconFullyVisible) {
                // Beide Labels zentriert unter dem Icon.
                Component label = coloredRangName(rang);
                int labelW = font.width(label);
                int labelX = nodeCenterX - labelW / 2;
                if (labelX >= x && labelX + labelW <= x + w) addContentLine(label, labelX, y + nodeSize + 2, Math.max(labelW, 1));
                // Coins/h = Coins-pro-Intervall × 10 (siehe buildStatusCard)
                Component coinLabel = Component.translatable("gui.seasonquestbymg98.season.status_coins_per_hour", RANG_DATA[rang - 1][1] * 10).withStyle(ChatFormatting.DARK_GRAY);
                int coinLabelW = font.width(coinLabel);
                int coinLabelX = nodeCenterX - coinLabelW / 2;
                if (coinLabelX >= x && coinLabelX + coinLabelW <= x + w) addContentLine(coinLabel, coinLabelX, y + nodeSize + 11, Math.max(coinLabelW, 1));
            }
        }

        // Scrollbar unter Icon-Reihe und Labels.
        this.rankScrollbarY = y + nodeSize + labelH + sbGap;

        return y + trackH;
    }

    /**
     * Text for the season button: the active season number; otherwise a countdown to a scheduled
     * start that is still in the future; otherwise the no-season text.
     */
    private Component buildSeasonStatusComponent() {
        if (data.currentSeason > 0) {
            return Component.translatable("gui.seasonquestbymg98.season.info_season_active", colored(data.currentSeason, ChatFormatting.GREEN));
        }
        if (data.cyclePendingStartSeason > 0 && data.cycleNextRotationMillis > System.currentTimeMillis()) {
            return Component.translatable("gui.seasonquestbymg98.season.info_season_next", colored(formatDuration(data.cycleNextRotationMillis - System.currentTimeMillis()), ChatFormatting.GRAY));
        }
        return Component.translatable("gui.seasonquestbymg98.season.info_season_none");
    }

    // ---- Tab 3: Admin ----

    private void buildAdminTab() {
        // Builds four sunken sections (registered seasons, add/remove, cycle control, maintenance)
        // plus the log. Each section records its logical start and height in adminBoxes for
        // render.
        showProgressBar = false;
        adminBoxes.clear();
        int textX = panelX + 8;
        int lineW = panelW - 16;
        int boxX = panelX + 4;
        int boxW = panelW - 8;
        int y = panelY + 40;

        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.title"), textX, y, lineW);
        y += 14;

        // ═══ Box: Registrierte Seasons ═══
        int box1StartY = y;
        y += 4;
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.box.registered_seasons"), textX, y, lineW);
        y += 11;

        if (data.registeredSeasons.isEmpty()) {
            addContentLine(Component.translatable("gui.seasonquestbymg98.admin.no_seasons_hint"), textX, y, lineW);
            y += 12;
        } else {
            int rowH = 18;
            int btnH = 14;
            int btnW = 60;
            int btnCol = panelX + panelW - btnW - 8;
            int textColW = btnCol - textX - 12;

            for (SeasonGuiData.RegisteredSeason rs : data.registeredSeasons) {
                boolean isCurrent = rs.season == data.currentSeason;
                MutableComponent entry = Component.literal(isCurrent ? "▶ " : "  ")
                        .withStyle(isCurrent ? ChatFormatting.GREEN : ChatFormatting.GRAY)
                        .append(Component.literal("Season " + rs.season + " ")
                                .withStyle(isCurrent ? ChatFormatting.GREEN : ChatFormatting.GRAY))
                        .append(Component.translatable("gui.seasonquestbymg98.admin.chapter_id_hint", rs.chapterId)
                                .withStyle(ChatFormatting.DARK_GRAY));
                addContentLine(entry, textX, y, textColW);

                // Buttons are 14 px tall in an 18 px row and shifted up to line up with the text,
                // a net y - scrollOffset - 2.
                int btnY = y - (int) scrollOffset + (rowH - btnH) / 2 - 4;
                // The current season's row offers deactivation. Any other row sets that season,
                // captured in a final local for the lambda.
                if (isCurrent) {
                    addContentButton(btnY, btnH, Button.builder(
                                    Component.translatable("gui.seasonquestbymg98.admin.deactivate_button"),
                                    btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminDeactivateSeasonPayload()))
                            .bounds(btnCol, btnY, btnW, btnH).build());
                } else {
                    int seasonToSet = rs.season;
                    addContentButton(btnY, btnH, Button.builder(
                                    Component.translatable("gui.seasonquestbymg98.admin.set_button"),
                                    btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminSetSeasonPayload(seasonToSet)))
                            .bounds(btnCol, btnY, btnW, btnH).build());
                }
                y += rowH;
            }
        }
        y += 4;
        // Each box runs from the section start to 4 px below its last row.
        adminBoxes.add(new AdminBox(box1StartY, y - box1StartY, boxX, boxW));

        // ═══ Box: Seasons verwalten (Hinzufügen + Entfernen) ═══
        y += 7;
        int box2StartY = y;
        y += 4;
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.box.manage_seasons"), textX, y, lineW);
        y += 11;

        // -- Hinzufügen --
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.add_season_label"), textX, y, lineW);
        y += 12;

        int rowY = y - (int) scrollOffset;
        // Resets the index when the allowed range has shrunk below it.
        if (addSeasonSelectIndex >= data.maxSeasons) addSeasonSelectIndex = 0;
        addContentButton(rowY, 20, Button.builder(
                        Component.translatable("gui.seasonquestbymg98.admin.season_entry", addSeasonSelectIndex + 1),
                        btn -> {
                            // Cycles 1 → maxSeasons → 1 and relabels the button in place, without
                            // a rebuild.
                            addSeasonSelectIndex = (addSeasonSelectIndex + 1) % data.maxSeasons;
                            btn.setMessage(Component.translatable("gui.seasonquestbymg98.admin.season_entry", addSeasonSelectIndex + 1));
                        })
                .bounds(textX, rowY, 65, 20).build());

        addChapterIdBox = new EditBox(font, textX + 70, rowY, 150, 20,
                Component.translatable("gui.seasonquestbymg98.admin.chapter_id_placeholder"));
        // The chapter id is limited to 16 characters, and the text is restored from the value
        // saved before the rebuild.
        addChapterIdBox.setMaxLength(16);
        addChapterIdBox.setValue(preservedChapterIdText);
        addChapterIdBox.setHint(Component.translatable("gui.seasonquestbymg98.admin.chapter_id_placeholder"));
        addContentButton(rowY, 20, addChapterIdBox);

        addContentButton(rowY, 20, Button.builder(
                        Component.translatable("gui.seasonquestbymg98.admin.add_button"),
                        btn -> {
                            // A blank or whitespace-only id sends nothing.
                            String chapterId = addChapterIdBox.getValue().trim();
                            if (!chapterId.isEmpty()) {
                                int seasonToAdd = addSeasonSelectIndex + 1;
                                PacketDistributor.sendToServer(new SeasonNetworking.AdminAddSeasonPayload(seasonToAdd, chapterId));
                            }
                        })
                .bounds(textX + 225, rowY, 90, 20).build());

        y += 26;

        // -- Entfernen --
        // Remove-Zeile wird übersprungen, wenn keine Registrierungen vorliegen
        if (!data.registeredSeasons.isEmpty()) {
            // Only reached with at least one registration, so get(removeSeasonSelectIndex) below
            // has an element to return.
            addContentLine(Component.translatable("gui.seasonquestbymg98.admin.remove_season_label"), textX, y, lineW);
            y += 12;

            rowY = y - (int) scrollOffset;
            // Resets the index when entries were removed since the last build.
            if (removeSeasonSelectIndex >= data.registeredSeasons.size()) removeSeasonSelectIndex = 0;
            int removeSeasonNumber = data.registeredSeasons.get(removeSeasonSelectIndex).season;
            addContentButton(rowY, 20, Button.builder(
                            Component.translatable("gui.seasonquestbymg98.admin.season_entry", removeSeasonNumber),
                            btn -> {
                                // Wraps through the registered list by position and labels the
                                // button with that entry's season number.
                                removeSeasonSelectIndex = (removeSeasonSelectIndex + 1) % data.registeredSeasons.size();
                                btn.setMessage(Component.translatable("gui.seasonquestbymg98.admin.season_entry", data.registeredSeasons.get(removeSeasonSelectIndex).season));
                            })
                    .bounds(textX, rowY, 65, 20).build());

            addContentButton(rowY, 20, Button.builder(
                            Component.translatable("gui.seasonquestbymg98.admin.remove_button"),
                            btn -> {
                                // Checks the index again because data may have been replaced with
                                // a shorter list after this button was built.
                                if (removeSeasonSelectIndex < data.registeredSeasons.size()) {
                                    int currentRemoveSeason = data.registeredSeasons.get(removeSeasonSelectIndex).season;
                                    PacketDistributor.sendToServer(new SeasonNetworking.AdminRemoveSeasonPayload(currentRemoveSeason));
                                }
                            })
                    .bounds(textX + 70, rowY, 90, 20).build());

            y += 26;
        }
        y += 4;
        adminBoxes.add(new AdminBox(box2StartY, y - box2StartY, boxX, boxW));

        // ═══ Box: Zyklus-Steuerung ═══
        y += 7;
        int box3StartY = y;
        y += 4;
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.box.cycle_control"), textX, y, lineW);
        y += 11;

        Component zyklusStatus;
        // A pending start takes priority over a pending stop, both in the status line and in the
        // rotation line.
        if (data.cycleRunning) {
            if (data.pendingStartSeason > 0) {
                zyklusStatus = Component.translatable("gui.seasonquestbymg98.admin.cycle_pending_start");
            } else if (data.pendingStop) {
                zyklusStatus = Component.translatable("gui.seasonquestbymg98.admin.cycle_pending_stop");
            } else {
                zyklusStatus = Component.translatable("gui.seasonquestbymg98.admin.cycle_running");
            }
        } else {
            zyklusStatus = Component.translatable("gui.seasonquestbymg98.admin.cycle_stopped");
        }
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.cycle_status", zyklusStatus), textX, y, lineW);
        y += 10;
        // The timestamp line appears only while the cycle runs and a rotation time is known.
        if (data.cycleRunning && data.nextRotationAtMillis > 0) {
            String ts = formatTimestamp(data.nextRotationAtMillis);
            Component rotationLine;
            if (data.pendingStartSeason > 0) {
                rotationLine = Component.translatable("gui.seasonquestbymg98.admin.season_starts", data.pendingStartSeason, ts);
            } else if (data.pendingStop) {
                rotationLine = Component.translatable("gui.seasonquestbymg98.admin.season_runs_until", data.currentSeason, ts);
            } else {
                rotationLine = Component.translatable("gui.seasonquestbymg98.admin.next_rotation", ts);
            }
            addContentLine(rotationLine, textX, y, lineW);
            y += 10;
        }
        y += 2;

        // A running cycle always offers stop. Soft stop and rotate-now appear while no stop is
        // pending; once one is pending, only rotate-now remains, moved into the second slot.
        if (data.cycleRunning) {
            rowY = y - (int) scrollOffset;
            addContentButton(rowY, 20, Button.builder(
                            Component.translatable("gui.seasonquestbymg98.admin.stop_cycle"),
                            btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminStopCyclePayload()))
                    .bounds(textX, rowY, 120, 20).build());
            if (!data.pendingStop) {
                addContentButton(rowY, 20, Button.builder(
                                Component.translatable("gui.seasonquestbymg98.admin.soft_stop_cycle"),
                                btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminSoftStopCyclePayload()))
                        .bounds(textX + 128, rowY, 120, 20).build());
                addContentButton(rowY, 20, Button.builder(
                                Component.translatable("gui.seasonquestbymg98.admin.rotate_now"),
                                btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminRotateNowPayload()))
                        .bounds(textX + 256, rowY, 115, 20).build());
            } else {
                addContentButton(rowY, 20, Button.builder(
                                Component.translatable("gui.seasonquestbymg98.admin.rotate_now"),
                                btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminRotateNowPayload()))
                        .bounds(textX + 128, rowY, 120, 20).build());
            }
            y += 26;
        } else if (!data.registeredSeasons.isEmpty()) {
            // The start form appears only when the cycle is stopped and at least one season is
            // registered to start with.
            addContentLine(Component.translatable("gui.seasonquestbymg98.admin.start_cycle_label"), textX, y, lineW);
            y += 12;

            // Zeile 1: Seasonwahl
            rowY = y - (int) scrollOffset;
            // The label Y is the row centre (rowY + 9) in screen space, as addLabel expects.
            addLabel(textX, rowY + 9, Component.translatable("gui.seasonquestbymg98.admin.label_season"));
            if (startCycleSeasonSelectIndex >= data.registeredSeasons.size()) startCycleSeasonSelectIndex = 0;
            addContentButton(rowY, 20, Button.builder(
                            Component.literal(String.valueOf(data.registeredSeasons.get(startCycleSeasonSelectIndex).season)),
                            btn -> {
                                startCycleSeasonSelectIndex = (startCycleSeasonSelectIndex + 1) % data.registeredSeasons.size();
                                btn.setMessage(Component.literal(String.valueOf(data.registeredSeasons.get(startCycleSeasonSelectIndex).season)));
                            })
                    .bounds(textX + 68, rowY, 50, 20).build());
            y += 24;

            // Zeile 2: Wochentag [Stunde] [Minute]
            int wochentagX = textX + 68;
            int wochentagW = 85;
            int hourX = wochentagX + wochentagW + 6;
            int minuteX = hourX + 28 + 6;
            // The hour and minute captions sit on their own 9 px line above the fields.
            int labelRowY = y - (int) scrollOffset;
            addLabelCentered(hourX, labelRowY, 28, Component.translatable("gui.seasonquestbymg98.admin.label_hour"));
            addLabelCentered(minuteX, labelRowY, 28, Component.translatable("gui.seasonquestbymg98.admin.label_minute"));
            y += 9;
            rowY = y - (int) scrollOffset;
            addLabel(textX, rowY + 9, Component.translatable("gui.seasonquestbymg98.admin.label_day"));
            addContentButton(rowY, 20, Button.builder(
                            Component.translatable(WEEKDAY_KEYS[startCycleDaySelectIndex]),
                            btn -> {
                                startCycleDaySelectIndex = (startCycleDaySelectIndex + 1) % WEEKDAY_KEYS.length;
                                btn.setMessage(Component.translatable(WEEKDAY_KEYS[startCycleDaySelectIndex]));
                            })
                    .bounds(wochentagX, rowY, wochentagW, 20).build());
            startCycleHourBox = new EditBox(font, hourX, rowY, 28, 20, Component.translatable("gui.seasonquestbymg98.admin.label_hour"));
            // Saved text wins; an empty field shows the server's current value again.
            startCycleHourBox.setValue(preservedHourText.isEmpty() ? String.valueOf(data.startHour) : preservedHourText);
            startCycleHourBox.setMaxLength(2);
            addContentButton(rowY, 20, startCycleHourBox);
            startCycleMinuteBox = new EditBox(font, minuteX, rowY, 28, 20, Component.translatable("gui.seasonquestbymg98.admin.label_minute"));
            startCycleMinuteBox.setValue(preservedMinuteText.isEmpty() ? String.valueOf(data.startMinute) : preservedMinuteText);
            startCycleMinuteBox.setMaxLength(2);
            addContentButton(rowY, 20, startCycleMinuteBox);
            y += 24;

            // Intervall (Tage + Stunden)
            int daysX = textX + 68;
            int hoursX = daysX + 28 + 6;
            labelRowY = y - (int) scrollOffset;
            addLabelCentered(daysX, labelRowY, 28, Component.translatable("gui.seasonquestbymg98.admin.label_days"));
            addLabelCentered(hoursX, labelRowY, 28, Component.translatable("gui.seasonquestbymg98.admin.label_hours"));
            y += 9;
            rowY = y - (int) scrollOffset;
            addLabel(textX, rowY + 9, Component.translatable("gui.seasonquestbymg98.admin.label_interval"));
            startCycleIntervalDaysBox = new EditBox(font, daysX, rowY, 28, 20, Component.translatable("gui.seasonquestbymg98.admin.label_days"));
            startCycleIntervalDaysBox.setValue(preservedIntervalDaysText.isEmpty() ? String.valueOf(data.intervalDays) : preservedIntervalDaysText);
            startCycleIntervalDaysBox.setMaxLength(2);
            addContentButton(rowY, 20, startCycleIntervalDaysBox);
            startCycleIntervalHoursBox = new EditBox(font, hoursX, rowY, 28, 20, Component.translatable("gui.seasonquestbymg98.admin.label_hours"));
            startCycleIntervalHoursBox.setValue(preservedIntervalHoursText.isEmpty() ? String.valueOf(data.intervalHours) : preservedIntervalHoursText);
            startCycleIntervalHoursBox.setMaxLength(2);
            addContentButton(rowY, 20, startCycleIntervalHoursBox);
            y += 26;

            // Start-Button
            rowY = y - (int) scrollOffset;
            addContentButton(rowY, 20, Button.builder(
                            Component.translatable("gui.seasonquestbymg98.admin.start_button"),
                            btn -> {
                                String day = WEEKDAY_VALUES[startCycleDaySelectIndex].name();
                                // Invalid text falls back to the defaults, and parsed numbers are
                                // clamped: "30" for the hour becomes 23 and "ab" becomes 18.
                                // Interval days may be 0 to 14.
                                int hour = parseIntSafe(startCycleHourBox.getValue(), 18, 0, 23);
                                int minute = parseIntSafe(startCycleMinuteBox.getValue(), 0, 0, 59);
                                int intervalDays = parseIntSafe(startCycleIntervalDaysBox.getValue(), 7, 0, 14);
                                int intervalHours = parseIntSafe(startCycleIntervalHoursBox.getValue(), 0, 0, 23);
                                // The index is checked again in case data changed after the button
                                // was built.
                                if (startCycleSeasonSelectIndex < data.registeredSeasons.size()) {
                                    int currentStartSeason = data.registeredSeasons.get(startCycleSeasonSelectIndex).season;
                                    PacketDistributor.sendToServer(new SeasonNetworking.AdminStartCyclePayload(currentStartSeason, day, hour, minute, intervalDays, intervalHours));
                                }
                            })
                    .bounds(textX, rowY, 100, 20).build());
            y += 24;

            addContentLine(Component.translatable("gui.seasonquestbymg98.admin.interval_hint"), textX, y, lineW);
            y += 10;
        }

        y += 4;
        adminBoxes.add(new AdminBox(box3StartY, y - box3StartY, boxX, boxW));

        // ═══ Box: Wartung ═══
        y += 7;
        int box4StartY = y;
        y += 4;
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.box.maintenance"), textX, y, lineW);
        y += 11;

        rowY = y - (int) scrollOffset;
        // Sends the reset request directly; this screen has no confirmation step.
        addContentButton(rowY, 20, Button.builder(
                        Component.translatable("gui.seasonquestbymg98.admin.reset_chapters"),
                        btn -> PacketDistributor.sendToServer(new SeasonNetworking.AdminResetChaptersPayload()))
                .bounds(textX, rowY, 180, 20).build());
        y += 24;
        y += 4;
        adminBoxes.add(new AdminBox(box4StartY, y - box4StartY, boxX, boxW));

        // ═══ Log ═══
        y += 7;
        addContentLine(Component.translatable("gui.seasonquestbymg98.admin.log_title"), textX, y, lineW);
        y += 10;

        // Log text is split on newlines into one 10 px dark-gray line each; null or blank text
        // shows the empty-log message instead.
        if (data.recentLog != null && !data.recentLog.isBlank()) {
            for (String line : data.recentLog.split("\n")) {
                addContentLine(Component.literal(line).withStyle(ChatFormatting.DARK_GRAY), textX, y, lineW);
                y += 10;
            }
        } else {
            addContentLine(Component.translatable("gui.seasonquestbymg98.admin.log_empty"), textX, y, lineW);
            y += 10;
        }

        y += 6;
        contentMaxY = Math.max(contentMaxY, y);
    }

    // ---- Scrollbarkalkulation ----

    private int getMaxScroll() {
        // Content starts at panelY + 40, so the range is the content height past that point minus
        // the visible height, plus 12 px of slack. For example, contentMaxY 600 with panelY 46 and
        // visible height 348 gives 600 - 86 - 348 + 12 = 178. mouseScrolled and buildRanglisteTab
        // repeat this formula inline.
        int visibleH = contentAreaBottom - contentAreaTop;
        return Math.max(0, contentMaxY - panelY - 40 - visibleH + 12);
    }

    private boolean hasScrollbar() {
        // The vertical bar is drawn and hit-tested only on the leaderboard and admin tabs, and
        // only when there is something to scroll.
        return getMaxScroll() > 0 && (currentTab == TAB_RANGLISTE || currentTab == TAB_ADMIN);
    }

    /**
     * The bar strip sits 2 px in from the panel's right edge and is SB_W = 4 px wide.
     */
    private int sbX() { return panelX + panelW - SB_W - 2; }

    /**
     * Handle length is proportional to the visible share, with a minimum of 14 px: a 348 px track
     * and a range of 178 give 348·348/526 = 230 px.
     */
    private int sbHandleH() {
        int trackH = contentAreaBottom - contentAreaTop;
        int maxScroll = getMaxScroll();
        if (maxScroll <= 0) return trackH;
        return Math.max(14, trackH * trackH / (trackH + maxScroll));
    }

    /**
     * The handle top moves linearly over the free track length. With a 230 px handle, scrollOffset
     * 89 of 178 places it at contentAreaTop + 59.
     */
    private int sbHandleTop() {
        int trackH = contentAreaBottom - contentAreaTop;
        int maxScroll = getMaxScroll();
        if (maxScroll <= 0) return contentAreaTop;
        return contentAreaTop + (int) ((trackH - sbHandleH()) * scrollOffset / maxScroll);
    }

    // ---- Hilfsmethoden ----

    private String formatTimestamp(long epochMillis) {
        // Always formatted in the Europe/Berlin zone as day.month. hour:minute, without a year,
        // whatever the client's own zone is.
        ZonedDateTime zdt = Instant.ofEpochMilli(epochMillis)
                .atZone(ZoneId.of("Europe/Berlin"));
        return zdt.format(DateTimeFormatter.ofPattern("dd.MM. HH:mm"));
    }

    /**
     * Trims and parses the text. Any exception, including one from non-numeric text, returns the
     * fallback unclamped; parsed values are clamped to [min, max].
     */
    private int parseIntSafe(String value, int fallback, int min, int max) {
        try {
            int parsed = Integer.parseInt(value.trim());
            return Math.max(min, Math.min(max, parsed));
        } catch (Exception e) {
            return fallback;
        }
    }

    // ---- Rendering ----

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Nichts — render() übernimmt Hintergrund und Widgets in richtiger Reihenfolge
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen first. renderBackground is overridden to draw nothing, so this
        // fill controls the order.
        guiGraphics.fill(0, 0, width, height, 0x90101010);

        // Loading state: only the message and super.render, since no widgets were built and every
        // layout field below depends on data.
        if (data == null) {
            guiGraphics.drawCenteredString(font, Component.translatable("gui.seasonquestbymg98.loading"), width / 2, height / 2, 0xFFFFFF);
            super.render(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        // Panel-Hintergrund
        int tabSize = 32;
        // Außenrahmen + Hauptfläche
        guiGraphics.fill(panelX - 2, panelY - 2, panelX + panelW + 2, panelY + panelH + 2, PANEL_OUTER_BORDER);
        // The panel is a 2 px outer border behind a bevelled fill, followed by accent stripes for
        // the title bar and for the divider above the content band.
        drawBevelRect(guiGraphics, panelX, panelY, panelW, panelH, PANEL_FILL, false);

        // Titelleiste: dekorativer Akzentstreifen oben
        guiGraphics.fill(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + 6, TITLE_BAR_ACCENT);
        guiGraphics.fill(panelX + 2, panelY + 6, panelX + panelW - 2, panelY + 8, PANEL_OUTER_BORDER);

        // Trennlinie über dem Inhaltsbereich
        guiGraphics.fill(panelX + 2, panelY + 32, panelX + panelW - 2, panelY + 36, TITLE_BAR_ACCENT);
        guiGraphics.fill(panelX + 2, panelY + 36, panelX + panelW - 2, panelY + 38, PANEL_OUTER_BORDER);

        // Hintergrundwasserzeichen im Panel
        int drawSize = (int) (panelW * 0.65f);
        // The watermark square is 65 % of the panel width, centred in the content band and clipped
        // to the panel interior.
        int wX = panelX + (panelW - drawSize) / 2;
        int wY = contentAreaTop + (contentAreaBottom - contentAreaTop - drawSize) / 2;
        float wScale = drawSize / 512.0f;
        guiGraphics.enableScissor(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + panelH - 2);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Shader alpha 0.12 fades the texture. It is reset to 1 and blending is disabled
        // afterwards so later draws are unaffected.
        RenderSystem.setShaderColor(1f, 1f, 1f, 0.12f);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(wX, wY, 0);
        guiGraphics.pose().scale(wScale, wScale, 1f);
        guiGraphics.blit(WATERMARK_TEXTURE, 0, 0, 0.0f, 0.0f, 512, 512, 512, 512);
        guiGraphics.pose().popPose();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
        guiGraphics.disableScissor();

        // Theme-Dropdown-Hintergrund
        if (themePickerOpen) {
            // Uses the same geometry as buildThemePicker: rows = ceil(8 / 4) = 2 gives a dropdown
            // background 2·18 + 3 + 8 = 47 px tall.
            int swatchSize = 18;
            int gap = 3;
            int perRow = 4;
            int dropW = perRow * swatchSize + (perRow - 1) * gap + 8;
            int dropX = gearX + gearSize - dropW;
            int dropY = tabBarY + (tabSize - gearSize) + gearSize + 2;
            int rows = (THEMES.length + perRow - 1) / perRow;
            int dropH = rows * swatchSize + (rows - 1) * gap + 8;
            drawBevelRect(guiGraphics, dropX - 2, dropY - 2, dropW + 4, dropH + 4, PANEL_FILL, false);
        }

        // Header-Widgets immer sichtbar (außerhalb des Scrollbereichs)
        for (StringWidget w : textWidgets) w.render(guiGraphics, mouseX, mouseY, partialTick);

        // Header-Chip-Pillen
        for (HeaderChip chip : headerChips) {
            // Chip text is centred inside the pill, with 8 px used as the text height.
            drawBevelRect(guiGraphics, chip.x(), chip.y(), chip.w(), chip.h(), PANEL_FILL, false);
            int textW = font.width(chip.text());
            guiGraphics.drawString(font, chip.text(), chip.x() + (chip.w() - textW) / 2, chip.y() + (chip.h() - 8) / 2, 0xFFFFFF, false);
        }

        // Header-Navigation (Ecken) — bevel, hover = highlight.
        // Der Tooltip wird erst am Ende von render() gezeichnet.
        pendingNavTooltip = null;
        // Hover uses half-open bounds, matching the click test in mouseClicked. The tooltip is
        // only stored here and is drawn at the end of render.
        if (backBtnVisible) {
            boolean backHovered = mouseX >= backBtnX && mouseX < backBtnX + HEADER_NAV_BTN_SIZE
                    && mouseY >= backBtnY && mouseY < backBtnY + HEADER_NAV_BTN_SIZE;
            drawBevelRect(guiGraphics, backBtnX, backBtnY, HEADER_NAV_BTN_SIZE, HEADER_NAV_BTN_SIZE, backHovered ? PANEL_HIGHLIGHT : PANEL_FILL, false);
            Component backGlyph = Component.literal("<");
            int backGlyphW = font.width(backGlyph);
            guiGraphics.drawString(font, backGlyph, backBtnX + (HEADER_NAV_BTN_SIZE - backGlyphW) / 2, backBtnY + 6, 0xFFFFFF, false);
            if (backHovered) {
                pendingNavTooltip = Component.translatable("gui.seasonquestbymg98.header.back_to_hub_tooltip");
            }
        }
        boolean closeHovered = mouseX >= closeBtnX && mouseX < closeBtnX + HEADER_NAV_BTN_SIZE
                && mouseY >= closeBtnY && mouseY < closeBtnY + HEADER_NAV_BTN_SIZE;
        drawBevelRect(guiGraphics, closeBtnX, closeBtnY, HEADER_NAV_BTN_SIZE, HEADER_NAV_BTN_SIZE, closeHovered ? PANEL_HIGHLIGHT : PANEL_FILL, false);
        Component closeGlyph = Component.literal("X");
        int closeGlyphW = font.width(closeGlyph);
        guiGraphics.drawString(font, closeGlyph, closeBtnX + (HEADER_NAV_BTN_SIZE - closeGlyphW) / 2, closeBtnY + 6, 0xFFFFFF, false);
        if (closeHovered) {
            pendingNavTooltip = Component.translatable("gui.seasonquestbymg98.header.close_tooltip");
        }

        // Content-Widgets (gescrollt via scissor)
        guiGraphics.enableScissor(panelX, contentAreaTop, panelX + panelW, contentAreaBottom);

        // Admin-Boxen 3D-eingesenkt hinter dem Content-Text
        if (currentTab == TAB_ADMIN) {
            // Sunken boxes are drawn before the content text so the lines appear on top; the
            // logical Y minus scrollOffset gives the screen Y.
            for (AdminBox box : adminBoxes) {
                drawSunkenRect(guiGraphics, box.x(), box.logicalY() - (int) scrollOffset, box.w(), box.logicalH());
            }
        }

        // Status-Card und Rangleiste (Season-Tab)
        if (currentTab == TAB_SEASON) {
            // Kartenhintergrund + 1px-Akzentrahmen
            int cardScreenY = statusCardY - (int) scrollOffset;
            // The card background keeps PANEL_SHADOW's RGB and replaces its alpha byte through the
            // mask. The four 1 px fills form the accent frame 2 px outside the card.
            guiGraphics.fill(statusCardX - 2, cardScreenY - 2, statusCardX + statusCardW + 2, cardScreenY + statusCardH + 2, 0xA6000000 | (PANEL_SHADOW & 0x00FFFFFF));
            guiGraphics.fill(statusCardX - 2, cardScreenY - 2, statusCardX + statusCardW + 2, cardScreenY - 1, TITLE_BAR_ACCENT);
            guiGraphics.fill(statusCardX - 2, cardScreenY + statusCardH + 1, statusCardX + statusCardW + 2, cardScreenY + statusCardH + 2, TITLE_BAR_ACCENT);
            guiGraphics.fill(statusCardX - 2, cardScreenY - 2, statusCardX - 1, cardScreenY + statusCardH + 2, TITLE_BAR_ACCENT);
            guiGraphics.fill(statusCardX + statusCardW + 1, cardScreenY - 2, statusCardX + statusCardW + 2, cardScreenY + statusCardH + 2, TITLE_BAR_ACCENT);

            int badgeY = statusBadgeY - (int) scrollOffset;
            // Needs ownRang from 1 to 10 to index RANG_ICONS.
            drawIconSlot(guiGraphics, statusBadgeX, badgeY, statusBadgeSize, RANG_ICONS[data.ownRang - 1]);

            // Rangname vergrößert (Scale 1.4)
            float nameScale = 1.4f;
            // The name is scaled 1.4× around its top-left corner by translating there first, so
            // the scaling does not move it.
            int nameScreenY = statusNameY - (int) scrollOffset;
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(statusNameX, nameScreenY, 0);
            guiGraphics.pose().scale(nameScale, nameScale, 1.0f);
            guiGraphics.drawString(font, statusNameComp, 0, 0, 0xFFFFFF);
            guiGraphics.pose().popPose();

            // Bahn-Hintergrund mit Akzentrahmen
            int trackBgScreenY = rankTrackY - (int) scrollOffset;
            int nodeAreaScissorH = 48;
            int trackBgX1 = rankTrackX - 2;
            int trackBgY1 = trackBgScreenY - 2;
            int trackBgX2 = rankTrackX + rankTrackW + 2;
            int trackBgY2 = trackBgScreenY + rankTrackH + 2;
            guiGraphics.fill(trackBgX1, trackBgY1, trackBgX2, trackBgY2, 0x73000000 | (PANEL_SHADOW & 0x00FFFFFF));
            guiGraphics.fill(trackBgX1, trackBgY1, trackBgX2, trackBgY1 + 1, TITLE_BAR_ACCENT);
            guiGraphics.fill(trackBgX1, trackBgY2 - 1, trackBgX2, trackBgY2, TITLE_BAR_ACCENT);
            guiGraphics.fill(trackBgX1, trackBgY1, trackBgX1 + 1, trackBgY2, TITLE_BAR_ACCENT);
            guiGraphics.fill(trackBgX2 - 1, trackBgY1, trackBgX2, trackBgY2, TITLE_BAR_ACCENT);

            // Scissor auf die Node-Zone der Bahn begrenzen
            guiGraphics.enableScissor(rankTrackX, trackBgScreenY - 6, rankTrackX + rankTrackW, trackBgScreenY + nodeAreaScissorH);
            // Drawn inside a scissor from 6 px above the track top to 48 px below it, so the line,
            // diamonds and icons are cut at the track's side edges.
            guiGraphics.fill(rankTrackLineX1, rankTrackLineY, rankTrackLineX2, rankTrackLineY + 1, PANEL_SHADOW);
            // The filled part is capped at the last rank's centre, and is drawn 3 px thick with
            // the shimmer only when it extends past the line start.
            int filledLineEnd = Math.min(rankTrackFillX, rankTrackLineX2);
            if (filledLineEnd > rankTrackLineX1) {
                guiGraphics.fill(rankTrackLineX1, rankTrackLineY - 1, filledLineEnd, rankTrackLineY + 2, TITLE_BAR_ACCENT);
                drawTrackShimmer(guiGraphics, rankTrackLineX1, filledLineEnd, rankTrackLineY);
            }

            for (TrackDiamond d : rankTrackDiamonds) {
                // Diamonds left of the fill end count as reached and are drawn larger in the
                // accent colour.
                boolean segmentAchieved = d.x() <= rankTrackFillX;
                drawDiamond(guiGraphics, d.x(), d.y(), segmentAchieved ? 5 : 3, segmentAchieved ? TITLE_BAR_ACCENT : PANEL_HIGHLIGHT);
            }

            // Rang-Icons; der Hover-Tooltip wird erst nach dem Scissor gezeichnet.
            Component hoveredRankTooltip = null;
            for (RankTrackNode node : rankTrackNodes) {
                boolean hovered = mouseX >= node.x() && mouseX < node.x() + node.size()
                        && mouseY >= node.y() && mouseY < node.y() + node.size();
                // Hover vergrößert das Icon auf 130 %
                int nodeDrawSize = hovered ? node.size() * 13 / 10 : node.size();
                // Hover enlarges the icon to 130 % around the same centre: 32 px becomes 41,
                // shifted 4 px up and left.
                int drawX = node.x() - (nodeDrawSize - node.size()) / 2;
                int drawY = node.y() - (nodeDrawSize - node.size()) / 2;
                // Ranks above the player's own are drawn at 40 % opacity. Hover tooltips exist
                // only for achieved ranks and the current rank.
                boolean locked = node.rang() > data.ownRang;
                if (locked) {
                    drawIconSlotLocked(guiGraphics, drawX, drawY, nodeDrawSize, RANG_ICONS[node.rang() - 1]);
                } else {
                    drawIconSlot(guiGraphics, drawX, drawY, nodeDrawSize, RANG_ICONS[node.rang() - 1]);
                }

                if (hovered) {
                    if (node.achieved()) hoveredRankTooltip = Component.translatable("gui.seasonquestbymg98.season.rank_achieved_tooltip");
                    else if (node.current()) hoveredRankTooltip = Component.translatable("gui.seasonquestbymg98.season.rank_current_tooltip");
                }
            }
            guiGraphics.disableScissor();

            // The tooltip is drawn after the track scissor is disabled, so it is not cut at the
            // track edges.
            if (hoveredRankTooltip != null) {
                guiGraphics.renderTooltip(this.font, hoveredRankTooltip, mouseX, mouseY);
            }

            // Scrollbar-Streifen unter der Icon-Reihe in Themenfarben (PANEL_* / TITLE_BAR_ACCENT)
            int totalRanks = RANG_DATA.length;
            int visible = Math.min(5, totalRanks);
            double maxWindowStart = Math.max(0, totalRanks - visible);
            int sbScreenY = rankScrollbarY - (int) scrollOffset;
            guiGraphics.fill(rankTrackX, sbScreenY, rankTrackX + rankTrackW, sbScreenY + RANK_SB_H, PANEL_OUTER_BORDER);
            guiGraphics.fill(rankTrackX + 1, sbScreenY + 1, rankTrackX + rankTrackW - 1, sbScreenY + RANK_SB_H - 1, PANEL_SHADOW);

            // The rank scrollbar handle is half the track width (5 of 10 ranks), at least 14 px.
            // Its left edge maps window start 0…5 onto the free width; start 2.5 on a 404 px track
            // puts it 101 px in. mouseClicked and mouseDragged use the same formula.
            int handleW = maxWindowStart > 0 ? Math.max(14, rankTrackW * visible / totalRanks) : rankTrackW;
            int handleLeft = maxWindowStart > 0 ? rankTrackX + (int) Math.round((rankTrackW - handleW) * rankTrackWindowStart / maxWindowStart) : rankTrackX;
            guiGraphics.fill(handleLeft, sbScreenY, handleLeft + handleW, sbScreenY + RANK_SB_H,
                    isDraggingRankScrollbar ? TITLE_BAR_ACCENT : PANEL_HIGHLIGHT);
        }

        // Segmentierte Fortschrittsleiste
        if (showProgressBar && currentTab == TAB_SEASON) {
            int segCount = Math.max(1, progressBarSegments); // ein Segment pro XP zwischen dem aktuellen und dem nächsten Rang
            // Narrower gaps above 12 cells keep the gaps from eating the bar. For example, 7 cells
            // with 2 px gaps on 392 px give (392 - 12) / 7 = 54 px each; integer division can
            // leave a few px unused at the right.
            int gap = segCount > 12 ? 1 : 2;
            int totalGap = gap * (segCount - 1);
            int segW = Math.max(1, (progressBarW - totalGap) / segCount);
            // Lit cells are the XP gained within the current rank, clamped to 0…segCount: 12 XP at
            // rank 3, which starts at 9, lights 3 of 7.
            int litSegments = Math.max(0, Math.min(segCount, data.ownXp - RANG_DATA[data.ownRang - 1][0])); // leuchtende Segmente = XP innerhalb des aktuellen Rangs

            int segX = progressBarX;
            for (int seg = 0; seg < segCount; seg++) {
                boolean lit = seg < litSegments;
                guiGraphics.fill(segX, progressBarY, segX + segW, progressBarY + progressBarH, 0xFF000000);
                guiGraphics.fill(segX + 1, progressBarY + 1, segX + segW - 1, progressBarY + progressBarH - 1, lit ? BAR_FILL : BAR_BG);
                if (lit) {
                    guiGraphics.fill(segX + 1, progressBarY + 1, segX + segW - 1, progressBarY + 3, 0xFF93D968);
                    guiGraphics.fill(segX + 1, progressBarY + progressBarH - 3, segX + segW - 1, progressBarY + progressBarH - 1, 0xFF3F7A26);
                }
                segX += segW + gap;
            }
        }

        // Content text is drawn last inside the content scissor, on top of the boxes, the card and
        // the bar.
        for (StringWidget w : contentWidgets) w.render(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.disableScissor();

        // Scrollbar rechts (Rangliste + Admin-Tab; nur sichtbar wenn überscrollbar)
        if (hasScrollbar()) {
            int sbx = sbX();
            int handleH = sbHandleH();
            int handleTop = sbHandleTop();
            // Track: Rahmen in PANEL_OUTER_BORDER, Innenfläche in PANEL_SHADOW
            guiGraphics.fill(sbx, contentAreaTop, sbx + SB_W, contentAreaBottom, PANEL_OUTER_BORDER);
            guiGraphics.fill(sbx + 1, contentAreaTop + 1, sbx + SB_W - 1, contentAreaBottom - 1, PANEL_SHADOW);
            // Handle in PANEL_HIGHLIGHT mit feiner Glanzlinie oben
            guiGraphics.fill(sbx, handleTop, sbx + SB_W, handleTop + handleH, PANEL_HIGHLIGHT);
            guiGraphics.fill(sbx, handleTop, sbx + SB_W, handleTop + 1, 0x60FFFFFF);
        }

        // Vanilla widgets render here, after the panel and before the custom overlays below, which
        // are drawn on top of the empty-labelled tab and swatch buttons.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Season-Button nach den Widgets zeichnen, damit er darüber liegt; eigener Content-Scissor.
        if (currentTab == TAB_SEASON) {
            // The season button is custom-drawn after the widgets inside its own content scissor;
            // hover scales it by 8 % around its centre.
            guiGraphics.enableScissor(panelX, contentAreaTop, panelX + panelW, contentAreaBottom);
            int seasonChipScreenY = statusSeasonBtnY - (int) scrollOffset;
            boolean seasonChipHovered = statusSeasonClickable
                    && mouseX >= statusSeasonBtnX && mouseX < statusSeasonBtnX + statusSeasonBtnW
                    && mouseY >= seasonChipScreenY && mouseY < seasonChipScreenY + statusSeasonBtnH;
            float chipScale = seasonChipHovered ? 1.08f : 1.0f;
            int chipCenterX = statusSeasonBtnX + statusSeasonBtnW / 2;
            int chipCenterY = seasonChipScreenY + statusSeasonBtnH / 2;
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(chipCenterX, chipCenterY, 0);
            guiGraphics.pose().scale(chipScale, chipScale, 1.0f);
            guiGraphics.pose().translate(-chipCenterX, -chipCenterY, 0);
            drawBevelRect(guiGraphics, statusSeasonBtnX, seasonChipScreenY, statusSeasonBtnW, statusSeasonBtnH, seasonChipHovered ? PANEL_HIGHLIGHT : PANEL_FILL, false);
            int seasonTextW = font.width(statusSeasonText);
            guiGraphics.drawString(font, statusSeasonText, statusSeasonBtnX + (statusSeasonBtnW - seasonTextW) / 2, seasonChipScreenY + (statusSeasonBtnH - 8) / 2, 0xFFFFFF, false);
            guiGraphics.pose().popPose();
            guiGraphics.disableScissor();
            if (seasonChipHovered) {
                guiGraphics.renderTooltip(this.font, Component.translatable("gui.seasonquestbymg98.season.status_open_quests_tooltip"), mouseX, mouseY);
            }
        }

        // Tab-Rahmen und Icons über den leeren Tab-Buttons zeichnen
        drawTabBevel(guiGraphics, panelX, tabSize, currentTab == TAB_RANGLISTE);
        // Tab frames and icons repeat the 4 px raise of the active tab set in addTabButton.
        drawTabBevel(guiGraphics, panelX + tabSize + 3, tabSize, currentTab == TAB_SEASON);
        if (data.isAdmin) {
            drawTabBevel(guiGraphics, panelX + (tabSize + 3) * 2, tabSize, currentTab == TAB_ADMIN);
        }
        // The theme button is drawn pressed, with a darker fill, while the picker is open.
        drawBevelRect(guiGraphics, gearX, tabBarY + (tabSize - gearSize), gearSize, gearSize, themePickerOpen ? 0xFF1F2733 : PANEL_FILL, themePickerOpen);
        drawCenteredTexture(guiGraphics, ICON_RANGLISTE, panelX, currentTab == TAB_RANGLISTE ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_RANGLISTE ? tabSize + 4 : tabSize, 20);
        drawCenteredTexture(guiGraphics, ICON_SEASON, panelX + tabSize + 3, currentTab == TAB_SEASON ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_SEASON ? tabSize + 4 : tabSize, 20);
        if (data.isAdmin) {
            drawCenteredTexture(guiGraphics, ICON_ADMIN, panelX + (tabSize + 3) * 2, currentTab == TAB_ADMIN ? tabBarY - 4 : tabBarY, tabSize, currentTab == TAB_ADMIN ? tabSize + 4 : tabSize, 20);
        }
        drawCenteredTexture(guiGraphics, ICON_THEME, gearX, tabBarY + (tabSize - gearSize), gearSize, gearSize, 18);

        // Theme-Swatches über den Swatch-Buttons
        for (SwatchPreview sw : themeSwatchPreviews) {
            guiGraphics.fill(sw.x(), sw.y(), sw.x() + sw.size(), sw.y() + sw.size(), sw.color());
            // The selected swatch gets an opaque 2 px white frame; the others get a
            // half-transparent 1 px frame.
            int borderColor = sw.selected() ? 0xFFFFFFFF : 0x80FFFFFF;
            int borderW = sw.selected() ? 2 : 1;
            guiGraphics.fill(sw.x(), sw.y(), sw.x() + sw.size(), sw.y() + borderW, borderColor);
            guiGraphics.fill(sw.x(), sw.y(), sw.x() + borderW, sw.y() + sw.size(), borderColor);
            guiGraphics.fill(sw.x(), sw.y() + sw.size() - borderW, sw.x() + sw.size(), sw.y() + sw.size(), borderColor);
            guiGraphics.fill(sw.x() + sw.size() - borderW, sw.y(), sw.x() + sw.size(), sw.y() + sw.size(), borderColor);
        }

        // Nav-Tooltip zuletzt, damit er über allem liegt.
        if (pendingNavTooltip != null) {
            guiGraphics.renderTooltip(this.font, pendingNavTooltip, mouseX, mouseY);
        }
    }

    /**
     * Full-opacity overload.
     */
    private void drawCenteredTexture(GuiGraphics guiGraphics, ResourceLocation texture, int boxX, int boxY, int boxW, int boxH, int iconSize) {
        drawCenteredTexture(guiGraphics, texture, boxX, boxY, boxW, boxH, iconSize, 1f);
    }

    /**
     * Centres an iconSize square in the box and draws a 512×512 texture scaled by iconSize / 512.
     * The shader colour and blending are restored afterwards.
     */
    private void drawCenteredTexture(GuiGraphics guiGraphics, ResourceLocation texture, int boxX, int boxY, int boxW, int boxH, int iconSize, float alpha) {
        int x = boxX + (boxW - iconSize) / 2;
        int y = boxY + (boxH - iconSize) / 2;
        float scale = iconSize / 512.0f;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(x, y, 0);
        guiGraphics.pose().scale(scale, scale, 1.0f);
        guiGraphics.blit(texture, 0, 0, 0.0f, 0.0f, 512, 512, 512, 512);
        guiGraphics.pose().popPose();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    // ---- Input ----

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Über der Rangleiste (Season-Tab) die horizontale 5er-Bahn scrollen, statt den Tab-Inhalt.
        if (currentTab == TAB_SEASON
                && mouseX >= rankTrackX && mouseX <= rankTrackX + rankTrackW
                && mouseY >= rankTrackY && mouseY <= rankTrackY + rankTrackH) {
            // Over the rank track, the wheel moves the window half a rank per unit of scroll
            // instead of scrolling the content. A positive amount moves toward lower ranks, and
            // the result is clamped to 0…5.
            int totalRanks = RANG_DATA.length;
            double maxWindowStart = Math.max(0, totalRanks - Math.min(5, totalRanks));
            rankTrackWindowStart = Math.max(0, Math.min(maxWindowStart, rankTrackWindowStart - scrollY * 0.5));
            buildAllWidgets();
            return true;
        }
        // Otherwise content scrolls 14 px per unit, clamped to the same range getMaxScroll
        // returns, and the rebuild applies the new offset.
        int visibleHeight = contentAreaBottom - contentAreaTop;
        int maxScroll = Math.max(0, contentMaxY - panelY - 40 - visibleHeight + 12);
        scrollOffset -= scrollY * 14;
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
        buildAllWidgets();
        return true;
    }

    /**
     * An active tab is raised, taller and drawn pressed in TAB_ACTIVE.
     */
    private void drawTabBevel(GuiGraphics guiGraphics, int x, int tabSize, boolean active) {
        int y = active ? tabBarY - 4 : tabBarY;
        int h = active ? tabSize + 4 : tabSize;
        drawBevelRect(guiGraphics, x, y, tabSize, h, active ? TAB_ACTIVE : TAB_INACTIVE, active);
    }

    /**
     * Draws a bevel with 2 px light edges at top and left and dark edges at bottom and right;
     * pressed swaps the two colours.
     */
    private void drawBevelRect(GuiGraphics guiGraphics, int x, int y, int w, int h, int fillColor, boolean pressed) {
        int hi = pressed ? PANEL_SHADOW : PANEL_HIGHLIGHT;
        int lo = pressed ? PANEL_HIGHLIGHT : PANEL_SHADOW;
        guiGraphics.fill(x, y, x + w, y + h, fillColor);
        guiGraphics.fill(x, y, x + w, y + 2, hi);
        guiGraphics.fill(x, y, x + 2, y + h, hi);
        guiGraphics.fill(x, y + h - 2, x + w, y + h, lo);
        guiGraphics.fill(x + w - 2, y, x + w, y + h, lo);
    }

    /**
     * The inverse of a raised bevel: outer-border colour at top and left and highlight at bottom
     * and right, over a shadow fill.
     */
    private void drawSunkenRect(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        // Innenfläche in Schattenfarbe, Rahmen als „eingesenkter“ Effekt
        guiGraphics.fill(x, y, x + w, y + h, PANEL_SHADOW);
        // 2px dunkelster Rahmen oben+links (Schatten)
        guiGraphics.fill(x, y, x + w, y + 2, PANEL_OUTER_BORDER);
        guiGraphics.fill(x, y + 2, x + 2, y + h, PANEL_OUTER_BORDER);
        // 2px hellster Rahmen unten+rechts (Highlight)
        guiGraphics.fill(x, y + h - 2, x + w, y + h, PANEL_HIGHLIGHT);
        guiGraphics.fill(x + w - 2, y, x + w, y + h - 2, PANEL_HIGHLIGHT);
    }

    /** Rang-Icon in voller Deckkraft. */
    private void drawIconSlot(GuiGraphics guiGraphics, int x, int y, int size, ResourceLocation icon) {
        drawCenteredTexture(guiGraphics, icon, x, y, size, size, size);
    }

    /** Gesperrtes Rang-Icon mit 40 % Deckkraft (über die Shader-Farbe). */
    private void drawIconSlotLocked(GuiGraphics guiGraphics, int x, int y, int size, ResourceLocation icon) {
        drawCenteredTexture(guiGraphics, icon, x, y, size, size, size, 0.4f);
    }

    /** Zeichnet eine gefüllte Raute (Segment-Trenner) zentriert bei (centerX, centerY). */
    private void drawDiamond(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        // Draws one row per dy with half-width radius - |dy|, skipping the zero-width tips. Radius
        // 5 gives 9 rows, from 2 to 10 px wide.
        for (int dy = -radius; dy <= radius; dy++) {
            int halfW = radius - Math.abs(dy);
            if (halfW <= 0) continue;
            guiGraphics.fill(centerX - halfW, centerY + dy, centerX + halfW, centerY + dy + 1, color);
        }
    }

    /** Gleitender Glanz-Streifen + einzelne Funken entlang des erreichten Bahn-Abschnitts. */
    private void drawTrackShimmer(GuiGraphics guiGraphics, int x1, int x2, int y) {
        // The animation is derived only from the wall clock, so it advances every frame without
        // stored state. Segments under 4 px get no shimmer.
        int width = x2 - x1;
        if (width < 4) return;
        long time = System.currentTimeMillis();

        // Breiter Glanz-Streifen (dreieckig gefadet) wandert von links nach rechts, loopt neu
        int streakHalfW = Math.max(6, width / 8);
        // The streak moves one pixel per 40 ms over width + 2·halfWidth, so it fully enters and
        // leaves the line. For width 200 the half width is 25 and the loop is 250 px, or 10 s.
        long cycle = width + streakHalfW * 2L;
        long pos = (time / 40) % cycle - streakHalfW;
        int centerX = x1 + (int) pos;
        for (int dx = -streakHalfW; dx <= streakHalfW; dx++) {
            int px = centerX + dx;
            if (px < x1 || px >= x2) continue;
            float t = 1f - Math.abs(dx) / (float) streakHalfW;
            // Alpha falls off quadratically from 150 at the centre, and pixels that would be
            // nearly invisible are skipped.
            int alpha = (int) (t * t * 150f);
            if (alpha <= 4) continue;
            guiGraphics.fill(px, y - 1, px + 1, y + 2, (alpha << 24) | 0xFFFFFF);
        }

        // Kleine Funken, die zeitverschoben an verschiedenen Stellen aufpoppen
        int sparkleCount = Math.max(2, width / 30);
        for (int i = 0; i < sparkleCount; i++) {
            // Each sparkle has a fixed seed that gives it its own drift (1 px per 30 ms, wrapped
            // within the width) and its own pulse phase. The count is width / 30, at least 2.
            long seed = i * 7919L + 31;
            int sx = x1 + (int) ((seed * 53 + time / 30) % width);
            if (sx < x1 || sx >= x2 - 1) continue;
            // A 2 s sine pulse; only its brighter part is drawn, at up to alpha 220.
            double phase = ((time + seed * 137) % 2000) / 2000.0;
            double pulse = Math.sin(phase * Math.PI);
            if (pulse <= 0.05) continue;
            int alpha = (int) (pulse * 220.0);
            int sy = y - 1 + (int) (seed % 3) - 1;
            guiGraphics.fill(sx, sy, sx + 2, sy + 2, (alpha << 24) | 0xF5C542);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Header-Navigation zuerst (Header liegt außerhalb des Scrollbereichs)
        if (button == 0 && backBtnVisible
                && mouseX >= backBtnX && mouseX < backBtnX + HEADER_NAV_BTN_SIZE
                && mouseY >= backBtnY && mouseY < backBtnY + HEADER_NAV_BTN_SIZE) {
            // Back to the hub: this path reports the screen as closed itself, because it does not
            // call onClose.
            PacketDistributor.sendToServer(new SeasonNetworking.GuiOpenStatePayload(false));
            SeasonHubIntegration.openHub();
            return true;
        }
        if (button == 0 && mouseX >= closeBtnX && mouseX < closeBtnX + HEADER_NAV_BTN_SIZE
                && mouseY >= closeBtnY && mouseY < closeBtnY + HEADER_NAV_BTN_SIZE) {
            // onClose sends the closed state and then closes the screen.
            onClose();
            return true;
        }

        if (button == 0 && currentTab == TAB_SEASON && statusSeasonClickable) {
            int seasonChipScreenY = statusSeasonBtnY - (int) scrollOffset;
            if (mouseX >= statusSeasonBtnX && mouseX < statusSeasonBtnX + statusSeasonBtnW
                    && mouseY >= seasonChipScreenY && mouseY < seasonChipScreenY + statusSeasonBtnH) {
                // Opens the questbook at the season chapter only when the stored id parses as a
                // hex id; the click is consumed either way.
                QuestObjectBase.parseHexId(statusSeasonChapterId)
                        .ifPresent(ClientQuestFile::openBookToQuestObject);
                return true;
            }
        }

        // Rangleiste: Scrollbar-Hit-Test (nur Season-Tab). Klick auf den Balkenhintergrund springt zu dieser Position.
        if (button == 0 && currentTab == TAB_SEASON) {
            // Rank scrollbar: grabbing the handle starts a drag, and clicking elsewhere on the
            // strip centres the handle on the mouse and jumps the window there.
            int totalRanks = RANG_DATA.length;
            int visible = Math.min(5, totalRanks);
            double maxWindowStart = Math.max(0, totalRanks - visible);
            if (maxWindowStart > 0) {
                int handleW = Math.max(14, rankTrackW * visible / totalRanks);
                int handleLeft = rankTrackX + (int) Math.round((rankTrackW - handleW) * rankTrackWindowStart / maxWindowStart);
                int sbScreenY = rankScrollbarY - (int) scrollOffset;
                if (mouseY >= sbScreenY && mouseY <= sbScreenY + RANK_SB_H) {
                    if (mouseX >= handleLeft && mouseX <= handleLeft + handleW) {
                        isDraggingRankScrollbar = true;
                        rankScrollbarDragStartX = mouseX;
                        rankScrollbarDragStartWindow = rankTrackWindowStart;
                        return true;
                    }
                    if (mouseX >= rankTrackX && mouseX <= rankTrackX + rankTrackW) {
                        // For example, on a 404 px track with a 202 px handle, a click 202 px in
                        // gives (202 - 101) / 202 = 0.5, so the start becomes 2.5.
                        double ratio = (mouseX - rankTrackX - handleW / 2.0) / (rankTrackW - handleW);
                        rankTrackWindowStart = Math.max(0, Math.min(maxWindowStart, ratio * maxWindowStart));
                        buildAllWidgets();
                        return true;
                    }
                }
            }
        }

        // Scrollbar drag-hit-test (vertikaler Content-Scroll)
        if (button == 0 && hasScrollbar()) {
            // Vertical bar: a click on the handle starts a drag; a click on the track centres the
            // handle on the mouse and scrolls proportionally, clamped to the range.
            int sbx = sbX();
            if (mouseX >= sbx && mouseX <= sbx + SB_W) {
                int handleTop = sbHandleTop();
                int handleH = sbHandleH();
                if (mouseY >= handleTop && mouseY <= handleTop + handleH) {
                    isDraggingScrollbar = true;
                    scrollbarDragStartY = mouseY;
                    scrollbarDragStartOffset = scrollOffset;
                    return true;
                }
                // Klick auf Balkenhintergrund → scrollt nahe dieser Position
                if (mouseY >= contentAreaTop && mouseY <= contentAreaBottom) {
                    int trackH = contentAreaBottom - contentAreaTop;
                    int maxScroll = getMaxScroll();
                    double ratio = (mouseY - contentAreaTop - handleH / 2.0) / (trackH - handleH);
                    scrollOffset = Math.max(0, Math.min(maxScroll, ratio * maxScroll));
                    buildAllWidgets();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A rank drag maps horizontal mouse travel to window movement: the free width (track minus
        // handle) corresponds to the full 0…5 range.
        if (isDraggingRankScrollbar && button == 0) {
            int totalRanks = RANG_DATA.length;
            int visible = Math.min(5, totalRanks);
            double maxWindowStart = Math.max(0, totalRanks - visible);
            int handleW = Math.max(14, rankTrackW * visible / totalRanks);
            double delta = mouseX - rankScrollbarDragStartX;
            double ratio = delta / (rankTrackW - handleW);
            rankTrackWindowStart = Math.max(0, Math.min(maxWindowStart, rankScrollbarDragStartWindow + ratio * maxWindowStart));
            buildAllWidgets();
            return true;
        }
        // A vertical drag works the same way: travel over the free track length maps to the full
        // scroll range, measured from the grab start.
        if (isDraggingScrollbar && button == 0) {
            int trackH = contentAreaBottom - contentAreaTop;
            int maxScroll = getMaxScroll();
            int handleH = sbHandleH();
            double delta = mouseY - scrollbarDragStartY;
            double ratio = delta / (trackH - handleH);
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollbarDragStartOffset + ratio * maxScroll));
            buildAllWidgets();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release ends whichever drag is active; a single click starts at most one of them.
        if (isDraggingRankScrollbar && button == 0) {
            isDraggingRankScrollbar = false;
            return true;
        }
        if (isDraggingScrollbar && button == 0) {
            isDraggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Tells the server the screen is closed before the normal close.
        PacketDistributor.sendToServer(new SeasonNetworking.GuiOpenStatePayload(false));
        super.onClose();
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

}
