/*
 * Data-access contract for devices and their closures, implemented by DefaultSpmDao. It exposes
 * three ways to fetch a device by id: a plain read, a proxy load and a row-locking read. It also
 * offers paged, filtered listings that return a FilterResult holding both the total count and the
 * page.
 */
package com.bridalio.vault.dao;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmClosure;
import com.bridalio.vault.domain.spm.SpmMaintainer;
import com.bridalio.vault.domain.spm.UserType;

import java.util.List;

import org.joda.time.DateTime;

public interface SpmDao extends BaseDao {
    Spm getSpmBySerialNumber(String serialNumber);

    Spm getSpmByIpAddress(String ipAddress);

    Spm getSpm(long spmId);

    Spm getWriteLockedSpm(long spmId);

    Spm load(long spmId);

    FilterResult<Spm> getAllSpms(BaseFilter filter);

    FilterResult<SpmClosure> getSpmClosures(Long spmId, UserType maintainer, DateTime fromDate, DateTime toDate, BaseFilter filter);

    SpmClosure getSpmClosure(Long closureId);

    List<SpmMaintainer> getSpmMaintainers();

    DateTime getLastClosureToDate(Long spmId);
}
