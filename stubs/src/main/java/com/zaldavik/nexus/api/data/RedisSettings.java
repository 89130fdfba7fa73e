// Stand-in for the nexus SDK's Redis cache settings.
package com.zaldavik.nexus.api.data;

public record RedisSettings(String host, int port, String password, int database) {
}
