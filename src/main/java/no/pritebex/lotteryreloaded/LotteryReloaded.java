/*
 * Starts and stops the lottery plugin. On enable it first requires a Vault economy provider, and
 * if none is found it disables itself and returns. Otherwise it copies the default resource files,
 * builds each component with a reference to this plugin, rolls the stored date over and starts the
 * draw scheduler. It then registers the listeners, the command, the API service, an optional
 * PlaceholderAPI expansion and an async update check. Other code reaches the components through
 * the Lombok getters on this class, and on disable each part is torn down only if it was created.
 */
package no.pritebex.lotteryreloaded;

import java.io.File;
import java.util.List;

import lombok.Getter;

import no.pritebex.lotteryreloaded.api.LotteryAPI;
import no.pritebex.lotteryreloaded.api.LotteryAPIImpl;
import no.pritebex.lotteryreloaded.commands.LotteryCommand;
import no.pritebex.lotteryreloaded.config.DataStore;
import no.pritebex.lotteryreloaded.config.Messages;
import no.pritebex.lotteryreloaded.config.PluginConfig;
import no.pritebex.lotteryreloaded.handlers.DrawScheduler;
import no.pritebex.lotteryreloaded.handlers.DrawService;
import no.pritebex.lotteryreloaded.handlers.GlobalTicketsMenu;
import no.pritebex.lotteryreloaded.handlers.LotteryExpansion;
import no.pritebex.lotteryreloaded.handlers.MenuService;
import no.pritebex.lotteryreloaded.handlers.Permissions;
import no.pritebex.lotteryreloaded.handlers.TicketService;
import no.pritebex.lotteryreloaded.hooks.EconomyHook;
import no.pritebex.lotteryreloaded.listeners.MenuListener;
import no.pritebex.lotteryreloaded.listeners.PlayerListener;
import no.pritebex.lotteryreloaded.utils.UpdateChecker;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. Wires every component in {@link #onEnable()} and tears
 * them down in {@link #onDisable()}.
 */
@Getter
public final class LotteryReloaded extends JavaPlugin {

    /**
     * Apart from economy, every field stays null if onEnable returns early for lack of an economy
     * provider.
     */
    private PluginConfig pluginConfig;
    private DataStore dataStore;
    private Messages messages;
    private EconomyHook economy;
    private TicketService tickets;
    private DrawService draws;
    private DrawScheduler scheduler;
    private MenuService menus;
    private GlobalTicketsMenu globalTickets;
    private Permissions permissions;

    /** Set once PlaceholderAPI has been detected and the expansion registered. */
    private boolean placeholdersEnabled;

    @Override
    public void onEnable() {
        economy = new EconomyHook(this);
        if (!economy.setup()) {
            getLogger().severe("No Vault economy provider found. Disabling LotteryReloaded.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Both saveDefaultConfig and the helper below leave existing files untouched, so edits
        // made on the server survive restarts.
        saveDefaultConfig();
        saveResourceIfMissing("messages.yml");
        saveResourceIfMissing("gui.yml");
        saveResourceIfMissing("globaltickets.yml");

        permissions = new Permissions();
        permissions.register();

        pluginConfig = new PluginConfig(this);
        dataStore = new DataStore(this);
        messages = new Messages(this);
        tickets = new TicketService(this);
        draws = new DrawService(this);
        menus = new MenuService(this);
        globalTickets = new GlobalTicketsMenu(this);
        scheduler = new DrawScheduler(this);

        dataStore.rollOverDateIfNeeded();
        scheduler.start();

        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // Registered through Paper's plugin command API, so /lotto runs the same handler as
        // /lottery.
        registerCommand("lottery", "LotteryReloaded main command", List.of("lotto"),
                new LotteryCommand(this));

        // Expose the read-only API.
        getServer().getServicesManager().register(LotteryAPI.class, new LotteryAPIImpl(this), this, ServicePriority.Normal);

        // The expansion is registered only when PlaceholderAPI is loaded; otherwise
        // placeholdersEnabled stays false.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new LotteryExpansion(this).register();
            placeholdersEnabled = true;
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        if (pluginConfig.updateCheckEnabled()) {
            UpdateChecker.checkAsync(this, latest -> {
                // latest may be null when the check yields nothing; any other string that differs
                // from the running version, older or newer, is stored and reported.
                if (latest != null && !latest.equals(getPluginMeta().getVersion())) {
                    UpdateChecker.setLatest(latest);
                    getLogger().info("A new version of Lottery is available: " + latest);
                }
            });
        }

        getLogger().info("LotteryReloaded enabled.");
    }

    @Override
    public void onDisable() {
        if (scheduler != null) scheduler.stop();
        if (dataStore != null) dataStore.shutdown();
        if (permissions != null) permissions.unregister();
    }

    /** Reloads the config, messages and restarts the scheduler. */
    public void reloadEverything() {
        reloadConfig();
        messages.reload();
        // The order matches onEnable, with the date rolled over before the scheduler restarts; the
        // other components are not rebuilt here.
        dataStore.rollOverDateIfNeeded();
        scheduler.restart();
    }

    /**
     * Copies a bundled resource only when it is absent, so saveResource is never asked to replace
     * an existing file.
     */
    private void saveResourceIfMissing(String name) {
        File file = new File(getDataFolder(), name);
        if (!file.exists()) saveResource(name, false);
    }
}
