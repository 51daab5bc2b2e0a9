/*
 * Empty marker interface with no methods.
 */
package com.icbc.im.connection;

public interface SyncMarker {
}
