// The stand-in server's console: starts it in a folder (default target/server), loads DropGuard and runs typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        Bukkit.start(Path.of(args.length > 0 ? args[0] : "target/server"));
        Bukkit.loadPlugin();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Can't run '" + line + "': " + e.getMessage());
            }
        }
        Bukkit.stop();
    }

    private static void run(String line) {
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
            return;
        }
        switch (words[0]) {
            case "join" -> Bukkit.join(words[1], words.length > 2 ? words[2] : "en_us");
            case "quit" -> Bukkit.quit(player(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).addPermission(words[2]);
            case "drop" -> drop(line);
            default -> {
                if (words.length < 2 || !words[1].startsWith("/"))
                    throw new IllegalArgumentException("unknown line");
                Bukkit.dispatchCommand(player(words[0]), line.substring(words[0].length()));
            }
        }
    }

    /** {@code drop <player> <MATERIAL> [amount] [name=<text>] [lore=<text>] [enchant=<key>:<level>] [stored=<key>:<level>]} */
    private static void drop(String line) {
        String[] parts = line.split(" (?=\\w+=)");
        String[] words = parts[0].split("\\s+");
        Player player = player(words[1]);
        ItemStack stack = new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)),
                words.length > 3 ? Integer.parseInt(words[3]) : 1);
        ItemMeta meta = stack.getItemMeta();
        for (int i = 1; i < parts.length; i++) {
            String[] option = parts[i].split("=", 2);
            switch (option[0]) {
                case "name" -> meta.setDisplayName(option[1]);
                case "lore" -> meta.setLore(List.of(option[1]));
                case "enchant", "stored" -> {
                    String[] enchant = option[1].split(":");
                    Enchantment enchantment = Enchantment.valueOf(enchant[0].trim().toUpperCase(Locale.ROOT));
                    int level = enchant.length > 1 ? Integer.parseInt(enchant[1].trim()) : 1;
                    if (option[0].equals("stored"))
                        ((EnchantmentStorageMeta) meta).addStoredEnchant(enchantment, level);
                    else
                        stack.addEnchantment(enchantment, level);
                }
                default -> throw new IllegalArgumentException("unknown option " + option[0]);
            }
        }
        if (parts.length > 1) stack.setItemMeta(meta);
        System.out.println(player.getName() + " drops " + stack.getAmount() + " " + stack.getType() + ": "
                + (player.drop(stack) ? "went through" : "cancelled"));
    }

    private static Player player(String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }
}
