package com.event;

/** The pause/interstitial ad has ended: playback may resume. */
public class OnResumePlay {
}
