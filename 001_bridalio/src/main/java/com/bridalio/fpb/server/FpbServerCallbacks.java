package com.bridalio.fpb.server;

/**
 * Lifecycle hooks for server channels, each empty by default, so subclasses override only the
 * events they need.
 */
public abstract class FpbServerCallbacks {

	public void deviceAuthenticated(ChannelScope channelScope) {
		
	}
	
	public void channelConnected(ChannelScope channelScope) {
		
	}
	
	public void userAuthenticated(ChannelScope channelScope) {
		
	}
	
	public void channelClosed(ChannelScope channelScope) {
		
	}
	
}
