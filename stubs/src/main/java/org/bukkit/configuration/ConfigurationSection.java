// Stand-in for the Paper/Bukkit API's org.bukkit.configuration.ConfigurationSection: nested keys
// read and written by dotted paths. A value missing here falls back to the root's defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    /** Set on the root only. */
    protected ConfigurationSection defaults;

    /** A root section. */
    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    /** Fills this section from parsed YAML: maps become sections, everything else stays as it is. */
    protected void fill(Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested) {
                section(key.toString()).fill(nested);
            } else {
                map.put(key.toString(), value);
            }
        });
    }

    /** This section as plain maps, for writing. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value instanceof ConfigurationSection s ? s.toMap() : value));
        return out;
    }

    private ConfigurationSection section(String key) {
        ConfigurationSection child = new ConfigurationSection(root, path.isEmpty() ? key : path + "." + key);
        map.put(key, child);
        return child;
    }

    private Object own(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection child ? child.own(path.substring(dot + 1)) : null;
    }

    public Object get(String path) {
        Object value = own(path);
        if (value == null && root.defaults != null) {
            return root.defaults.own(this.path.isEmpty() ? path : this.path + "." + path);
        }
        return value;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        String key = path.substring(0, dot);
        ConfigurationSection child = map.get(key) instanceof ConfigurationSection s ? s : null;
        if (child == null) {
            if (value == null) return;
            child = section(key);
        }
        child.set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    /** The list's plain values as text; empty when there is no list. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                if (value instanceof String || value instanceof Number || value instanceof Boolean) out.add(value.toString());
            }
        }
        return out;
    }

    /** The list's maps; empty when there is no list. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                if (value instanceof Map<?, ?> m) out.add(m);
            }
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** The keys in file order; with deep, those of nested sections too, as dotted paths. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection s) s.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }
}
