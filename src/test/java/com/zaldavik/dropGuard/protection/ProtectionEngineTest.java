/*
 * Builds a ProtectionEngine straight from hand-made ProtectionRules, with no config file, and
 * checks requiresConfirmation against one rule kind per test. The helper varies only
 * protect-everything, any-named and any-enchanted, while the lists and the amount minimum of 10
 * stay fixed. Items are built so that, apart from the case under test, they match no rule.
 */
package com.zaldavik.dropGuard.protection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavik.dropGuard.match.Matchers;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ProtectionEngineTest {

    /** DIRT excepted; DIAMOND_SWORD, names containing Legendary, Soulbound lore, sharpness 3+, 10+ items. */
    private static ProtectionEngine engine(boolean everything, boolean anyNamed, boolean anyEnchanted) {
        // All fixed flags are true, so only the three parameters differ between tests.
        return new ProtectionEngine(new ProtectionRules(everything, List.of(Matchers.from("DIRT")),
                true, List.of(Matchers.from("DIAMOND_SWORD")),
                true, anyNamed, List.of(Matchers.from("CONTAINS:Legendary")),
                true, List.of(Matchers.from("Soulbound")),
                true, anyEnchanted, List.of(EnchantmentRule.parse("sharpness:3")),
                true, 10));
    }

    /**
     * A null name or lore is passed straight to the meta, giving a stack without that field;
     * otherwise the lore has a single line.
     */
    private static ItemStack stack(Material material, int amount, String name, String lore) {
        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore == null ? null : List.of(lore));
        stack.setItemMeta(meta);
        return stack;
    }

    private static ItemStack enchanted(Enchantment enchantment, int level) {
        // STONE with amount 1 is not in the materials list and is below the minimum of 10, so only
        // the enchantment can protect it.
        ItemStack stack = new ItemStack(Material.STONE, 1);
        stack.addEnchantment(enchantment, level);
        return stack;
    }

    @Test
    void exceptionsWinOverEveryRule() {
        // This DIRT matches every rule: a Legendary name, Soulbound lore, sharpness 5 and 64
        // items. It must still go through, because the exception list wins.
        ItemStack dirt = stack(Material.DIRT, 64, "Legendary", "Soulbound");
        dirt.addEnchantment(Enchantment.SHARPNESS, 5);
        assertFalse(engine(true, true, true).requiresConfirmation(dirt));
        // AIR is expected to go through even with protect-everything on.
        assertFalse(engine(true, true, true).requiresConfirmation(new ItemStack(Material.AIR, 1)));
    }

    @Test
    void protectEverythingAndMaterials() {
        // Protect-everything covers plain stone; without it stone matches nothing, while
        // DIAMOND_SWORD matches the materials list.
        assertTrue(engine(true, false, false).requiresConfirmation(new ItemStack(Material.STONE, 1)));
        assertFalse(engine(false, false, false).requiresConfirmation(new ItemStack(Material.STONE, 1)));
        assertTrue(engine(false, false, false).requiresConfirmation(new ItemStack(Material.DIAMOND_SWORD, 1)));
    }

    @Test
    void namesAnyNamedAndLore() {
        ProtectionEngine listed = engine(false, false, false);
        // "My Legendary Rock" contains "Legendary", while "Plain Rock" with "Heavy" lore matches
        // no name or lore entry.
        assertTrue(listed.requiresConfirmation(stack(Material.STONE, 1, "My Legendary Rock", null)));
        assertFalse(listed.requiresConfirmation(stack(Material.STONE, 1, "Plain Rock", "Heavy")));
        assertTrue(engine(false, true, false).requiresConfirmation(stack(Material.STONE, 1, "Plain Rock", null)));
        // The lore entry "Soulbound" has no operator, so it is compared whole ignoring case and
        // matches "soulbound".
        assertTrue(listed.requiresConfirmation(stack(Material.STONE, 1, null, "soulbound")));
    }

    @Test
    void enchantmentsAtTheirMinimumLevelStoredOnesIncluded() {
        ProtectionEngine listed = engine(false, false, false);
        // sharpness:3 is a minimum: level 2 fails and 3 passes. Unbreaking is not listed, but
        // any-enchanted protects it even at level 1.
        assertFalse(listed.requiresConfirmation(enchanted(Enchantment.SHARPNESS, 2)));
        assertTrue(listed.requiresConfirmation(enchanted(Enchantment.SHARPNESS, 3)));
        assertFalse(listed.requiresConfirmation(enchanted(Enchantment.UNBREAKING, 3)));
        assertTrue(engine(false, false, true).requiresConfirmation(enchanted(Enchantment.UNBREAKING, 1)));

        // Enchantments stored in a book's meta count like applied ones.
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK, 1);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        meta.addStoredEnchant(Enchantment.SHARPNESS, 3);
        book.setItemMeta(meta);
        assertTrue(listed.requiresConfirmation(book));
    }

    @Test
    void amountAtOrAboveTheMinimum() {
        // The amount minimum is inclusive: 9 items pass, 10 are protected.
        assertFalse(engine(false, false, false).requiresConfirmation(new ItemStack(Material.STONE, 9)));
        assertTrue(engine(false, false, false).requiresConfirmation(new ItemStack(Material.STONE, 10)));
    }
}
