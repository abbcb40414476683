// Stand-in for the HJ ad SDK (com.hzhj.openads): no network, the proof of a granted reward, handed to onVideoRewarded.
package com.hzhj.openads;

public class HJRewardVerify {
}
