/*
 * Adds no members to CreatePeriodicRechargeCommand, so it carries exactly its fields.
 */
package com.bridalio.vault.web.admin.manage.periodicrecharge.command;

public class EditPeriodicRechargeCommand extends CreatePeriodicRechargeCommand {
}
