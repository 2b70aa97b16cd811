// Stand-in for the Paper/Bukkit API's org.bukkit.configuration.file.FileConfiguration: a root
// section with defaults.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    /** Keys missing from this configuration are read from the defaults. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public abstract String saveToString();
}
