/*
 * Edit form command that adds nothing to CreatePaymentGatewayCommand and reuses all of its fields.
 */
package com.bridalio.vault.web.admin.manage.paymentgateway.command;

public class EditPaymentGatewayCommand extends CreatePaymentGatewayCommand {

}
