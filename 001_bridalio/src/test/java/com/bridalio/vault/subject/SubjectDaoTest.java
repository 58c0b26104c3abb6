/*
 * Checks the subject DAO's filtering and its entitlement-mapping lookup against rows inserted
 * before each test, inside a Spring-managed transaction that rolls every insert back when the test
 * ends. The setup creates a customer through a helper, an entitlement, one mapping whose generated
 * ID is kept, a link from the customer to that mapping, and a quota-only subject that has no
 * mapping. The filter test queries once by entitlement, type and state and once by name alone,
 * expecting the customer and then the quota subject. The lookup test expects the kept mapping for
 * the customer and nothing for the quota subject.
 */
package com.bridalio.vault.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.vault.dao.Rows;
import com.bridalio.vault.entitlement.EntitlementType;
import com.bridalio.vault.web.admin.manage.subject.filter.SubjectsFilter;

import java.math.BigDecimal;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring/dao-test-context.xml")
@Transactional
public class SubjectDaoTest {

    @Autowired
    private SubjectDao subjectDao;

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private Long mappingId;

    @Before
    public void insertRows() {
        Rows.customer(sessionFactory.getCurrentSession(), "subject-customer");
        jdbcTemplate.update("insert into ENTITLEMENT (GUID, DISCRIMINATOR, SUMMARY) values ('subject-entitlement', 'PAYMENT', 'Pays')");
        // The RETURNING clause lets queryForObject read back the ID the sequence produced, which
        // the link insert and the lookup test both need.
        mappingId = jdbcTemplate.queryForObject("insert into ENTITLEMENT_MAPPING (ID, ENTITLEMENT_ID, TYPE, TARGET_TYPE, PRIORITY, VALUE) "
                + "values (nextval('ENTITLEMENT_MAPPING_SEQUENCE'), 'subject-entitlement', 'USER', 'PERSONAL', 1, 'x') returning ID", Long.class);
        jdbcTemplate.update("insert into USER_ENTITLEMENT_MAPPING (USER_ID, ENTITLEMENT_MAPPING_ID) values ('subject-customer', ?)", mappingId);
        // This quota subject is never linked to a mapping, so it is the case that must come back
        // empty from findEntitlementMapping.
        jdbcTemplate.update("insert into QUOTA_SUBJECT (GUID, CREATION_DATE, NAME, STATE) values ('subject-quota', now(), 'Quota Only', 'ENABLED')");
    }

    @Test
    public void filtersCustomersAndQuotaSubjectsWithTheirEntitlements() {
        // The name is null and the entitlement, PAYMENT type and ENABLED state select the rows;
        // only the customer is linked to this entitlement, so the total is 1.
        FilterResult<Subject> byEntitlement = subjectDao.filter(null, "subject-entitlement", EntitlementType.PAYMENT, "ENABLED", filter());
        assertEquals(1, byEntitlement.getTotal());
        Subject customer = byEntitlement.getResults().get(0);
        assertEquals("subject-customer", customer.getSubjectGuid());
        assertEquals("Pays", customer.getEntitlementSummary());
        // compareTo ignores scale, so a stored 10.00 still equals BigDecimal.TEN, where equals
        // would not.
        assertEquals(0, BigDecimal.TEN.compareTo(customer.getPersonalBalance()));

        // The lower-case search text must match the stored name "Quota Only", so name matching
        // ignores case; the null criteria are expected not to narrow the result.
        FilterResult<Subject> byName = subjectDao.filter("quota only", null, null, null, filter());
        assertEquals(1, byName.getTotal());
        assertEquals("subject-quota", byName.getResults().get(0).getSubjectGuid());
    }

    @Test
    public void findsEntitlementMappingOfSubject() {
        assertEquals(mappingId, subjectDao.findEntitlementMapping("subject-customer").get().getId());
        assertFalse(subjectDao.findEntitlementMapping("subject-quota").isPresent());
    }

    /**
     * Page 1 with 10 rows sorted by name; each query expects a single row, so the page size never
     * cuts the result.
     */
    private static BaseFilter<SubjectsFilter.SortColumn> filter() {
        BaseFilter<SubjectsFilter.SortColumn> filter = new BaseFilter<>(SubjectsFilter.SortColumn.NAME);
        filter.setPage(1);
        filter.setPageSize(10);
        return filter;
    }
}
