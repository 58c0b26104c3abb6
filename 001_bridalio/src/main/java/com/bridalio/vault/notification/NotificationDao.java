/*
 * Loads single-row notification configuration entities and assembles the quota reset notification
 * model. Each typed getter returns the one row of its entity type. getQuotaResetNotificationModel
 * needs three queries keyed by the same quota guid. They fetch the quota's scalar fields into the
 * bean, the joined identifier names, and a scroll of per-subject consumption rows.
 */
package com.bridalio.vault.notification;

import com.google.common.base.Joiner;
import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.Scroll;
import com.bridalio.quota.notification.QuotaResetNotificationModel;
import com.bridalio.quota.notification.QuotaResetReport;
import com.bridalio.quota.notification.QuotaSubjectNotificationModel;
import com.bridalio.vault.domain.notification.AccountStatementReport;
import com.bridalio.vault.domain.notification.BalanceStatusNotification;
import com.bridalio.vault.domain.notification.QuotaThresholdNotification;
import com.bridalio.vault.domain.notification.QuotaThresholdOwnerNotification;
import com.bridalio.vault.domain.notification.TransactionHistoryReport;
import com.bridalio.vault.domain.notification.TransactionNotification;

import java.util.List;

import org.hibernate.ScrollMode;
import org.hibernate.transform.Transformers;
import org.springframework.stereotype.Repository;

@Repository
public class NotificationDao extends AbstractDao {

	BalanceStatusNotification getBalanceStatusNotification() {
		return getNotification(BalanceStatusNotification.class);
	}

	TransactionNotification getTransactionNotification() {
		return getNotification(TransactionNotification.class);
	}

	AccountStatementReport getAccountStatementNotification() {
		return getNotification(AccountStatementReport.class);
	}

	TransactionHistoryReport getTransactionHistoryNotification() {
		return getNotification(TransactionHistoryReport.class);
	}

	QuotaThresholdNotification getQuotaThresholdNotification() {
		return getNotification(QuotaThresholdNotification.class);
	}
	
	QuotaThresholdOwnerNotification getQuotaThresholdOwnerNotification() {
		return getNotification(QuotaThresholdOwnerNotification.class);
	}

	public QuotaResetReport getQuotaResetReport() {
		return getNotification(QuotaResetReport.class);
	}
	
	QuotaResetNotificationModel getQuotaResetNotificationModel(String quotaGuid) {
		// A guid matching no quota gives null here, so the setter calls below would not be reached
		// normally.
		QuotaResetNotificationModel quotaReset = getQuotaResetReport(quotaGuid);
		// Names arrive already sorted by the query. For example, [A, B] becomes "A, B", and a
		// quota with no identifiers gets an empty string.
		quotaReset.setIdentifiers(joinIdentifiersNames(getQuotaIdentifiers(quotaGuid)));
		// The subjects are stored as a scroll over an open cursor, so they must be read while the
		// Hibernate session is still open.
		quotaReset.setQuotaSubjects(getQuotaSubjectNotificationModel(quotaGuid));
		return quotaReset;
	}
	
	/**
	 * With no restrictions, uniqueResult returns the table's only row, or null when it is empty.
	 * It throws NonUniqueResultException when there are several rows. The cast is unchecked.
	 */
	private <T> T getNotification(Class<T> notification) {
		return (T) getSession().createCriteria(notification).uniqueResult();
	}
	
	private String joinIdentifiersNames(List<String> names) {
		return Joiner.on(", ").join(names);
	}

	/**
	 * Ordering by name keeps the joined identifier string the same from run to run.
	 */
	private List<String> getQuotaIdentifiers(String quotaGuid) {
		return getSession().createQuery("select qi.name from Quota q " +
				   				   		"join q.identifiers qi " +
				   				   		"where q.guid = :quotaGuid " +
				   				   		"order by qi.name")
				.setParameter("quotaGuid", quotaGuid)
				.list();
	}
	
	private QuotaResetNotificationModel getQuotaResetReport(String quotaGuid) {
		// aliasToBean maps each column to a bean property by its alias, so guid, name and limit
		// must match QuotaResetNotificationModel's properties.
		return (QuotaResetNotificationModel) getSession().createQuery("select q.guid as guid, q.name as name, q.value as limit " +
																	  "from Quota q " +
																	  "where q.guid = :quotaGuid")
				.setString("quotaGuid", quotaGuid)
				.setResultTransformer(Transformers.aliasToBean(QuotaResetNotificationModel.class))
				.uniqueResult();
	}
	
	private Scroll<QuotaSubjectNotificationModel> getQuotaSubjectNotificationModel(String quotaGuid) {
		// The first branch of the union takes subjects that have a consumption counter for this
		// quota, with that counter's values. The second takes subjects linked through
		// QUOTA_SUBJECT_QUOTA that have no such counter and reports them as 0 consumed and 0
		// increased. For example, subject X with counter 5/2 and an unmetered subject Y give rows
		// (X,5,2) and (Y,0,0), sorted by name.
		return new Scroll<QuotaSubjectNotificationModel>(getSession().createSQLQuery("select qs.guid as guid, qs.name as name, qcc.consumption as consumed, qcc.quota_increase as increased " +
																					 "from quota_subject qs " +
																					 "left join quota_consumption_counter qcc on qs.guid = qcc.quota_subject_guid " +
																					 "where qcc.quota_guid = :quotaGuid " +
																					 "union " +
																					 "select qs.guid as guid, qs.name as name, 0 as consumed, 0 as increased " +
																					 "from quota_subject qs " +
																					 "left join QUOTA_SUBJECT_QUOTA qstq on qs.guid = qstq.quota_subject_guid " +
																					 "where qstq.quota_guid = :quotaGuid and not EXISTS " +
																					 "(select * " +
																					 "from quota_consumption_counter qcc " +
																					 "where qcc.quota_guid = :quotaGuid and qs.guid = qcc.quota_subject_guid) " +
																					 "ORDER BY name")
				.addScalar("guid")
				.addScalar("name")
				.addScalar("consumed")
				.addScalar("increased")
				.setString("quotaGuid", quotaGuid).setResultTransformer(Transformers.aliasToBean(QuotaSubjectNotificationModel.class))
				.setFetchSize(10000)
				.scroll(ScrollMode.FORWARD_ONLY));
	}

}
