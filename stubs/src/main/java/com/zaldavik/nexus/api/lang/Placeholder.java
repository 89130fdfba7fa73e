// Stand-in for the nexus SDK's placeholder: fills <name> in a message.
package com.zaldavik.nexus.api.lang;

public record Placeholder(String name, Object value) {

    public static Placeholder of(String name, Object value) {
        return new Placeholder(name, value);
    }
}
