/*
 * Checks how text entries become matchers: an "OPERATOR:value" prefix picks the comparison and the
 * operator name is read regardless of case. A plain entry, or one whose prefix is no known
 * operator, compares the whole entry ignoring case. It also checks how EnchantmentRule.parse turns
 * "name:level" into a minimum level.
 */
package com.zaldavik.dropGuard.match;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldavik.dropGuard.protection.EnchantmentRule;

import org.junit.jupiter.api.Test;

class MatchersTest {

    @Test
    void eachOperator() {
        assertTrue(Matchers.from("EQUALS:Blade").matches("Blade"));
        // EQUALS is the case-sensitive comparison.
        assertFalse(Matchers.from("EQUALS:Blade").matches("blade"));
        assertTrue(Matchers.from("equalsignorecase:Blade").matches("BLADE"));
        // CONTAINS, STARTSWITH and ENDSWITH ignore case, as "leg" found in "The LEGend" shows.
        assertTrue(Matchers.from("CONTAINS:leg").matches("The LEGend"));
        assertFalse(Matchers.from("CONTAINS:leg").matches("Blade"));
        assertTrue(Matchers.from("STARTSWITH:net").matches("NETHERITE_AXE"));
        assertFalse(Matchers.from("STARTSWITH:axe").matches("NETHERITE_AXE"));
        assertTrue(Matchers.from("ENDSWITH:_seeds").matches("WHEAT_SEEDS"));
        assertFalse(Matchers.from("ENDSWITH:wheat").matches("WHEAT_SEEDS"));
        assertTrue(Matchers.from("REGEX:^DIAMOND_(SWORD|AXE)$").matches("DIAMOND_AXE"));
        // The anchors make the pattern match the whole value only, so "DIAMOND" fails.
        assertFalse(Matchers.from("REGEX:^DIAMOND_(SWORD|AXE)$").matches("DIAMOND"));
    }

    @Test
    void plainEntryOrUnknownOperatorComparesTheWholeEntry() {
        assertTrue(Matchers.from("diamond_sword").matches("DIAMOND_SWORD"));
        // "minecraft" is no operator, so the whole entry including the colon is compared and bare
        // "stone" fails.
        assertTrue(Matchers.from("minecraft:stone").matches("MINECRAFT:STONE"));
        assertFalse(Matchers.from("minecraft:stone").matches("stone"));
    }

    @Test
    void enchantmentLevelMissingNonNumericOrBelowOneIsOne() {
        // A missing level, "x" or 0 all become level 1, and the name matches regardless of case.
        for (String entry : new String[] {"Mending", "mending:x", "mending:0"}) {
            assertTrue(EnchantmentRule.parse(entry).matches("mending", 1), entry);
        }
        // The level is a minimum: 2 rejects an enchantment at level 1.
        assertFalse(EnchantmentRule.parse("mending:2").matches("mending", 1));
        assertFalse(EnchantmentRule.parse("mending").matches("sharpness", 5));
    }
}
