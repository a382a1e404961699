package com.belrefen.media.event;

/**
 * An event of a live room's media stream that the room hands on to its player worker
 * (LiveController.forwardEvent).
 */
public class MediaEvent {
}
