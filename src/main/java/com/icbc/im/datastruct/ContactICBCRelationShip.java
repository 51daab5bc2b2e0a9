package com.icbc.im.datastruct;

/** The relation of a contact to the bank. */
public class ContactICBCRelationShip {
}
