/*
 * Declares an empty class with no fields or methods.
 */
package com.evbenix.jumble;

public class JumbleTest {
}
