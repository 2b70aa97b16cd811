// Stand-in for the game server that loads the plug-in: a plain host that loads each
// plugins/*.jar, enables it as a server does, and then lets a person play by typed lines
// (see the README). It does the server's part and no more.
package no.pritebex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import io.papermc.paper.plugin.configuration.PluginMeta;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {

    private final File directory;
    private final Server server;
    private final MemoryEconomy economy = new MemoryEconomy();

    /** A server in that directory, with the in-memory economy and a PlaceholderAPI entry if asked. */
    public Host(File directory, Consumer<String> out, boolean withEconomy, boolean withPlaceholderApi) {
        this.directory = directory;
        this.server = new Server(out);
        if (withEconomy) server.getServicesManager().register(Economy.class, economy, null, ServicePriority.Normal);
        if (withPlaceholderApi) server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
    }

    /** Usage: [directory] [--no-economy] [--no-placeholderapi]; lines come on standard input. */
    public static void main(String[] args) throws IOException {
        List<String> options = Arrays.asList(args);
        String directory = options.stream().filter(a -> !a.startsWith("--")).findFirst().orElse(".");
        Host host = new Host(new File(directory), System.out::println,
                !options.contains("--no-economy"), !options.contains("--no-placeholderapi"));
        File[] jars = new File(directory, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                host.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader()));
            } catch (Exception e) {
                host.server.print("[server] could not load " + jar.getName() + ": " + e);
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!host.run(line)) break;
            } catch (RuntimeException e) {
                host.server.print("[server] error: " + e);
            }
        }
        host.stop();
    }

    public Server getServer() {
        return server;
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    /** Loads the plug-in whose plugin.yml the loader holds and enables it, as a server does. */
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        YamlConfiguration yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml");
            yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        PluginMeta meta = new PluginMeta(yml.getString("name"), yml.getString("version"), yml.getString("main"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(meta.getMainClass()).getDeclaredConstructor().newInstance();
        plugin.init(server, meta, new File(directory, "plugins/" + meta.getName()), loader);
        server.getPluginManager().addPlugin(plugin);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /** Disables every plug-in, as a server does when it shuts down. */
    public void stop() {
        server.getPluginManager().disablePlugins();
    }

    /** Carries out one typed line, then runs the tasks due now; false for stop. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "" -> {
            }
            case "@join" -> join(words);
            case "@quit" -> player(words[1]).setOnline(false);
            case "@perm" -> player(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "@as" -> player(words[1]).performCommand(rest(line));
            case "@tab" -> server.print("[" + words[1] + "] suggestions: " + String.join(" ", server.suggest(player(words[1]), rest(line))));
            case "@click" -> {
                Player player = player(words[1]);
                if (player.getOpenInventory() == null) throw new IllegalArgumentException(words[1] + " has no inventory open");
                server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), player, Integer.parseInt(words[2])));
            }
            case "@tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) server.getScheduler().tick();
            }
            case "@balance" -> server.print(String.format(Locale.US, "[economy] %s: %,.2f", words[1], economy.getBalance(words[1])));
            default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
        }
        server.getScheduler().runDue();
        return true;
    }

    /** @join NAME [op] [money=N] [world=W] */
    private void join(String[] words) {
        boolean op = false;
        String world = "world";
        for (String option : Arrays.copyOfRange(words, 2, words.length)) {
            if (option.equals("op")) op = true;
            else if (option.startsWith("money=")) economy.setBalance(words[1], Double.parseDouble(option.substring(6)));
            else if (option.startsWith("world=")) world = option.substring(6);
        }
        server.join(words[1], op, world);
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** The text after the line's first two words, as typed. */
    private static String rest(String line) {
        String[] parts = line.stripLeading().split(" +", 3);
        return parts.length < 3 ? "" : parts[2];
    }
}
