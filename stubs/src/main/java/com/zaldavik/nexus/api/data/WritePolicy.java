// Stand-in for the nexus SDK's write policy: save at each change, or the changed keys every interval.
package com.zaldavik.nexus.api.data;

import java.time.Duration;

/** @param writeBehindInterval how often changed keys are saved, or null to save each change at once */
public record WritePolicy(Duration writeBehindInterval) {

    public static WritePolicy writeThrough() {
        return new WritePolicy(null);
    }

    public static WritePolicy writeBehind(Duration interval) {
        return new WritePolicy(interval);
    }
}
