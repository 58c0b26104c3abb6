/*
 * Closes out a device's pending deposits by loading its Spm, summing the unclosed deposit events
 * and saving an SpmClosure that runs from the period start to the current UTC time. Once the
 * closure is saved, the unclosed list is emptied and the Spm updated, so the next closure counts
 * only newer deposits. The class-level @Transactional groups the save and update.
 */
package com.bridalio.vault.service.spm;

import com.bridalio.vault.dao.SpmDao;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmClosure;
import com.bridalio.vault.domain.spm.UserType;
import com.bridalio.vault.domain.spm.audit.SpmDepositEvent;
import com.bridalio.vault.util.DateUtil;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DefaultSpmClosureService implements SpmClosureService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSpmClosureService.class);

    @Autowired
    private SpmDao spmDao;

    @Override
    public void performClosure(Long deviceId, UserType userType) {
        Spm spm = spmDao.getSpm(deviceId);
        List<SpmDepositEvent> unclosedDeposits = spm.getUnclosedDeposits();
        BigDecimal balance = depositsSum(unclosedDeposits);
        DateTime fromDate = getFromDate(deviceId, unclosedDeposits);
        SpmClosure closure = SpmClosure.of(spm, userType, fromDate, DateUtil.nowUtc(), balance, unclosedDeposits);
        spmDao.save(closure);
        spm.getUnclosedDeposits().clear();
        spmDao.update(spm);
    }

    private DateTime getFromDate(Long deviceId, List<SpmDepositEvent> unclosedDeposits) {
        // The period normally continues from where the previous closure ended; only when no
        // earlier closure exists (null) does it fall back to the oldest unclosed deposit.
        DateTime fromDate = spmDao.getLastClosureToDate(deviceId);

        if (fromDate == null) {
            fromDate = getEarliestDepositDate(unclosedDeposits);
        }

        return fromDate;
    }

    private DateTime getEarliestDepositDate(List<SpmDepositEvent> unclosedDeposits) {
        // Seeding with now means an empty list yields the current time, a zero-length period; with
        // deposits from 3 and 5 days ago, the 5-day-old date wins.
        DateTime result = DateUtil.nowUtc();

        for (SpmDepositEvent event : unclosedDeposits) {
            if (event.getDate().isBefore(result)) {
                result = event.getDate();
            }
        }

        return result;
    }

    private BigDecimal depositsSum(List<SpmDepositEvent> unclosedDeposits) {
        // An empty list sums to ZERO; amounts 10.00 and 2.50 give 12.50, kept exact by BigDecimal.
        BigDecimal result = BigDecimal.ZERO;

        for (SpmDepositEvent event : unclosedDeposits) {
            result = result.add(event.getAmount());
        }

        return result;
    }
}
