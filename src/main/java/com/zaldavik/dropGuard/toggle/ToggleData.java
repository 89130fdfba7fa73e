package com.zaldavik.dropGuard.toggle;

/**
 * A player's stored drop-protection toggle, kept as JSON in the {@code dropguard_toggles} store.
 */
public final class ToggleData {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
