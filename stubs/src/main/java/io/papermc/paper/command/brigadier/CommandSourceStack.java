// Stand-in for the Paper API's io.papermc.paper.command.brigadier.CommandSourceStack.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {

    CommandSender getSender();
}
