package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Language: en_us strings of the loaded mods, read from
 * assets/&lt;modid&gt;/lang/en_us.json on the classpath. A missing key shows as the key.
 */
public final class Language {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?s");
    private static Language instance = new Language();
    private final Map<String, String> strings = new HashMap<>();

    public static Language getInstance() { return instance; }

    /** Host: loads the en_us files of the given mod ids. */
    public static void loadFor(Iterable<String> modIds) {
        Language lang = new Language();
        for (String id : modIds) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + id + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> lang.strings.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("unreadable lang file of " + id, e);
            }
        }
        instance = lang;
    }

    /** Translates the key and fills %s / %n$s with the args (components as their text). */
    public String format(String key, Object... args) {
        String pattern = strings.get(key);
        if (pattern == null) return key;
        Matcher m = ARG.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = i < args.length ? args[i] : "";
            m.appendReplacement(sb, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(sb);
        return sb.toString().replace("%%", "%");
    }
}
