/*
 * Manages resource groups and their shares through the current Hibernate session. Creating a group
 * or a share first loads the parent or target group, failing with
 * CalendarResourceGroupNotFoundException when it is absent. Deleting a group counts its direct
 * child groups and resources, then removes its shares before the group row. Reads map entities to
 * CalendarResourceGroupDto, and each public method runs in a Spring transaction.
 */
package com.valdador.pwfl.calendar.resource;

import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotEmptyException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceGroupNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceShareNotFoundException;

import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The calendar resource groups, nested through their parent groups, and their shares. A group
 * holding groups or resources is not deleted.
 */
@Service
public class CalendarResourceGroupService implements CalendarResourceGroupFacade {

    @Autowired
    private SessionFactory sessionFactory;

    @Override
    @Transactional
    public long createCalendarResourceGroup(String name, String description, Long parentResourceGroupId) {
        // A null parent makes a top-level group; a given parent must exist, else the lookup throws
        // and nothing is saved.
        if (parentResourceGroupId != null) {
            group(parentResourceGroupId);
        }
        CalendarResourceGroup group = new CalendarResourceGroup();
        group.setName(name);
        group.setDescription(description);
        group.setParentResourceGroupId(parentResourceGroupId);
        // save returns the generated identifier, the sequence value, as a Long.
        return (Long) session().save(group);
    }

    @Override
    @Transactional
    public void deleteCalendarResourceGroup(long calendarResourceGroupId) {
        // The lookup comes first, so an unknown id fails as not-found before the emptiness count.
        CalendarResourceGroup group = group(calendarResourceGroupId);
        // Direct child groups and resources are summed; e.g. 0 subgroups and 2 resources gives 2,
        // which blocks the delete. Deeper levels are not counted.
        long held = session().createQuery("select count(g) from CalendarResourceGroup g where g.parentResourceGroupId = :id", Long.class)
                .setParameter("id", calendarResourceGroupId).uniqueResult()
                + session().createQuery("select count(r) from CalendarResource r where r.resourceGroupId = :id", Long.class)
                .setParameter("id", calendarResourceGroupId).uniqueResult();
        if (held > 0) {
            throw new CalendarResourceGroupNotEmptyException("The calendar resource group " + calendarResourceGroupId + " is not empty");
        }
        // Shares are removed by a bulk HQL delete before the group row goes, so no share keeps the
        // deleted group's id.
        session().createQuery("delete from CalendarResourceGroupShare s where s.resourceGroupId = :id")
                .setParameter("id", calendarResourceGroupId).executeUpdate();
        session().delete(group);
    }

    @Override
    @Transactional
    public long createCalendarResourceGroupShareForUser(long calendarResourceGroupId, String userName) {
        // Sets userName and leaves groupName null, marking a share with one user; the method below
        // does the reverse.
        return share(calendarResourceGroupId, userName, null);
    }

    @Override
    @Transactional
    public long createCalendarResourceShareGroupForGroup(long calendarResourceGroupId, String groupName) {
        return share(calendarResourceGroupId, null, groupName);
    }

    @Override
    @Transactional
    public void deleteCalendarResourceGroupShare(long shareId) {
        CalendarResourceGroupShare share = Optional.ofNullable(session().get(CalendarResourceGroupShare.class, shareId))
                .orElseThrow(() -> new CalendarResourceShareNotFoundException("No calendar resource group share of id " + shareId));
        session().delete(share);
    }

    @Override
    @Transactional(readOnly = true)
    public List<CalendarResourceGroupDto> getAllCalendarResourceGroups() {
        // Sorted by name, with id breaking ties, so the order stays stable.
        return session().createQuery("from CalendarResourceGroup g order by g.name, g.id", CalendarResourceGroup.class).list()
                .stream().map(CalendarResourceGroupService::dto).toList();
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<CalendarResourceGroupDto> getCalendarResourceGroup(long calendarResourceGroupId) {
        // An unknown id yields an empty Optional instead of an exception.
        return Optional.ofNullable(session().get(CalendarResourceGroup.class, calendarResourceGroupId)).map(CalendarResourceGroupService::dto);
    }

    /**
     * Validates the group, then stores a new share row with exactly one of userName and groupName
     * set by the callers and returns its generated id.
     */
    private long share(long calendarResourceGroupId, String userName, String groupName) {
        group(calendarResourceGroupId);
        CalendarResourceGroupShare share = new CalendarResourceGroupShare();
        share.setResourceGroupId(calendarResourceGroupId);
        share.setUserName(userName);
        share.setGroupName(groupName);
        return (Long) session().save(share);
    }

    /**
     * Loads by primary key and turns absence into CalendarResourceGroupNotFoundException; used by
     * create, delete and share.
     */
    private CalendarResourceGroup group(long id) {
        return Optional.ofNullable(session().get(CalendarResourceGroup.class, id))
                .orElseThrow(() -> new CalendarResourceGroupNotFoundException("No calendar resource group of id " + id));
    }

    private static CalendarResourceGroupDto dto(CalendarResourceGroup group) {
        return new CalendarResourceGroupDto(group.getId(), group.getName(), group.getDescription(), group.getParentResourceGroupId());
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
