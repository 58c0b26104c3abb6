package com.bridalio.fpb.spm.recharging.configuration;

public interface CashDescriptorOrBuilder extends
    // @@protoc_insertion_point(interface_extends:CashDescriptor)
    com.google.protobuf.MessageOrBuilder {

  /**
   * <pre>
   * unique cash ID
   * </pre>
   */
  boolean hasId();
  /**
   * <pre>
   * unique cash ID
   * </pre>
   */
  int getId();

  /**
   * <pre>
   * default ISO 4217 currency code
   * </pre>
   */
  boolean hasCurrencyIsoCode();
  /**
   * <pre>
   * default ISO 4217 currency code
   * </pre>
   */
  int getCurrencyIsoCode();

  /**
   * <pre>
   * banknote value
   * </pre>
   */
  boolean hasValue();
  /**
   * <pre>
   * banknote value
   * </pre>
   */
  com.bridalio.fpb.shared.ValueWithGrade getValue();
  /**
   * <pre>
   * banknote value
   * </pre>
   */
  com.bridalio.fpb.shared.ValueWithGradeOrBuilder getValueOrBuilder();

  /**
   * <pre>
   * @optional whether banknote can be received or refused
   * </pre>
   */
  boolean hasState();
  /**
   * <pre>
   * @optional whether banknote can be received or refused
   * </pre>
   */
  com.bridalio.fpb.spm.recharging.configuration.CashItemState getState();

  /**
   * <pre>
   * optional - banknote type
   * </pre>
   */
  boolean hasType();
  /**
   * <pre>
   * optional - banknote type
   * </pre>
   */
  com.bridalio.fpb.spm.recharging.MoneyType getType();

  /**
   * <pre>
   * @optional 
   * Note : Could be useful until we have our own database on FCS
   * </pre>
   */
  boolean hasDescription();
  /**
   * <pre>
   * @optional 
   * Note : Could be useful until we have our own database on FCS
   * </pre>
   */
  java.lang.String getDescription();

  /**
   * <pre>
   * @optional
   * Be ware of these fields! They should not used by business logic.
   * </pre>
   */
  boolean hasValidatorManufacturer();
  /**
   * <pre>
   * @optional
   * Be ware of these fields! They should not used by business logic.
   * </pre>
   */
  java.lang.String getValidatorManufacturer();

  boolean hasValidatorProductCode();
  java.lang.String getValidatorProductCode();

  boolean hasValidatorSwRevision();
  java.lang.String getValidatorSwRevision();

  boolean hasValidatorCurrencyRevision();
  java.lang.String getValidatorCurrencyRevision();
}
