package com.dalnetix.cinclient.service.entity;

/**
 * Per-user client options; none are set by this client yet.
 */
public class UserSetting {
}
