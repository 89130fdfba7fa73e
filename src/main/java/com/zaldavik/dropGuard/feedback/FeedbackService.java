package com.zaldavik.dropGuard.feedback;

import com.zaldavik.nexus.api.lang.Lang;
import com.zaldavik.nexus.api.lang.Placeholder;
import com.zaldavik.nexus.bukkit.text.Messages;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Delivers the drop-confirmation prompt to players through the configured channels
 * (chat, actionbar, sound).
 *
 * <p>Presentation details (text format, enabled channels, sound) are driven by
 * {@link FeedbackSettings}. Message bodies are resolved from the active {@link Lang}.
 */
public final class FeedbackService {

    private static final String CHAT_KEY = "drop-confirm";
    private static final String ACTIONBAR_KEY = "drop-confirm-actionbar";

    private final Messages messages;
    private volatile FeedbackSettings settings;
    private volatile Lang lang;

    public FeedbackService(Messages messages, FeedbackSettings settings, Lang lang) {
        this.messages = messages;
        this.settings = settings;
        this.lang = lang;
    }

    /**
     * Applies freshly loaded feedback settings and language provider.
     *
     * @param settings the new presentation settings
     * @param lang     the new active language
     */
    public void reload(FeedbackSettings settings, Lang lang) {
        this.settings = settings;
        this.lang = lang;
    }

    /**
     * Sends the drop-confirmation prompt to the player using the active feedback channels.
     *
     * @param player         the player who attempted the drop
     * @param stack          the dropped item stack (its display name is rendered in the prompt)
     * @param timeoutSeconds the confirmation window to interpolate into the prompt
     */
    public void prompt(Player player, ItemStack stack, int timeoutSeconds) {
        // Read the volatile fields once so all channels use one settings and language pair, even
        // if reload() runs during the prompt.
        FeedbackSettings current = this.settings;
        Lang currentLang = this.lang;
        // Built once and shared by the chat and actionbar messages.
        Placeholder item = Placeholder.of("item", displayName(stack));
        Placeholder amount = Placeholder.of("amount", stack.getAmount());
        Placeholder seconds = Placeholder.of("seconds", timeoutSeconds);

        if (current.chatEnabled()) {
            messages.send(player, currentLang, current.format(), CHAT_KEY, item, amount, seconds);
        }
        if (current.actionbarEnabled()) {
            messages.sendActionBar(player, currentLang, current.format(), ACTIONBAR_KEY, item, amount, seconds);
        }
        // Settings allow a null sound, so soundEnabled alone is not enough to play one.
        if (current.soundEnabled() && current.sound() != null) {
            player.playSound(player.getLocation(), current.sound(), current.soundVolume(), current.soundPitch());
        }
    }

    /**
     * A custom display name takes precedence. Otherwise the material name is prettified.
     * getItemMeta() may return null, hence the extra check.
     */
    private String displayName(ItemStack stack) {
        if (stack.hasItemMeta()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                return meta.getDisplayName();
            }
        }
        return prettify(stack.getType());
    }

    private String prettify(Material material) {
        // DIAMOND_SWORD becomes "Diamond Sword". Empty pieces from leading or doubled underscores
        // are skipped so no stray spaces appear.
        String[] words = material.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }
}
