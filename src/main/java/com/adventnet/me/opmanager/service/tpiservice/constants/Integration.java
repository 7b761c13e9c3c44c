/*
 * Names the integrations the module tells apart; ServiceNow is the only value.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

public enum Integration {
	ServiceNow
}
