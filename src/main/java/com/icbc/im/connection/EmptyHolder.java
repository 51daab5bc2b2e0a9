/*
 * Declares a class with no fields, constructors or methods.
 */
package com.icbc.im.connection;

public class EmptyHolder {
}
