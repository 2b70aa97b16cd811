package no.pritebex.lotteryreloaded;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import no.pritebex.standin.Host;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, from the shipped resources, as a server loads it. */
abstract class PluginTestBase {

    @TempDir
    File dir;
    final List<String> out = new ArrayList<>();
    Host host;
    LotteryReloaded plugin;

    void start() throws Exception {
        host = new Host(dir, out::add, true, true);
        load();
    }

    void load() throws Exception {
        plugin = (LotteryReloaded) host.load(LotteryReloaded.class.getClassLoader());
    }

    @AfterEach
    void stop() {
        if (host != null) host.stop();
    }

    File data(String name) {
        return new File(dir, "plugins/LotteryReloaded/" + name);
    }

    /** Sets keys in a file of the data folder, written before start or read live. */
    void edit(String file, Object... pairs) throws Exception {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(data(file));
        for (int i = 0; i < pairs.length; i += 2) yml.set((String) pairs[i], pairs[i + 1]);
        data(file).getParentFile().mkdirs();
        Files.writeString(data(file).toPath(), yml.saveToString());
    }

    /** Edits config.yml and reloads the plug-in. */
    void config(Object... pairs) throws Exception {
        edit("config.yml", pairs);
        run("lottery reload");
    }

    /** Runs the lines; returns what they printed. */
    List<String> run(String... lines) {
        out.clear();
        for (String line : lines) host.run(line);
        return new ArrayList<>(out);
    }

    double balance(String account) {
        return host.getEconomy().getBalance(account);
    }

    static void printed(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), () -> "no \"" + line + "\" in " + out);
    }

    static void notPrinted(List<String> out, String line) {
        assertFalse(out.contains(line), () -> "\"" + line + "\" in " + out);
    }
}
