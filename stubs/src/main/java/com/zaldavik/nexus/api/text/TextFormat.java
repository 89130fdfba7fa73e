// Stand-in for the nexus SDK's text formats: MiniMessage tags or legacy & codes.
package com.zaldavik.nexus.api.text;

public enum TextFormat {
    MINI_MESSAGE, LEGACY
}
