// Stand-in for the nexus SDK's SQL backend settings.
package com.zaldavik.nexus.api.data;

public record SqlSettings(String jdbcUrl, String username, String password, int poolSize) {
}
