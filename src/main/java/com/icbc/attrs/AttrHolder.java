/*
 * Declares an empty final class with no fields or methods.
 */
package com.icbc.attrs;

public final class AttrHolder {
}
