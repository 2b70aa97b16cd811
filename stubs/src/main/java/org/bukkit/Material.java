// Stand-in for the Paper/Bukkit API's org.bukkit.Material: the item types that the plug-in and
// its shipped menu files name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    STONE, PAPER, GOLD_INGOT, PLAYER_HEAD, ARROW, BARRIER;

    /** The material of that name, any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
