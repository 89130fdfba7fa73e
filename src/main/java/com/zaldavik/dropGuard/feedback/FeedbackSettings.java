package com.zaldavik.dropGuard.feedback;

import com.zaldavik.nexus.api.text.TextFormat;

import org.bukkit.Sound;
import org.jetbrains.annotations.Nullable;

/**
 * Presentation settings for the drop-confirmation prompt: the {@link TextFormat} used to render
 * messages and which delivery channels are enabled.
 *
 * @param format            the text formatter for the prompt
 * @param chatEnabled       whether the prompt is sent as a chat message
 * @param actionbarEnabled  whether the prompt is sent in the actionbar
 * @param soundEnabled      whether a confirmation sound is played
 * @param sound             the sound to play, or {@code null}
 * @param soundVolume       volume of the played sound
 * @param soundPitch        pitch of the played sound
 */
public record FeedbackSettings(TextFormat format, boolean chatEnabled, boolean actionbarEnabled,
                               boolean soundEnabled, @Nullable Sound sound,
                               float soundVolume, float soundPitch) {
}
