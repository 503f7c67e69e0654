/*
 * Loads and changes CalendarResource rows through the current Hibernate session and builds the
 * flat node lists offered for choosing a resource. getCalendarResource is the shared lookup that
 * turns a null or unknown id into CalendarResourceNotFoundException, and update, delete and the
 * view check go through it. Administrator status comes from Authorization.checkIsUserAdmin. The
 * per-user list combines group shares, by user name or by the names of the user's groups, with
 * optional group and inactive filters.
 */
package com.valdador.pwfl.calendar.resource;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourceNotFoundException;
import com.valdador.pwfl.calendar.resource.exception.CalendarResourcePermissionException;
import com.valdador.pwfl.calendar.resource.tree.CalendarResourceTreeNode;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The calendar resources, kept by administrators. A user sees the active ones; inactive ones only
 * an administrator, or where they are allowed (already reserved by the event being edited).
 */
@Service
public class CalendarResourceService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional(readOnly = true)
    public List<CalendarResource> getCalendarResources() {
        return session().createQuery("from CalendarResource r order by r.name, r.id", CalendarResource.class).list();
    }

    @Transactional(readOnly = true)
    public CalendarResource getCalendarResource(Long id) {
        // A null id skips the query and fails the same way as an unknown one, with the id as
        // message parameter.
        CalendarResource resource = id == null ? null : session().get(CalendarResource.class, id);
        if (resource == null) {
            throw new CalendarResourceNotFoundException("Nie_znaleziono_zasobu_o_id", id);
        }
        return resource;
    }

    @Transactional
    public CalendarResource createCalendarResource(CalendarResource resource) {
        // The id is cleared so save inserts a new row with a sequence id, whatever id the caller
        // sent.
        resource.setId(null);
        session().save(resource);
        return resource;
    }

    @Transactional
    public CalendarResource updateCalendarResource(Long id, CalendarResource resource) {
        CalendarResource stored = getCalendarResource(id);
        // The loaded instance is detached so merge copies the caller's object onto a fresh managed
        // instance. The managed copy is returned, not the argument, and fields left null in the
        // argument are written as null.
        session().detach(stored);
        resource.setId(id);
        return (CalendarResource) session().merge(resource);
    }

    @Transactional
    public void deleteCalendarResource(Long id) {
        session().delete(getCalendarResource(id));
    }

    @Transactional(readOnly = true)
    public boolean hasAccessToViewResource(User user, Long id) {
        // Active resources are visible to everyone, inactive ones only to administrators. An
        // unknown id throws rather than returning false.
        return !getCalendarResource(id).isInactive() || Authorization.checkIsUserAdmin(user.getUserName());
    }

    /**
     * Only an administrator manages a resource's reservations.
     */
    public void assertCanManage(User user, long resourceId) {
        // resourceId is not consulted; the decision rests on administrator status alone.
        if (!Authorization.checkIsUserAdmin(user.getUserName())) {
            throw new CalendarResourcePermissionException();
        }
    }

    @Transactional(readOnly = true)
    public List<CalendarResourceTreeNode> getCalendarResourceTree() {
        // Lists every resource, inactive ones included, as a leaf node.
        return getCalendarResources().stream().map(CalendarResourceService::node).toList();
    }

    /**
     * The resources the user may reserve (those in no group, and those of the groups shared with the
     * user or its groups), of the given groups when they are given.
     */
    @Transactional(readOnly = true)
    public List<CalendarResourceTreeNode> getCalendarResourceTreeForUser(String userName, List<Long> resourceGroupsIds,
                                                                         List<Long> allowedInactiveResources) {
        // Ids of groups shared with the user directly or with any group the user belongs to.
        List<Long> sharedGroupsIds = session().createQuery("select s.resourceGroupId from CalendarResourceGroupShare s where s.userName = :user"
                        + " or s.groupName in (select g.name from User u join u.groups g where u.userName = :user)", Long.class)
                .setParameter("user", userName).list();
        // Three filters in order. A resource in group 7 passes the first only when 7 was shared.
        // When specific groups are asked for, it must also be in one of them; a null or empty list
        // keeps all. Inactive resources pass only when listed in allowedInactiveResources.
        return getCalendarResources().stream()
                .filter(r -> r.getResourceGroupId() == null || sharedGroupsIds.contains(r.getResourceGroupId()))
                .filter(r -> resourceGroupsIds == null || resourceGroupsIds.isEmpty() || resourceGroupsIds.contains(r.getResourceGroupId()))
                .filter(r -> !r.isInactive() || (allowedInactiveResources != null && allowedInactiveResources.contains(r.getId())))
                .map(CalendarResourceService::node).toList();
    }

    private static CalendarResourceTreeNode node(CalendarResource resource) {
        // Each node is a leaf, and the group is carried as an id only.
        return new CalendarResourceTreeNode(resource.getId(), resource.getName(), resource.getResourceGroupId(), resource.isInactive(), true);
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
