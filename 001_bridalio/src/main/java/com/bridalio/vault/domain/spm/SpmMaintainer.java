package com.bridalio.vault.domain.spm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A kind of user who may perform closures of SPMs; one row per {@link UserType}, created with the schema.
 */
@Entity
@Table(name = "SPM_MAINTAINER")
public class SpmMaintainer {

    @Id
    @Column(name = "ID")
    private Long id;

    @Column(name = "USER_TYPE")
    @Enumerated(EnumType.STRING)
    private UserType userType;
}
