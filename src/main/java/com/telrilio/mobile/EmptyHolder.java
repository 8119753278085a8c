/*
 * Declares an empty final class with no members.
 */
package com.telrilio.mobile;

public final class EmptyHolder {

}
