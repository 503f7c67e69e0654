package com.valdador.pwfl.calendar.event;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.recur.InvalidRecurrenceRuleException;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Recurring events: their RFC 5545 rules made from the form's details and back, and their
 * occurrences within an interval (all times UTC), less the occurrences left out of the series.
 */
@Component
public class EventRruleHelper {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * The rule of the details; until is the last day when given (else the details' day), and with
     * untilEndOfDay the rule runs to that day's end, so that an occurrence on it still counts.
     */
    public RecurrenceDefinition getRecurrenceDefinitionFromEventDto(RruleDetailsDto details, LocalDateTime startDate,
                                                                  LocalDateTime endDate, LocalDateTime until,
                                                                  boolean untilEndOfDay) throws InvalidRecurrenceRuleException {
        RecurrenceRule rule = new RecurrenceRule(details.repeatEveryType());
        rule.setInterval(details.repeatEveryNumber());
        if (until != null || details.repeatUntilType() == RepeatUntilType.UNTIL_DAY) {
            LocalDateTime untilDateTime = until != null ? until : LocalDate.parse(details.repeatUntilDay()).atStartOfDay();
            rule.setUntil(toDateTime(untilEndOfDay ? untilDateTime.toLocalDate().plusDays(1).atStartOfDay().minusSeconds(1) : untilDateTime));
        } else if (details.repeatUntilType() == RepeatUntilType.UNTIL_AFTER) {
            rule.setCount(details.repeatUntilAfter());
        }
        int durationMinutes = endDate == null ? 0 : (int) Duration.between(startDate, endDate).toMinutes();
        return new RecurrenceDefinition(durationMinutes, rule.toString());
    }

    public RruleDetailsDto getDtoFromRecurrenceDefinition(RecurrenceDefinition definition) throws InvalidRecurrenceRuleException {
        RecurrenceRule rule = new RecurrenceRule(definition.recurrencePattern());
        if (rule.getUntil() != null) {
            return new RruleDetailsDto(rule.getInterval(), rule.getFreq(), RepeatUntilType.UNTIL_DAY, 0,
                    toLocalDateTime(rule.getUntil().getTimestamp()).toLocalDate().toString());
        }
        if (rule.getCount() != null) {
            return new RruleDetailsDto(rule.getInterval(), rule.getFreq(), RepeatUntilType.UNTIL_AFTER, rule.getCount(), null);
        }
        return new RruleDetailsDto(rule.getInterval(), rule.getFreq(), RepeatUntilType.NEVER, 0, null);
    }

    /**
     * The end of the rule's last occurrence; the rule must end (until a day or after a count).
     */
    public LocalDateTime getLastInstanceDateOfRrule(RecurrenceDefinition definition, LocalDateTime startDate,
                                                    boolean untilDay) throws InvalidRecurrenceRuleException {
        RecurrenceRule rule = new RecurrenceRule(definition.recurrencePattern());
        if (rule.isInfinite() || untilDay != (rule.getUntil() != null)) {
            throw new IllegalArgumentException("The rule has no last occurrence of this kind: " + definition.recurrencePattern());
        }
        RecurrenceRuleIterator iterator = rule.iterator(toDateTime(startDate));
        LocalDateTime last = startDate;
        while (iterator.hasNext()) {
            last = toLocalDateTime(iterator.nextMillis());
        }
        return last.plusMinutes(definition.durationMinutes());
    }

    /**
     * Each recurring event becomes its occurrences that overlap the interval (from its first one
     * when there is no lower bound; only the first when there is no upper bound), each a copy with
     * the occurrence's start and end; occurrences left out of the series are skipped. Other events
     * stay as they are.
     */
    @Transactional(readOnly = true)
    public List<UserCalendarEvent> handleRecurrenceEvents(List<UserCalendarEvent> events, LocalDateTime from,
                                                          LocalDateTime to) {
        List<UserCalendarEvent> result = new ArrayList<>();
        for (UserCalendarEvent event : events) {
            RecurrenceDefinition definition = event.getRecurrenceDefinition();
            if (definition == null) {
                result.add(event);
                continue;
            }
            List<LocalDateTime> excluded = sessionFactory.getCurrentSession()
                    .createQuery("select e.startDateTimeUTC from RecurrenceEventExclusion e where e.eventId = :eventId", LocalDateTime.class)
                    .setParameter("eventId", event.getId()).list();
            RecurrenceRuleIterator iterator;
            try {
                iterator = new RecurrenceRule(definition.recurrencePattern()).iterator(toDateTime(event.getStartDateTimeUTC()));
            } catch (InvalidRecurrenceRuleException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            while (iterator.hasNext()) {
                LocalDateTime start = toLocalDateTime(iterator.nextMillis());
                LocalDateTime end = start.plusMinutes(definition.durationMinutes());
                if (to != null && !start.isBefore(to)) {
                    break;
                }
                if ((from != null && !end.isAfter(from)) || excluded.contains(start)) {
                    continue;
                }
                result.add(event.toBuilder().startDateTimeUTC(start).endDateTimeUTC(end).build());
                if (to == null) {
                    break;
                }
            }
        }
        return result;
    }

    private static DateTime toDateTime(LocalDateTime dateTime) {
        return new DateTime(DateTime.UTC, dateTime.toInstant(ZoneOffset.UTC).toEpochMilli());
    }

    private static LocalDateTime toLocalDateTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }
}
