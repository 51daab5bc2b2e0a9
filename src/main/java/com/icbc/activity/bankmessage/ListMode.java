/*
 * Normal is browsing; Del is multi-select deletion.
 */
package com.icbc.activity.bankmessage;

enum ListMode {

	Normal, Del
}
