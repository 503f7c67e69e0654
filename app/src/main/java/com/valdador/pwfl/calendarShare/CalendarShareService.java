/*
 * Lists, adds and deletes the CalendarShareTable rows that share an owner's calendar with a user
 * or a group, and maps them to CalendarShareDto. The entity stores the group flag as the text
 * "true" or "false", and toDto turns it back into a Boolean. Adding trims the resource id, checks
 * that UserService finds that user or group, and refuses a second share of the same resource and
 * kind for the same owner.
 */
package com.valdador.pwfl.calendarShare;

import com.talrarex.database.CalendarShareTable;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.List;
import java.util.Optional;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The shares of users' calendars with users and groups (pm_calendar_share); a share names a user
 * or group the program knows, once per owner.
 */
@Service
public class CalendarShareService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private UserService userService;

    @Autowired
    private MessageHelperBean messageHelper;

    @Transactional(readOnly = true)
    public List<CalendarShareDto> getCalendarSharesForOwner(String ownerId) {
        return session().createQuery("from CalendarShareTable s where s.ownerId = :owner order by s.id", CalendarShareTable.class)
                .setParameter("owner", ownerId).list().stream().map(CalendarShareService::toDto).toList();
    }

    @Transactional(readOnly = true)
    public Optional<CalendarShareDto> getCalendarShare(Long id) {
        return Optional.ofNullable(session().get(CalendarShareTable.class, id)).map(CalendarShareService::toDto);
    }

    @Transactional
    public Long addCalendarShare(CalendarShareDto share) {
        // A null isGroup counts as a user share.
        boolean group = Boolean.TRUE.equals(share.getIsGroup());
        // The trimmed value serves both the lookup and the duplicate check, so " u1 " and "u1" are
        // the same resource.
        String resource = share.getShareResourceId() == null ? null : share.getShareResourceId().trim();
        if (resource == null || (group ? userService.getGroup(resource) : userService.getUser(resource)) == null) {
            throw new ServiceException(messageHelper.getMessage("Uzytkownik_lub_grupa_nie_istnieje"));
        }
        // Existing shares come through toDto, so their flag is never null. A user share and a
        // group share with the same name differ, so both may exist.
        boolean exists = getCalendarSharesForOwner(share.getOwnerId()).stream()
                .anyMatch(s -> s.getShareResourceId().equals(resource) && s.getIsGroup() == group);
        if (exists) {
            throw new ServiceException(messageHelper.getMessage("Uzytkownik_lub_grupa_juz_jest_dodany"));
        }
        // String.valueOf(group) stores "true" or "false", which is the form toDto reads back.
        return (Long) session().save(new CalendarShareTable(share.getOwnerId(), resource, String.valueOf(group)));
    }

    @Transactional
    public void deleteCalendarShare(Long id) {
        // Deleting an unknown id does nothing and raises no error.
        Optional.ofNullable(session().get(CalendarShareTable.class, id)).ifPresent(session()::delete);
    }

    private static CalendarShareDto toDto(CalendarShareTable share) {
        // Any stored flag other than exactly "true" reads as a user share.
        return new CalendarShareDto(share.getId(), share.getOwnerId(), share.getShareUserId(), "true".equals(share.getIsGroup()));
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
