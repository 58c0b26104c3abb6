/*
 * Contract for turning a channel scope into a readable context string.
 */
package com.bridalio.spm.services;

import com.bridalio.fpb.server.ChannelScope;

public interface SpmContextService {

    public String toString(ChannelScope channelScope);

}
