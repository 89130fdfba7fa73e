package com.zaldavik.dropGuard.command;

import com.zaldavik.nexus.api.command.ArgumentType;

/**
 * The optional {@code [player]} argument of {@code /dropguard toggle} and {@code status}: the typed
 * name as it is. {@link DropGuardCommand} resolves it and reports unknown players.
 */
public final class PlayerNameArgument implements ArgumentType<String> {

    @Override
    public String parse(String token) {
        return token;
    }
}
