/*
 * Declares an empty interface, so implementers take on no methods.
 */
package com.auto.lamp.light_running.ble.listener;

public interface VckCommandListener {
}
