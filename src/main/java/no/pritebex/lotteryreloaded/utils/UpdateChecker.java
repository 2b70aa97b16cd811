package no.pritebex.lotteryreloaded.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import no.pritebex.lotteryreloaded.LotteryReloaded;

import org.bukkit.Bukkit;

/**
 * Reads the newest version from the address in config.yml's UpdateCheckURL, and keeps the last
 * one found for the join notice.
 */
public final class UpdateChecker {

    private static final int TIMEOUT_MILLIS = 5000;

    private static volatile String latest;

    private UpdateChecker() {
    }

    /**
     * Reads off the main thread and hands the version to the callback on the main thread. An empty
     * address or any failure hands on null.
     */
    public static void checkAsync(LotteryReloaded plugin, Consumer<String> callback) {
        String address = plugin.getPluginConfig().updateCheckURL();
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String version = fetch(address);
            Bukkit.getScheduler().runTask(plugin, () -> callback.accept(version));
        });
    }

    /** The first line of the text at the address, trimmed. */
    private static String fetch(String address) {
        if (address == null || address.isBlank()) return null;
        try {
            URLConnection connection = URI.create(address.trim()).toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                return line == null ? null : line.trim();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public static void setLatest(String version) {
        latest = version;
    }

    /** The last version given to setLatest, or null. */
    public static String latest() {
        return latest;
    }
}
