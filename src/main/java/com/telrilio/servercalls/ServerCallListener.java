package com.telrilio.servercalls;

/**
 * The radio player names the server callback so; it is the same callback as StatusCallback,
 * which the tasks take.
 */
public interface ServerCallListener extends StatusCallback {
}
