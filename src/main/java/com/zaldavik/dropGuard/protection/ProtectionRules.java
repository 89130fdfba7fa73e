package com.zaldavik.dropGuard.protection;

import com.zaldavik.dropGuard.match.Matcher;

import java.util.List;

/**
 * Immutable snapshot of the active protection rules, consumed by {@link ProtectionEngine}.
 *
 * @param protectEverything when true, every non-exception item is protected
 * @param exceptions        matchers run against the material name; a match exempts the item entirely
 * @param materialsEnabled  whether the material check is active
 * @param materialMatchers  matchers run against the material name
 * @param namesEnabled      whether the display-name check is active
 * @param anyNamed          when true, every custom-named item is protected
 * @param nameMatchers      matchers run against the display name
 * @param loreEnabled       whether the lore check is active
 * @param loreMatchers      matchers run against each lore line
 * @param enchantsEnabled   whether the enchantment check is active
 * @param anyEnchanted      when true, any enchanted item (including books) is protected
 * @param enchantRules      protected-enchantment rules
 * @param amountEnabled     whether the amount check is active
 * @param amountMin         minimum stack size that is protected
 */
public record ProtectionRules(
        boolean protectEverything,
        List<Matcher> exceptions,
        boolean materialsEnabled,
        List<Matcher> materialMatchers,
        boolean namesEnabled,
        boolean anyNamed,
        List<Matcher> nameMatchers,
        boolean loreEnabled,
        List<Matcher> loreMatchers,
        boolean enchantsEnabled,
        boolean anyEnchanted,
        List<EnchantmentRule> enchantRules,
        boolean amountEnabled,
        int amountMin
) {
}
