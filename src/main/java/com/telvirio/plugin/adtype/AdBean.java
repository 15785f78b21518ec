/*
 * Holds the list of strings stored under reward_video, exposed by a getter.
 */
package com.telvirio.plugin.adtype;

import java.util.List;

public class AdBean {
    List<String> reward_video;

    public List<String> getReward_video() {
        return reward_video;
    }
}
