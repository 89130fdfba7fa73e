// Stand-in for the nexus SDK's command context: who ran the command and its parsed arguments.
package com.zaldavik.nexus.api.command;

import java.util.Map;

public record CommandContext(Object sender, Map<String, Object> arguments) {

    public boolean has(String name) {
        return arguments.containsKey(name);
    }

    public String getString(String name) {
        return String.valueOf(arguments.get(name));
    }
}
