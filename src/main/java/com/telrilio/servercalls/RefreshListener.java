package com.telrilio.servercalls;

/**
 * The screens that refresh from the bootstrap name the server callback so; it is the same
 * callback as StatusCallback, which the tasks take.
 */
public interface RefreshListener extends StatusCallback {
}
