// Stand-in for the nexus SDK's messages (the maker's SDK is not served): adventure renders, the legacy § string is sent.
package com.zaldavik.nexus.bukkit.text;

import com.zaldavik.nexus.api.lang.Lang;
import com.zaldavik.nexus.api.lang.Placeholder;
import com.zaldavik.nexus.api.text.TextFormat;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Messages {

    public void send(CommandSender sender, Lang lang, TextFormat format, String key, Placeholder... placeholders) {
        sender.sendMessage(render(sender, lang, format, key, placeholders));
    }

    public void sendActionBar(Player player, Lang lang, TextFormat format, String key, Placeholder... placeholders) {
        player.sendActionBar(render(player, lang, format, key, placeholders));
    }

    /** The key's text in the sender's language with {@code <name>} placeholders filled, as a legacy § string. */
    private static String render(CommandSender sender, Lang lang, TextFormat format, String key,
                                 Placeholder... placeholders) {
        String text = lang.text(sender instanceof Player player ? player.getLocale() : null, key);
        Component component;
        if (format == TextFormat.LEGACY) {
            for (Placeholder placeholder : placeholders)
                text = text.replace("<" + placeholder.name() + ">", String.valueOf(placeholder.value()));
            component = LegacyComponentSerializer.legacyAmpersand().deserialize(text);
        } else {
            component = MiniMessage.miniMessage().deserialize(text, Arrays.stream(placeholders)
                    .map(p -> net.kyori.adventure.text.minimessage.tag.resolver.Placeholder.unparsed(
                            p.name(), String.valueOf(p.value())))
                    .toArray(TagResolver[]::new));
        }
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
