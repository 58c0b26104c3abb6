/*
 * Declares administrative operations on SPMs: paged and filtered listing of SPMs and their
 * closures, single lookups by id, renaming, listing maintainers, and granting or removing
 * authorization.
 */
package com.bridalio.vault.service.spm;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.domain.spm.Spm;
import com.bridalio.vault.domain.spm.SpmClosure;
import com.bridalio.vault.domain.spm.SpmMaintainer;
import com.bridalio.vault.domain.spm.UserType;

import java.util.List;

import org.joda.time.DateTime;

public interface SpmAdministrationService {
    void authorize(long spmId);

    FilterResult<Spm> getAllSpms(BaseFilter filter);

    Spm getSpm(Long spmId);

    /**
     * Closures can be narrowed by device, user type and a Joda DateTime range, and the BaseFilter
     * supplies any further filtering behind the FilterResult.
     */
    FilterResult<SpmClosure> getSpmClosures(Long deviceId, UserType userType, DateTime from,
                                            DateTime to, BaseFilter filter);

    SpmClosure getSpmClosure(Long closureId);

    /**
     * These take a list of ids, so authorization can change for several devices in one call,
     * unlike authorize, which takes one primitive id.
     */
    void removeAuthorization(List<Long> deviceIds);

    void grantAuthorization(List<Long> deviceIds);

    void renameSpm(Long spmId, String name);

    List<SpmMaintainer> getSpmMaintainers();
}
