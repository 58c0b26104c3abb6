/*
 * Root of a single-table entity hierarchy: every subclass is stored in SCHEDULING_PERIOD and told
 * apart by DISCRIMINATOR. getType lets callers branch on the kind without instanceof checks.
 */
package com.bridalio.appinfrastructure.scheduling.schedulingperiod;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * When a scheduled task recurs; one row of SCHEDULING_PERIOD per period, its kind in DISCRIMINATOR.
 */
@Entity
@Table(name = "SCHEDULING_PERIOD")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public abstract class SchedulingPeriod {
    
    /**
     * The JPA provider assigns ids from the database sequence SCHEDULING_PERIOD_SEQUENCE when an
     * entity is persisted.
     */
    @Id
    @GeneratedValue(generator = "SCHEDULING_PERIOD_SEQUENCE")
    @SequenceGenerator(name = "SCHEDULING_PERIOD_SEQUENCE", sequenceName = "SCHEDULING_PERIOD_SEQUENCE")
    private Long id;
    
    public abstract SchedulingPeriodType getType();
}
