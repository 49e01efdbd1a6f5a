package com.mopub.common;

/**
 * Stand-in for the MoPub ad SDK's reward of a completed video.
 */
public class MoPubReward {
}
