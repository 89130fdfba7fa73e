// Stand-in for the nexus SDK's key mapper: a store key as the string it is kept under.
package com.zaldavik.nexus.api.data;

import java.util.UUID;

@FunctionalInterface
public interface KeyMapper<K> {

    String toKey(K key);

    static KeyMapper<UUID> uuid() {
        return UUID::toString;
    }
}
