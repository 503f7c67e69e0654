/*
 * Saves an exclusion for a recurring user calendar event inside one transaction, but only after it
 * has checked that the event exists and that the given user owns it. If either check fails, it
 * throws and saves nothing.
 */
package com.valdador.pwfl.calendar.event;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.calendar.exception.EventNotFoundException;
import com.valdador.pwfl.calendar.exception.UnauthorizedEventOperationException;
import com.valdador.pwfl.i18n.MessageHelperBean;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Leaves an occurrence out of its recurring event; only the event's owner does.
 */
@Service
public class RecurrenceEventExclusionService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    @Transactional
    public RecurrenceEventExclusion createRecurrenceEventExclusion(User user, RecurrenceEventExclusion exclusion) {
        // An unknown id gives null here, which the next check turns into EventNotFoundException.
        UserCalendarEvent event = sessionFactory.getCurrentSession().get(UserCalendarEvent.class, exclusion.getEventId());
        if (event == null) {
            throw new EventNotFoundException(messageHelper.getMessage("Wydarzenie_o_podanym_id_nie_istnieje", exclusion.getEventId()));
        }
        // Only the owner passes, judged by User.equals; a user who is merely a participant of the
        // event is refused.
        if (!user.equals(event.getOwner())) {
            throw new UnauthorizedEventOperationException(messageHelper.getMessage("Brak_uprawnien_do_wydarzenia"));
        }
        // Saved as given: the exclusion's start, end and all-day values are not compared with the
        // event's recurrence.
        sessionFactory.getCurrentSession().save(exclusion);
        return exclusion;
    }
}
