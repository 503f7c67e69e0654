/*
 * Reads and writes PlusProxyApplication entities through the current Hibernate session and returns
 * them only as DTOs built by toDto. Every public method runs in a Spring transaction, and the
 * lookups run read-only. create and update both go through fill, which checks the name and
 * address. When the given values mark the configuration as default, fill clears that flag on every
 * other row with a bulk HQL update before it copies the fields onto the entity.
 */
package com.valdador.pwfl.administration.application.plusproxy;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the proxy application configurations in pm_plus_proxy_app; at most one is the default. A configuration needs a
 * name and an address; a new one without an id gets one.
 */
@Service
public class PlusProxyApplicationServiceImpl implements PlusProxyApplicationService {

    @Autowired
    private SessionFactory sessionFactory;

    @Override
    @Transactional(readOnly = true)
    public Optional<PlusProxyApplicationDto> findDefaultConfiguration() {
        // setMaxResults(1) keeps uniqueResultOptional from failing if several rows carry the flag;
        // one of them is returned, in no set order.
        return session().createQuery("from PlusProxyApplication a where a.defaultConfiguration = true", PlusProxyApplication.class)
                .setMaxResults(1).uniqueResultOptional().map(PlusProxyApplication::toDto);
    }

    @Override
    @Transactional(readOnly = true)
    public List<PlusProxyApplicationDto> getAll() {
        return session().createQuery("from PlusProxyApplication", PlusProxyApplication.class).getResultList().stream()
                .map(PlusProxyApplication::toDto).collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<PlusProxyApplicationDto> findById(String id) {
        return Optional.ofNullable(session().get(PlusProxyApplication.class, id)).map(PlusProxyApplication::toDto);
    }

    @Override
    @Transactional
    public PlusProxyApplicationDto create(PlusProxyApplicationDto dto) {
        // A null, empty or whitespace id is replaced by a random UUID; any other id is kept
        // exactly as given.
        String id = StringUtils.defaultIfBlank(dto.id(), UUID.randomUUID().toString());
        // A duplicate id is refused here with PlusProxyApplicationException instead of reaching
        // the insert.
        if (session().get(PlusProxyApplication.class, id) != null) {
            throw new PlusProxyApplicationException("Proxy application configuration " + id + " exists already");
        }
        PlusProxyApplication application = new PlusProxyApplication();
        application.setId(id);
        // fill runs before save, so a rejected name or address leaves nothing stored.
        fill(application, dto.name(), dto.defaultConfiguration(), dto.url(), dto.apiKey());
        session().save(application);
        return application.toDto();
    }

    @Override
    @Transactional
    public PlusProxyApplicationDto update(String id, EditPlusProxyApplicationDto dto) {
        // An unknown id throws PlusProxyApplicationNotFoundException, which callers can also catch
        // as PlusProxyApplicationException.
        PlusProxyApplication application = Optional.ofNullable(session().get(PlusProxyApplication.class, id))
                .orElseThrow(() -> new PlusProxyApplicationNotFoundException(id));
        // No save is needed, because the entity loaded by this session has its changes flushed
        // when the transaction commits.
        fill(application, dto.name(), dto.defaultConfiguration(), dto.url(), dto.apiKey());
        return application.toDto();
    }

    @Override
    @Transactional
    public void delete(String id) {
        // Deleting an unknown id throws rather than doing nothing.
        session().delete(Optional.ofNullable(session().get(PlusProxyApplication.class, id))
                .orElseThrow(() -> new PlusProxyApplicationNotFoundException(id)));
    }

    private void fill(PlusProxyApplication application, String name, boolean defaultConfiguration, String url, String apiKey) {
        // Both name and url must be non-blank, while apiKey may be null or blank. The check comes
        // before the bulk update so that invalid input clears no other default.
        if (StringUtils.isAnyBlank(name, url)) {
            throw new PlusProxyApplicationException("A proxy application configuration needs a name and an address");
        }
        if (defaultConfiguration) {
            // The bulk update skips this row by its id. Passing false for defaultConfiguration
            // leaves the other rows untouched.
            session().createQuery("update PlusProxyApplication a set a.defaultConfiguration = false where a.id <> :id")
                    .setParameter("id", application.getId()).executeUpdate();
        }
        application.setName(name);
        application.setDefaultConfiguration(defaultConfiguration);
        application.setUrl(url);
        application.setApiKey(apiKey);
    }

    private Session session() {
        // getCurrentSession relies on the transaction that each public method opens through
        // @Transactional.
        return sessionFactory.getCurrentSession();
    }
}
