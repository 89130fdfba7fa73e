// Stand-in for the nexus SDK's command argument type: parses one typed token.
package com.zaldavik.nexus.api.command;

@FunctionalInterface
public interface ArgumentType<T> {

    T parse(String token);
}
