/*
 * Stand-in for Google Maps v1's Overlay, which is outside code: something laid over a MapView.
 */
package com.google.android.maps;

public abstract class Overlay {
}
