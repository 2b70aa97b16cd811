// Stand-in for the Paper API's io.papermc.paper.plugin.configuration.PluginMeta: what plugin.yml
// says of a plug-in.
package io.papermc.paper.plugin.configuration;

public class PluginMeta {

    private final String name;
    private final String version;
    private final String mainClass;

    public PluginMeta(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMainClass() {
        return mainClass;
    }
}
