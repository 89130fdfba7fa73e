// Stand-in for the nexus SDK's wrapper of a Bukkit command sender.
package com.zaldavik.nexus.bukkit.command;

import org.bukkit.command.CommandSender;

public record BukkitSender(CommandSender bukkit) {
}
