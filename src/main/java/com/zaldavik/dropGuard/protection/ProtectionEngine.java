package com.zaldavik.dropGuard.protection;

import com.zaldavik.dropGuard.match.Matcher;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Evaluates a dropped item stack against the configured protection rules to decide whether a
 * drop requires confirmation.
 *
 * <p>Rule evaluation order is:
 * <ol>
 *   <li>A stack whose material matches any exception is never protected.</li>
 *   <li>"Protect everything" protects every non-exception stack.</li>
 *   <li>A matching material protects the stack.</li>
 *   <li>A custom display name protects the stack (any name, or a matching one).</li>
 *   <li>Any matching lore line protects the stack.</li>
 *   <li>Enchantments protect the stack (any enchantment, or a matching enchantment rule).</li>
 *   <li>A stack at or above the minimum amount is protected.</li>
 * </ol>
 */
public final class ProtectionEngine {

    /**
     * reload() swaps the whole snapshot, and readers copy it once per evaluation.
     */
    private volatile ProtectionRules rules;

    public ProtectionEngine(ProtectionRules rules) {
        this.rules = rules;
    }

    /**
     * Swaps in a freshly loaded rule set, replacing the previous one.
     *
     * @param rules the new rule set built from the active configuration
     */
    public void reload(ProtectionRules rules) {
        this.rules = rules;
    }

    /**
     * Tells whether dropping the given stack should be intercepted and confirmed.
     *
     * @param stack the item stack about to be dropped
     * @return {@code true} if a confirmation prompt should be shown before it can be dropped
     */
    public boolean requiresConfirmation(ItemStack stack) {
        if (stack == null || stack.getType() == Material.AIR) {
            return false;
        }

        // Read once so a single evaluation never mixes two rule sets if reload() runs
        // concurrently.
        ProtectionRules current = rules;
        // Matchers see the enum name, uppercase with underscores, e.g. DIAMOND_SWORD.
        String materialName = stack.getType().name();

        // Exceptions run first so they override protectEverything and every later rule.
        for (Matcher exception : current.exceptions()) {
            if (exception.matches(materialName)) {
                return false;
            }
        }

        if (current.protectEverything()) {
            return true;
        }

        if (current.materialsEnabled() && matchesAny(current.materialMatchers(), materialName)) {
            return true;
        }

        // Resolve the item meta once for the name, lore, and enchantment checks below.
        ItemMeta meta = stack.hasItemMeta() ? stack.getItemMeta() : null;

        // With no meta, the name and lore checks are skipped and only regular enchantments are
        // collected.
        if (current.namesEnabled() && meta != null && meta.hasDisplayName()) {
            // anyNamed protects every custom-named item; otherwise the matchers decide.
            if (current.anyNamed()
                    || matchesAny(current.nameMatchers(), meta.getDisplayName())) {
                return true;
            }
        }

        if (current.loreEnabled() && meta != null && meta.hasLore()) {
            List<String> lore = meta.getLore();
            if (lore != null) {
                for (String line : lore) {
                    if (matchesAny(current.loreMatchers(), line)) {
                        return true;
                    }
                }
            }
        }

        if (current.enchantsEnabled()) {
            // Merges regular and book-stored enchantments into one map.
            Map<Enchantment, Integer> enchants = collectEnchantments(stack, meta);

            // anyEnchanted protects any enchanted item, including enchanted books.
            if (current.anyEnchanted() && !enchants.isEmpty()) {
                return true;
            }

            // Otherwise protect items carrying a listed enchantment at or above its minimum level.
            for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
                // Only the key path without namespace is compared, e.g. "sharpness", so rules must
                // omit "minecraft:".
                String enchantKey = entry.getKey().getKey().getKey().toLowerCase(Locale.ROOT);
                int level = entry.getValue();
                for (EnchantmentRule rule : current.enchantRules()) {
                    if (rule.matches(enchantKey, level)) {
                        return true;
                    }
                }
            }
        }

        // The minimum is inclusive: with amountMin 16, a stack of 16 is protected.
        return current.amountEnabled() && stack.getAmount() >= current.amountMin();
    }

    private boolean matchesAny(List<Matcher> matchers, String value) {
        for (Matcher matcher : matchers) {
            if (matcher.matches(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers enchantments from both regular items and enchanted books (stored enchants).
     *
     * @param stack the stack to inspect
     * @param meta  the stack's item meta (already resolved by the caller), or {@code null}
     * @return a map of enchantment to level, empty when the stack carries none
     */
    private Map<Enchantment, Integer> collectEnchantments(ItemStack stack, ItemMeta meta) {
        // Copied into a new map so putAll() never writes into the stack's own enchantment map. A
        // stored enchantment overwrites the level of the same regular one.
        Map<Enchantment, Integer> result = new HashMap<>(stack.getEnchantments());
        if (meta instanceof EnchantmentStorageMeta storage) {
            result.putAll(storage.getStoredEnchants());
        }
        return result;
    }
}
