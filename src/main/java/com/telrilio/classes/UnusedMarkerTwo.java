/*
 * Declares an empty final class with no fields or methods.
 */
package com.telrilio.classes;

public final class UnusedMarkerTwo {
}
