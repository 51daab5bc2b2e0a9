package com.icbc.im.datastruct;

/** An entry of the system phone book. */
public class SysContact {
}
