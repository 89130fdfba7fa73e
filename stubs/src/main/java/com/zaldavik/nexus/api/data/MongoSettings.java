// Stand-in for the nexus SDK's MongoDB backend settings.
package com.zaldavik.nexus.api.data;

public record MongoSettings(String connectionString, String database) {
}
