// Stand-in for the Paper/Bukkit API's org.bukkit.command.CommandSender: whoever runs a command.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.permissions.Permission;

public interface CommandSender extends Audience {

    @Override
    void sendMessage(Component message);

    default void sendRichMessage(String miniMessage) {
        sendMessage(MiniMessage.miniMessage().deserialize(miniMessage));
    }

    boolean hasPermission(String name);

    boolean hasPermission(Permission permission);

    String getName();
}
