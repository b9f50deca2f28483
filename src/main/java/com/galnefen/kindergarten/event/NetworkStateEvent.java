/*
 * Carries one network connected flag, fixed at construction and read through the public field.
 */
package com.galnefen.kindergarten.event;

public class NetworkStateEvent{
	
	public boolean isConnected;

	public NetworkStateEvent(boolean isConnected){
		this.isConnected = isConnected;
	}
	
}
