package com.bridalio.fpb.user_authentication;

import com.google.protobuf.MessageOrBuilder;

public interface UserAuthenticationRequestOrBuilder
    extends MessageOrBuilder {
  /**
   * <code>required uint64 session_id = 1;</code>
   */
  boolean hasSessionId();
  /**
   * <code>required uint64 session_id = 1;</code>
   */
  long getSessionId();

  /**
   * <code>required .fpb.user_authentication.UserAuthenticationMethod method = 2;</code>
   */
  boolean hasMethod();
  /**
   * <code>required .fpb.user_authentication.UserAuthenticationMethod method = 2;</code>
   */
  UserAuthenticationMethod getMethod();

  /**
   * <code>optional string pin = 3;</code>
   */
  boolean hasPin();
  /**
   * <code>optional string pin = 3;</code>
   */
  String getPin();

  /**
   * <code>optional string card_uin = 4;</code>
   */
  boolean hasCardUin();
  /**
   * <code>optional string card_uin = 4;</code>
   */
  String getCardUin();

  /**
   * <code>optional string card_type = 5;</code>
   */
  boolean hasCardType();
  /**
   * <code>optional string card_type = 5;</code>
   */
  String getCardType();

  /**
   * <pre>
   * features of the card
   * </pre>
   *
   * <code>optional .fpb.user_authentication.UserAuthenticationRequest.CardFeatures card_features = 6;</code>
   */
  boolean hasCardFeatures();
  /**
   * <pre>
   * features of the card
   * </pre>
   *
   * <code>optional .fpb.user_authentication.UserAuthenticationRequest.CardFeatures card_features = 6;</code>
   */
  com.bridalio.fpb.user_authentication.UserAuthenticationRequest.CardFeatures getCardFeatures();
  /**
   * <pre>
   * features of the card
   * </pre>
   *
   * <code>optional .fpb.user_authentication.UserAuthenticationRequest.CardFeatures card_features = 6;</code>
   */
  com.bridalio.fpb.user_authentication.UserAuthenticationRequest.CardFeaturesOrBuilder getCardFeaturesOrBuilder();

  /**
   * <code>optional string username = 7;</code>
   */
  boolean hasUsername();
  /**
   * <code>optional string username = 7;</code>
   */
  String getUsername();

  /**
   * <code>optional string password = 8;</code>
   */
  boolean hasPassword();
  /**
   * <code>optional string password = 8;</code>
   */
  String getPassword();

  /**
   * <code>optional string fingerprint = 9;</code>
   */
  boolean hasFingerprint();
  /**
   * <code>optional string fingerprint = 9;</code>
   */
  String getFingerprint();

  /**
   * <code>optional string ticket = 10;</code>
   */
  boolean hasTicket();
  /**
   * <code>optional string ticket = 10;</code>
   */
  String getTicket();
}
