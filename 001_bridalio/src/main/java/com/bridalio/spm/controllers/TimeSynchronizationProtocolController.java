/*
 * Answers device time-sync requests on management connections. A GET_TIME request returns the
 * server clock shifted to the default time zone's local time and scaled to microseconds, and any
 * other method throws. A separate hook enables the time-sync protocol on each device's channel
 * once that device authenticates.
 */
package com.bridalio.spm.controllers;

import com.bridalio.fpb.Protocol;
import com.bridalio.fpb.device.time.SyncRequest;
import com.bridalio.fpb.device.time.SyncResponse;
import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.controller.DeviceAuthenticated;
import com.bridalio.fpb.server.controller.RequestMapping;
import com.bridalio.fpb.server.controller.access.AccessibleByAuthenticatedDevice;
import com.bridalio.spm.services.DeviceConnectionType;
import com.bridalio.spm.services.DeviceController;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DeviceController(type = DeviceConnectionType.MANAGEMENT)
public class TimeSynchronizationProtocolController {
	private final static Logger logger = LoggerFactory.getLogger(TimeSynchronizationProtocolController.class);

	@RequestMapping(SyncRequest.class)
	@AccessibleByAuthenticatedDevice
	public SyncResponse processSyncRequest(SyncRequest request) {

		logger.debug("Processing {}", SyncRequest.class.getName());

		switch (request.getSynchronizationMethod()) {
			case GET_TIME:
				SyncResponse.Builder response = SyncResponse.newBuilder();
				// The offset is taken for this exact instant, so daylight saving is included;
				// under UTC+2, for example, 7,200,000 ms is added before the result is multiplied
				// by 1000.
				long spmTime = System.currentTimeMillis();
				// shift system time to local time
				spmTime += TimeZone.getDefault().getOffset(spmTime);
				// granularity is microseconds, not milli
				response.setTimestamp(spmTime * 1000);

				logger.debug("Returning time: {}", response.getTimestamp());
				return response.build();
			// Any method other than GET_TIME is rejected with an exception instead of a response.
			default:
				logger.error("Illegal argument, sync method not supported");
				throw new IllegalArgumentException("Sync method " + request.getSynchronizationMethod().name() + " not supported by server");
		}
	}

	@DeviceAuthenticated
	public void deviceAuthenticated(ChannelScope channelScope) {
		// Runs per authenticated device and turns on TIME_SYNC for that device's channel scope.
		channelScope.enableProtocol(Protocol.TIME_SYNC);
	}
}
