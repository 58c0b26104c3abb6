/*
 * Reads two e-mail entity types, Email and QuotaEmail, through Hibernate Criteria. For each type,
 * one method counts rows with the inherited count helper and the other opens a scroll over every
 * row so callers can stream them.
 */
package com.bridalio.vault.notification;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.quota.notification.email.QuotaEmail;
import com.bridalio.vault.domain.notification.Email;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.springframework.stereotype.Repository;

@Repository
public class EmailDao extends AbstractDao {

	public int emailsCount() {
		Criteria emails = getSession().createCriteria(Email.class);
		return count(emails);
	}
	
	public int quotaEmailsCount() {
		Criteria emails = getSession().createCriteria(QuotaEmail.class);
		return count(emails);
	}

	public Scroll<Email> allEmails() {
		Criteria allEmails = getSession().createCriteria(Email.class);
		allEmails.setLockMode("email", LockMode.PESSIMISTIC_WRITE);
		// A forward-only scroll with a 10000-row fetch size pulls rows from the cursor in batches
		// rather than loading the whole table. Read-only keeps Hibernate from dirty-checking the
		// loaded entities.
		ScrollableResults scrollableEmails = allEmails.setReadOnly(true).setFetchSize(10000).scroll(ScrollMode.FORWARD_ONLY);
		return new Scroll<Email>(scrollableEmails);
	}
	
	public Scroll<QuotaEmail> allQuotaEmails() {
		Criteria allEmails = getSession().createCriteria(QuotaEmail.class);
		allEmails.setLockMode("email", LockMode.PESSIMISTIC_WRITE);
		ScrollableResults scrollableEmails = allEmails.setReadOnly(true).setFetchSize(10000).scroll(ScrollMode.FORWARD_ONLY);
		return new Scroll<QuotaEmail>(scrollableEmails);
	}
}
