// Stand-in for the Paper/Bukkit server (org.bukkit.Server): a plain game server that holds the
// players, the registered commands, the plug-in and services managers and the scheduler, and
// prints what reaches whom through one output line sink.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import io.papermc.paper.command.brigadier.BasicCommand;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Every player that ever joined, by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, BasicCommand> commands = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(Component message) {
            print("[console] " + plain(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean hasPermission(Permission permission) {
            return true;
        }

        @Override
        public String getName() {
            return "console";
        }
    };

    /** Starts a server that prints each line to {@code out}; it becomes the one behind Bukkit. */
    public Server(Consumer<String> out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public static String plain(Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    /** The id an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public void print(String line) {
        out.accept(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** An online player by name, else null. */
    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .map(OfflinePlayer.class::cast).orElseGet(() -> new OfflinePlayer(null, id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = players.get(name.toLowerCase(Locale.ROOT));
        return known != null ? known : new OfflinePlayer(name, offlineId(name));
    }

    /** The player comes online (op or not, in that world) and the join event fires. */
    public Player join(String name, boolean op, String world) {
        Player player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Player(this, name, offlineId(name)));
        player.setOp(op);
        player.setWorld(new World(world));
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public int broadcast(Component message) {
        Collection<Player> online = getOnlinePlayers();
        online.forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size() + 1;
    }

    public void registerCommand(String label, Collection<String> aliases, BasicCommand command) {
        commands.put(label.toLowerCase(Locale.ROOT), command);
        aliases.forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), command));
    }

    /** Runs a command line (no leading slash) as the sender; an unknown command is printed. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        BasicCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            print("[server] unknown command: " + commandLine);
            return false;
        }
        command.execute(() -> sender, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The suggestions for the sender pressing tab after the typed text (no leading slash). */
    public Collection<String> suggest(CommandSender sender, String typed) {
        String[] words = typed.split(" +", -1);
        BasicCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.suggest(() -> sender, Arrays.copyOfRange(words, 1, words.length));
    }
}
