package no.pritebex.lotteryreloaded.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.utils.Texts;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Renders every user-facing message from messages.yml.
 * Supports MiniMessage everywhere, and exposes the plugin's own values
 * (%draw% %pot% %gtickets% %ptickets% %winner% %player%) plus PlaceholderAPI
 * as valid tags: <draw> <pot> <gtickets> <ptickets> <winner> <player> <papi:x>
 *
 * <p>The context {@link Player} passed to every method drives the
 * <ptickets>/<papi:x> tags, so those always show <em>that player's</em>
 * values. With a null player they resolve to empty / "0".</p>
 *
 * Text comes out as {@link Component} via {@link #component}; {@link #plain}
 * strips MiniMessage tags for plain-text use.
 */
public class Messages {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer LEGACY_SECTION = LegacyComponentSerializer.legacySection();

    private final LotteryReloaded plugin;

    private final File file;
    private YamlConfiguration cfg;

    public Messages(LotteryReloaded plugin) {
        this.plugin = plugin;

        file = new File(plugin.getDataFolder(), "messages.yml");
        reload();
    }

    /** Re-reads file + jar defaults. */
    public void reload() {
        // Re-reads the file on each call. Keys missing from it fall back to the jar's messages.yml
        // through setDefaults.
        cfg = YamlConfiguration.loadConfiguration(file);
        InputStream defaults = plugin.getResource("messages.yml");
        if (defaults != null) {
            cfg.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public String raw(String key) {
        String s = cfg.getString(key);
        // A missing key renders as nothing rather than failing.
        return s == null ? "" : s;
    }

    public List<String> rawList(String key) {
        return cfg.getStringList(key);
    }

    public Component prefix() {
        return MM.deserialize(raw("Prefix"));
    }

    // ------------------------------------------------------------------
    // Render pipeline: MiniMessage with the value resolvers and <papi:x> tags.
    // ------------------------------------------------------------------

    /** Full-featured component render with the value resolvers + extras. */
    public Component component(String miniMessage, Player ctx, String... pairs) {
        // Resolvers are built for every call, so each render shows the current pot, tickets and
        // winner.
        return MM.deserialize(miniMessage, resolvers(ctx, pairs));
    }

    /** Same, but non-italic (for inventory item names/lore). */
    public Component item(String miniMessage, Player ctx, String... pairs) {
        // Inventory item names and lore otherwise show italic by default.
        return component(miniMessage, ctx, pairs).decoration(TextDecoration.ITALIC, false);
    }

    public List<Component> itemList(List<String> lines, Player ctx, String... pairs) {
        List<Component> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(item(line, ctx, pairs));
        return out;
    }

    public void send(CommandSender to, String key, Player ctx, String... pairs) {
        to.sendMessage(prefix().append(component(raw(key), ctx, pairs)));
    }

    public void sendPlain(CommandSender to, String miniMessage, Player ctx, String... pairs) {
        to.sendMessage(component(miniMessage, ctx, pairs));
    }

    public void broadcast(String key, Player ctx, String... pairs) {
        Bukkit.broadcast(prefix().append(component(raw(key), ctx, pairs)));
    }

    /** Resolves the plugin placeholders of a configured command line. */
    public String resolveCommand(String template, Player ctx) {
        // Each replace runs over the output of the one before it. Text inserted by an earlier
        // step, such as a winner name, is therefore scanned by later steps and by PlaceholderAPI.
        // The pot includes ExtraInPot, matching the <pot> tag.
        String out = template
                .replace("%draw%", plain(plugin.getScheduler().drawTimeDisplay()))
                .replace("%gtickets%", String.valueOf(plugin.getDataStore().globalTickets()))
                .replace("%ptickets%", ctx != null ? String.valueOf(plugin.getDataStore().playerTickets(ctx.getUniqueId())) : "0")
                .replace("%pot%", Texts.money(plugin.getDataStore().pot() + plugin.getPluginConfig().extraInPot()))
                .replace("%winner%", plain(lastWinnerName()))
                .replace("%player%", ctx != null ? ctx.getName() : "");

        // PlaceholderAPI needs a player, so %...% placeholders stay as written when ctx is null.
        if (plugin.isPlaceholdersEnabled() && ctx != null) {
            out = PlaceholderAPI.setPlaceholders(ctx, out);
        }

        return out;
    }

    /** The winner shown to players: the name, or the localized "no winner" text. */
    public String lastWinnerName() {
        String name = plugin.getDataStore().lastWinner();
        return name != null ? name : raw("NoWinnerText");
    }

    /** Strips MiniMessage tags, for values going to plain-text APIs. */
    public String plain(String miniMessage) {
        // Only the tags are removed. The text between them is kept.
        return MM.stripTags(miniMessage);
    }

    /**
     * The unparsed value resolvers, built per render: we drop the
     * defaults for any value the caller supplies explicitly, so
     * explicit pairs always win regardless of order.
     */
    private TagResolver[] resolvers(Player ctx, String... pairs) {
        List<TagResolver> list = new ArrayList<>();
        Set<String> explicit = new HashSet<>();
        // Pairs are read two at a time and a trailing odd element is ignored. For example
        // ("amount", "5", "x") yields only <amount>. Values are inserted unparsed, so MiniMessage
        // inside them shows as literal text.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            list.add(Placeholder.unparsed(pairs[i], pairs[i + 1]));
            explicit.add(pairs[i]);
        }

        // defaults re-resolve the live value at render time
        if (!explicit.contains("draw")) list.add(parsedTag("draw", () -> plugin.getScheduler().drawTimeDisplay()));
        if (!explicit.contains("pot")) list.add(textTag("pot", () -> Texts.money(plugin.getDataStore().pot() + plugin.getPluginConfig().extraInPot())));
        if (!explicit.contains("gtickets")) list.add(textTag("gtickets", () -> String.valueOf(plugin.getDataStore().globalTickets())));
        if (!explicit.contains("ptickets")) list.add(textTag("ptickets", () -> ctx != null ? String.valueOf(plugin.getDataStore().playerTickets(ctx.getUniqueId())) : "0"));
        if (!explicit.contains("winner")) list.add(parsedTag("winner", this::lastWinnerName));
        if (!explicit.contains("player")) list.add(textTag("player", () -> ctx != null ? ctx.getName() : ""));

        // Always registered. When PlaceholderAPI is off or there is no player, <papi:x> renders
        // empty instead of showing the raw tag.
        list.add(papiTag(ctx));
        return list.toArray(new TagResolver[0]);
    }

    /** Escaped value resolved on demand — names/PAPI output may contain MiniMessage syntax. */
    private static TagResolver textTag(String name, Supplier<String> value) {
        // The supplier runs only when the tag is reached, and Component.text keeps any MiniMessage
        // syntax in the value literal.
        return TagResolver.resolver(name, (queue, context) -> Tag.selfClosingInserting(Component.text(value.get())));
    }

    /** Parsed value resolved on demand — for values that may contain MiniMessage formatting. */
    private static TagResolver parsedTag(String name, Supplier<String> value) {
        return TagResolver.resolver(name, (queue, context) -> Tag.selfClosingInserting(MM.deserialize(value.get())));
    }

    /** PlaceholderAPI as a MiniMessage tag: <papi:vault_eco_balance> → the rendered placeholder. */
    private TagResolver papiTag(Player ctx) {
        return TagResolver.resolver("papi", (args, context) -> {
            // A bare <papi> with no argument fails to parse with this message.
            String name = args.popOr("papi tag requires a placeholder id").value();
            if (plugin.isPlaceholdersEnabled() && ctx != null) {
                String resolved = PlaceholderAPI.setPlaceholders(ctx, "%" + name + "%");
                // PlaceholderAPI output uses § colour codes, so it is read with the legacy
                // serializer rather than MiniMessage.
                return Tag.selfClosingInserting(LEGACY_SECTION.deserialize(resolved));
            }
            return Tag.selfClosingInserting(Component.empty());
        });
    }

}
