/*
 * Declares the read accessors shared by HiThere and its Builder, so callers can read auth_method
 * and heartbeat_timeout from either one.
 */
package com.bridalio.fpb.device.authentication;

public interface HiThereOrBuilder extends
    com.google.protobuf.MessageOrBuilder {
  
  // required .fpb.device.authentication.DeviceAuthMethod auth_method = 1;
  boolean hasAuthMethod();
  DeviceAuthMethod getAuthMethod();
  
  // optional int64 heartbeat_timeout = 2;
  boolean hasHeartbeatTimeout();
  long getHeartbeatTimeout();
}
