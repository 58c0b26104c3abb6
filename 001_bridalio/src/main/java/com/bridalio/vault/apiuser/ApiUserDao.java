/*
 * Runs Hibernate queries for API users and their roles. Every user query is limited to rows whose
 * deleted column is -1, so soft-deleted users never come back. Single lookups return null when
 * nothing matches.
 */
package com.bridalio.vault.apiuser;

import com.bridalio.appinfrastructure.db.AbstractDao;
import com.bridalio.appinfrastructure.db.filtering.BaseFilter;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
class ApiUserDao extends AbstractDao {

    ApiUser findApiUser(Long id) {
        return (ApiUser) getSession().createQuery("from ApiUser where id = :id and deleted = -1")
                .setLong("id", id)
                .uniqueResult();
    }

    ApiUser findApiUserByName(String name) {
        return (ApiUser) getSession().createQuery("from ApiUser where name = :name and deleted = -1")
                .setString("name", name)
                .uniqueResult();
    }

    List<ApiUser> findApiUsers() {
        return activeApiUsersCriteria().list();
    }

    FilterResult<ApiUser> filterApiUsers(String query, BaseFilter filter) {
        // The count and the page each get their own freshly built criteria with identical
        // restrictions, so the total and the page cover the same set of users.
        return new FilterResult<>(count(filterCriteria(query)), results(filterCriteria(query), filter), filter);
    }

    List<ApiUserRole> findRoles() {
        return getSession().createQuery("from ApiUserRole order by id").list();
    }

    List<ApiUserRole> findRoles(Collection<Long> ids) {
        return getSession().createQuery("from ApiUserRole where id in (:ids) order by id")
                .setParameterList("ids", ids)
                .list();
    }

    private Criteria filterCriteria(String query) {
        Criteria criteria = activeApiUsersCriteria();
        if (query != null) {
            criteria.add(Restrictions.like("name", query, MatchMode.ANYWHERE).ignoreCase());
        }
        return criteria;
    }

    private Criteria activeApiUsersCriteria() {
        // Roles are fetched by a separate select here, matching the entity mapping, rather than
        // being joined into this query.
        return getSession().createCriteria(ApiUser.class).add(Restrictions.eq("deleted", -1L)).setFetchMode("roles", FetchMode.SELECT);
    }
}
