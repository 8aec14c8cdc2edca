// Stand-in for GroMore (ad service, not rebuilt): the reward handed over when the video ends.
package com.bytedance.msdk.api.reward;

public class RewardItem {
}
