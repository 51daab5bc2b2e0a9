/*
 * Declares an interface with no methods, used only as a field type.
 */
package com.icbc.im.connection;

public interface Observer {
}
