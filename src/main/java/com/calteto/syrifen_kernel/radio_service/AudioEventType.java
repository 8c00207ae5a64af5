/*
 * Names the two audio events a LocalAudioEvent can hold: pause and play.
 */
package com.calteto.syrifen_kernel.radio_service;

public enum AudioEventType {
    pause, play
}
