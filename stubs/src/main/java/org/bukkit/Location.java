// Stand-in for Bukkit's Location: where a sound plays; the stand-in world has no coordinates.
package org.bukkit;

public final class Location {
}
