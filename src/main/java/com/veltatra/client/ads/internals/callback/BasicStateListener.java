/*
 * Marker subtype of StateListener that adds no callbacks of its own.
 */
package com.veltatra.client.ads.internals.callback;

public interface BasicStateListener extends StateListener {
}
