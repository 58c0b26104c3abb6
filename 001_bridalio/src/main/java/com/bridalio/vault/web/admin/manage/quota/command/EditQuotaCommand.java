/*
 * Edit form with exactly the fields and validation it inherits from the quota creation form.
 */
package com.bridalio.vault.web.admin.manage.quota.command;

public class EditQuotaCommand extends CreateQuotaCommand {
}
