package com.bridalio.quota.notification.email;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.Scroll;

import org.hibernate.Criteria;
import org.hibernate.LockMode;
import org.hibernate.ScrollMode;
import org.springframework.stereotype.Repository;

@Repository
public class EmailDao extends AbstractDao {

    /**
     * Results are scrolled FORWARD_ONLY, so they are not cached on the client.
     * @return Scroll of all stored emails
     */
    public Scroll<QuotaEmail> allEmails(){
        final Criteria criteria = getSession().createCriteria(QuotaEmail.class);
        criteria.setLockMode("email", LockMode.PESSIMISTIC_WRITE); // row lock
        return new Scroll<>(criteria
                                    .setReadOnly(true)
                                    .setFetchSize(10_000)
                                    .scroll(ScrollMode.FORWARD_ONLY));
    }
}
