/*
 * Parses /lottery arguments and hands each sub-command to a plugin service: tickets for buying,
 * draws for drawing, menus for the GUI, and the data store for the pot, toggles and history. Each
 * sub-command checks the sender type or a permission first, then replies through the messages
 * component, passing the sender as a Player context or null for non-players. A bare or unknown
 * sub-command falls back to the configured command or the user help page. Tab completion covers
 * only the first argument, filtered by permission and prefix.
 */
package no.pritebex.lotteryreloaded.commands;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import no.pritebex.lotteryreloaded.LotteryReloaded;
import no.pritebex.lotteryreloaded.handlers.WinnerPicker;
import no.pritebex.lotteryreloaded.utils.Texts;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jspecify.annotations.NonNull;

/** Handles {@code /lottery} and all of its sub-commands. */
public class LotteryCommand implements BasicCommand {

	private final LotteryReloaded plugin;

	public LotteryCommand(LotteryReloaded plugin) {
		this.plugin = plugin;
	}

	/**
	 * Non-player senders yield null, which is passed on as the player context for message
	 * formatting.
	 */
	private static Player playerOrNull(CommandSender sender) {
		return sender instanceof Player p ? p : null;
	}

	/** Parses an integer, or {@code null} if it isn't a valid number. */
	private static Integer parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Works like parseInt but for decimals; Double.parseDouble also accepts text such as 1e3.
	 */
	private static Double parseDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public void execute(@NonNull CommandSourceStack commandSourceStack, String @NonNull [] args) {
		CommandSender sender = commandSourceStack.getSender();
		if (args.length == 0) {
			handleNoArgs(sender);
			return;
		}
		// Only the sub-command name is lowercased, so BUY and buy both match; later arguments are
		// parsed exactly as typed.
		switch (args[0].toLowerCase()) {
			case "buy" -> {
				if (!(sender instanceof Player player)) {
					sender.sendRichMessage("<red>Only players can buy tickets.");
					return;
				}
				// Defaults to one ticket. A parsed number is passed to buy with no range check
				// here, and text that is not an integer shows the usage line instead.
				int amount = 1;
				if (args.length >= 2) {
					Integer parsed = parseInt(args[1]);
					if (parsed == null) {
						plugin.getMessages().sendPlain(sender, "<red>/lottery buy [number]", player);
						return;
					}
					amount = parsed;
				}
				plugin.getTickets().buy(player, amount);
			}
			case "status" -> {
				// Unlike buy, status and the other player-only sub-commands below return silently
				// for console senders.
				if (!(sender instanceof Player player)) return;
				if (!player.hasPermission(plugin.getPermissions().STATUS)) {
					plugin.getMessages().send(player, "NoPermission", player);
					return;
				}
				for (String line : plugin.getMessages().rawList("Status")) {
					plugin.getMessages().sendPlain(player, line, player);
				}
			}
			case "gui" -> {
				if (!(sender instanceof Player player)) return;
				if (!player.hasPermission(plugin.getPermissions().GUI)) {
					plugin.getMessages().send(player, "NoPermission", player);
					return;
				}
				plugin.getMenus().open(player, plugin.getMenus().mainMenuId());
			}
			case "togglebuymsg" -> {
				if (!(sender instanceof Player player)) return;
				// The returned flag is true when buy messages are now off, and a true flag selects
				// the OFF message.
				boolean disabled = plugin.getDataStore().toggleBuyMsg(player.getUniqueId());
				plugin.getMessages().send(player, disabled ? "ToggleOFFBuyMessage" : "ToggleONBuyMessage", player);
			}
			case "toggleremindmsg" -> {
				if (!(sender instanceof Player player)) return;
				boolean disabled = plugin.getDataStore().toggleReminder(player.getUniqueId());
				plugin.getMessages().send(player, disabled ? "ToggleOFFReminderMessage" : "ToggleONReminderMessage", player);
			}
			// Help needs no permission and always shows the user page, even to admins.
			case "help" -> sendList(sender, "HelpPage.Users");
			case "history" -> {
				if (!sender.hasPermission(plugin.getPermissions().HISTORY)) {
					plugin.getMessages().send(sender, "NoPermission", playerOrNull(sender));
					return;
				}
				showHistory(sender);
			}
			case "admin" -> {
				if (!sender.hasPermission(plugin.getPermissions().ADMIN)) {
					plugin.getMessages().send(sender, "NoPermission", playerOrNull(sender));
					return;
				}
				sendList(sender, "HelpPage.Admins");
			}
			case "reload" -> {
				if (!sender.hasPermission(plugin.getPermissions().RELOAD)) {
					plugin.getMessages().send(sender, "NoPermission", playerOrNull(sender));
					return;
				}
				plugin.reloadEverything();
				plugin.getMessages().sendPlain(sender, "<green><bold>Lottery reloaded successfully!", playerOrNull(sender));
			}
			case "draw" -> {
				if (!sender.hasPermission(plugin.getPermissions().DRAW)) {
					plugin.getMessages().send(sender, "NoPermission", playerOrNull(sender));
					return;
				}
				plugin.getDraws().runDraw();
			}
			case "addpot" -> {
				if (!sender.hasPermission(plugin.getPermissions().ADDPOT)) {
					plugin.getMessages().send(sender, "NoPermission", playerOrNull(sender));
					return;
				}
				// A missing argument and an unparsable one both leave amount null and lead to the
				// usage line.
				Double amount = args.length >= 2 ? parseDouble(args[1]) : null;
				if (amount == null) {
					plugin.getMessages().sendPlain(sender, "<red>/lottery addpot [number]", playerOrNull(sender));
					return;
				}
				plugin.getDataStore().addPot(amount);
				// The pot change is saved immediately after being added.
				plugin.getDataStore().save();
				plugin.getMessages().sendPlain(sender, "<green><bold>Added <gold><amount></gold> to the pot!",
						playerOrNull(sender), "amount", Texts.money(amount));
			}
			case "testdraw" -> {
				// testdraw is gated by the ADMIN permission, the same one that guards the admin
				// help page.
				if (!sender.hasPermission(plugin.getPermissions().ADMIN)) {
					plugin.getMessages().send(sender, "NoPermission", playerOrNull(sender));
					return;
				}
				Integer iterations = args.length >= 2 ? parseInt(args[1]) : null;
				// Rejects a missing, non-numeric, zero or negative count, so simulate always gets
				// at least one iteration.
				if (iterations == null || iterations <= 0) {
					plugin.getMessages().sendPlain(sender, "<red>/lottery testdraw [iterations]", playerOrNull(sender));
					return;
				}
				simulate(sender, iterations);
			}
			default -> handleNoArgs(sender);
		}
	}

	@Override
	public @NonNull Collection<String> suggest(@NonNull CommandSourceStack commandSourceStack, String @NonNull [] args) {
		// Only the first argument is completed; beyond it no suggestions are offered.
		if (args.length > 1) return List.of();
		CommandSender sender = commandSourceStack.getSender();
		List<String> options = new ArrayList<>(List.of("buy", "status", "gui", "history",
				"togglebuymsg", "toggleremindmsg", "help"));
		if (sender.hasPermission(plugin.getPermissions().ADMIN)) options.add("admin");
		if (sender.hasPermission(plugin.getPermissions().RELOAD)) options.add("reload");
		if (sender.hasPermission(plugin.getPermissions().DRAW)) options.add("draw");
		if (sender.hasPermission(plugin.getPermissions().ADDPOT)) options.add("addpot");
		if (sender.hasPermission(plugin.getPermissions().ADMIN)) options.add("testdraw");
		// With no argument the prefix is empty and every permitted option matches; typing "to"
		// leaves togglebuymsg and toggleremindmsg.
		String prefix = args.length == 0 ? "" : args[0].toLowerCase();
		List<String> filtered = new ArrayList<>();
		for (String option : options) {
			if (option.startsWith(prefix)) filtered.add(option);
		}
		return filtered;
	}

	private void handleNoArgs(CommandSender sender) {
		// Bare and unknown sub-commands land here. When that config option is on, a player runs
		// the configured command as themselves, while the console always gets the user help page.
		if (sender instanceof Player player && plugin.getPluginConfig().performCommandOnLotteryCmd()) {
			player.performCommand(plugin.getPluginConfig().commandOnLotteryCmd());
		} else {
			sendList(sender, "HelpPage.Users");
		}
	}

	/**
	 * Each line of the list under key is sent as a separate message, with the sender as context
	 * when it is a player.
	 */
	private void sendList(CommandSender sender, String key) {
		Player ctx = playerOrNull(sender);
		for (String line : plugin.getMessages().rawList(key)) {
			plugin.getMessages().sendPlain(sender, line, ctx);
		}
	}

	private void showHistory(CommandSender sender) {
		Player ctx = playerOrNull(sender);
		List<Map<?, ?>> history = plugin.getDataStore().history();
		if (history.isEmpty()) {
			plugin.getMessages().send(sender, "HistoryEmpty", ctx);
			return;
		}
		plugin.getMessages().sendPlain(sender, plugin.getMessages().raw("HistoryHeader"), ctx);
		// Entries missing time, winner or pot are skipped silently. Time and pot must be numbers,
		// and time is read as the long passed to Texts.dateTime.
		for (Map<?, ?> entry : history) {
			Object time = entry.get("time");
			Object winner = entry.get("winner");
			Object pot = entry.get("pot");
			if (time == null || winner == null || pot == null) continue;
			plugin.getMessages().sendPlain(sender, plugin.getMessages().raw("HistoryEntry"), ctx,
					"date", Texts.dateTime(((Number) time).longValue()),
					"winner", String.valueOf(winner),
					"pot", Texts.money(((Number) pot).doubleValue()));
		}
	}

	private void simulate(CommandSender sender, int iterations) {
		// Runs the winner picker repeatedly on the current participants without changing stored
		// data, tallying wins per participant key; each key must be a UUID string, since it is
		// parsed for display. A null pick is not counted, so the tallies can sum to less than
		// iterations, and players never picked are not listed.
		List<String> players = plugin.getDataStore().playing();
		if (players.isEmpty()) {
			plugin.getMessages().sendPlain(sender, "<red>No players are participating.", null);
			return;
		}
		Map<String, Integer> wins = new HashMap<>();
		for (int i = 0; i < iterations; i++) {
			String winner = WinnerPicker.pick(players, plugin.getDataStore());
			if (winner != null) wins.merge(winner, 1, Integer::sum);
		}
		plugin.getMessages().sendPlain(sender, "<aqua>Simulated " + iterations + " draws:", null);
		// HashMap iteration order is unspecified, so the result lines appear in no fixed order.
		for (Map.Entry<String, Integer> entry : wins.entrySet()) {
			OfflinePlayer p = Bukkit.getOfflinePlayer(UUID.fromString(entry.getKey()));
			// getName can be null when the server knows no name for that UUID, in which case the
			// UUID string is shown instead.
			String name = p.getName() != null ? p.getName() : entry.getKey();
			plugin.getMessages().sendPlain(sender,
					"<gray>" + name + "<dark_gray>: <yellow>" + entry.getValue(), null);
		}
	}
}
