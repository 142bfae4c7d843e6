/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.uq.blelibrary.ndble;

class Test {}
