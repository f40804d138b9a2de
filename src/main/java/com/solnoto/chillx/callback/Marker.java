/*
 * Declares no methods, so implementing it only adds a tagging type.
 */
package com.solnoto.chillx.callback;

public interface Marker
{
}
