/*
 * JPA entity at the root of a single-table hierarchy. Every subclass row lives in
 * SCHEDULING_PERIOD, is told apart by the DISCRIMINATOR column, and gets its id from one shared
 * sequence.
 */
package com.bridalio.vault.domain.schedulingperiod;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "SCHEDULING_PERIOD")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "DISCRIMINATOR")
public class PaymentSchedulingPeriod {
    
    @Id
    @GeneratedValue(generator = "SCHEDULING_PERIOD_SEQUENCE")
    @SequenceGenerator(name = "SCHEDULING_PERIOD_SEQUENCE", sequenceName = "SCHEDULING_PERIOD_SEQUENCE")
    private Long id;

    /**
     * The protected no-arg constructor lets JPA and subclasses create instances, while code
     * outside this package and its subclasses cannot.
     */
    protected PaymentSchedulingPeriod() {
    }

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

}
