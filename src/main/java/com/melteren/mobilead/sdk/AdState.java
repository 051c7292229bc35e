/*
 * Five named states, with no data or behaviour of their own.
 */
package com.melteren.mobilead.sdk;

enum AdState {
	INIT,
	REQUEST,
	RUNNING,
	STOP,
	USERSTOP
}
