/*
 * Tracks which network channels belong to which payment terminal device and drops devices whose
 * heartbeats stop arriving. Connect and disconnect callbacks keep a per-device map of channels and
 * a reverse channel-to-device map in step, and processHeartbeat refreshes a channel's local
 * timestamp. A scheduled check compares that timestamp with the channel's heartbeat timeout and
 * closes every channel of a device that has gone quiet, reporting an incident. All access to the
 * two maps goes through this object's monitor, and the JMX getters and a scheduled log dump read
 * the same maps to report device and channel counts.
 */
package com.bridalio.fpb.server.handlers;

import com.bridalio.fpb.server.ChannelScope;
import com.bridalio.fpb.server.utils.FpbUtils;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.incident.IncidentService;
import com.bridalio.vault.incident.IncidentSource;
import com.bridalio.vault.service.spm.SpmAdministrationService;
import com.bridalio.vault.util.monitoring.output.AsciiTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.scheduling.annotation.Scheduled;

@ManagedResource(objectName = "com.bridalio.payment.spm.jmx:name=TerminalDeviceInterceptor",
	description = "SPM statistics JMX bean")
public class TerminalDeviceInterceptor {

	private static final Logger logger = LoggerFactory.getLogger(TerminalDeviceInterceptor.class);
	private static final Logger period_logger = LoggerFactory.getLogger("payment.statistics.period");

	@Autowired
	private IncidentService incidentService;

	@Autowired
	private SpmAdministrationService spmAdministrationService;

	/**
	 * Per-channel state; the local timestamp starts at creation, so a channel that never sends a
	 * heartbeat still times out one timeout period after connecting.
	 */
	private class DeviceContext {
		private Channel channel;
		private Long deviceId;
		public Date heartbeatDeviceTimestamp;
		public Date heartbeatLocalTimestamp;

		public DeviceContext(Channel channel, Long deviceId) {
			this.channel = channel;
			this.deviceId = deviceId;
			this.heartbeatLocalTimestamp = new Date();
		}

	}
	// deviceId => {channels}
	private HashMap<Long, HashMap<Channel, DeviceContext>> contexts = new HashMap<Long, HashMap<Channel, DeviceContext>>();
	// Reversed map
	// channel => deviceId
	private HashMap<Channel, Long> channel2deviceIdMap = new HashMap<Channel, Long>();



	public TerminalDeviceInterceptor() {
	}

	/**
	 * The device's channel map is created on its first channel; registering the same channel again
	 * replaces its context and so resets its heartbeat clock.
	 */
	public synchronized void deviceChannelConnected(Channel channel, Long deviceId) {
		if (!contexts.containsKey(deviceId)) {
			contexts.put(deviceId, new HashMap<Channel, DeviceContext>());
		}

		contexts.get(deviceId).put(channel, new DeviceContext(channel, deviceId));
		channel2deviceIdMap.put(channel, deviceId);
		logger.debug("Device connected from '{}' ({} connections now)", FpbUtils.getRemoteAddress(channel), contexts.get(deviceId).size());
	}

	/**
	 * A channel missing from the reverse map never completed registration or was already removed
	 * by disconnectDevice. The device entry is dropped when its last channel leaves, which is what
	 * noRemainingConnectionsFrom checks.
	 */
	public synchronized void deviceChannelDisconnected(Channel channel) {
		final Long deviceId = channel2deviceIdMap.remove(channel);
		if (deviceId == null) {
			logger.info("Unauthorized device disconnected (from {})", FpbUtils.getRemoteAddress(channel));
			return;
		}
		final HashMap<Channel, DeviceContext> deviceContexts = contexts.get(deviceId);
		if (deviceContexts == null) {
			return;
		}
		deviceContexts.remove(channel);
		logger.info("Channel disconnected from '{}' ({} connections now)", FpbUtils.getRemoteAddress(channel), deviceContexts.size());
		if (deviceContexts.isEmpty()) {
			logger.info("No connection remaining from '{}', marking as disconnected", FpbUtils.getRemoteAddress(channel));
			contexts.remove(deviceId);
		}
	}

	public synchronized void disconnectDevice(final Long deviceId) {
		// The device entry is removed before its channels are closed, so later calls for the same
		// device return at the "already disconnected" branch.
		final HashMap<Channel, DeviceContext> map = contexts.remove(deviceId);
		if (map == null) {
			logger.debug("Already disconnected device {}", deviceId);
			return;
		}

		for (final Channel channel : map.keySet()) {
			logger.info("Closing channel {}", FpbUtils.getRemoteAddress(channel));
			channel.close();
			channel2deviceIdMap.remove(channel);
		}
	}

	public synchronized void processHeartbeat(final Channel channel, final Date deviceTimestamp) {
		// For an unregistered channel deviceId is null, and HashMap.get(null) returns null here,
		// so the method returns without effect.
		final Long deviceId = channel2deviceIdMap.get(channel);
		final HashMap<Channel, DeviceContext> deviceContexts = contexts.get(deviceId);
		if (deviceContexts == null) {
			return;
		}
		final DeviceContext deviceContext = deviceContexts.get(channel);
		if (deviceContext == null) {
			return;
		}
		deviceContext.heartbeatDeviceTimestamp = deviceTimestamp;
		deviceContext.heartbeatLocalTimestamp = new Date();
	}

	@Scheduled(cron = "${spm.timeout.check.cron}")
	public synchronized void findTimeoutedChannels() {
		// iterate over a copy, disconnectDevice removes entries from contexts
		for (HashMap<Channel, DeviceContext> m : new ArrayList<HashMap<Channel, DeviceContext>>(contexts.values())) {
			// The inner map is not modified by disconnectDevice, so this loop keeps going after a
			// disconnect; a second timed-out channel of the same device reaches the
			// already-disconnected branch.
			for (DeviceContext deviceContext : m.values()) {
				final ChannelScope channelScope = (ChannelScope) deviceContext.channel.getAttachment();
				// Only the server-side timestamp is compared, never the device's clock. Example:
				// with a timeout of 30000 ms and a last heartbeat 31000 ms ago, 31000 > 30000, so
				// the whole device is disconnected.
				if(System.currentTimeMillis() - deviceContext.heartbeatLocalTimestamp.getTime() > channelScope.getHeartbeatTimeout()) {
					Spm spm = spmAdministrationService.getSpm(deviceContext.deviceId);
					incidentService.warn(IncidentSource.SPM, "Lost heartbeat",
							String.format("Lost heartbeat from SPM %s(id %s/ip %s), disconnecting", spm.getName(), spm.getId(), spm.getIpAddress()),
							null);
					// One stale channel closes every channel of that device, not just itself.
					disconnectDevice(deviceContext.deviceId);
				}
			}
		}
	}

	@ManagedAttribute(description = "Statistics about all connected devices", currencyTimeLimit = 5)
	public synchronized String getStatistics() {
		// One row holds the device count, then one row per device holds its channel count.
		AsciiTable table = new AsciiTable(new String[] {"Name", "Value"});
		table.addData("Number of connected devices");
		table.addData(contexts.size());
		table.finishLine();
		for (Long deviceId : contexts.keySet()) {
			final HashMap<Channel, DeviceContext> channels = contexts.get(deviceId);
			table.addData(String.format("Channels per device %s", deviceId));
			table.addData(channels.size());
			table.finishLine();
		}
		return table.print(AsciiTable.Alignment.LEFT);
	}

	@ManagedAttribute(description = "Number of currently connected devices", currencyTimeLimit = 5)
	public int getConnectedDevicesCount() {
		// Counts devices with at least one registered channel, since empty device entries are
		// removed.
		return contexts.size();
	}

	@ManagedAttribute(description = "Total connections from all devices", currencyTimeLimit = 5)
	public synchronized long getTotalConnections() {
		long cnt = 0;
		for(HashMap<Channel, DeviceContext> map : contexts.values()) {
			cnt += map.size();
		}
		return cnt;
	}

	public boolean noRemainingConnectionsFrom(final Long deviceId) {
		return !contexts.containsKey(deviceId);
	}

	@Scheduled(cron = "${spm.statistics.dump.cron}")
	public void periodicallyDumpToLog() {
		// Reads through getStatistics, which takes the monitor, so the dump sees a consistent
		// snapshot.
		period_logger.info("SPM statistics:\n{}", getStatistics());
	}
}
