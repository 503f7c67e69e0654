/*
 * Declares the operations on links: their indices, their connections to document classes and class
 * indices, user and group protections, and name and description translations per locale.
 * Connection queries take association names such as the LinkConnection.JOIN_* constants, which
 * LinkDto passes so that lazy associations load with the result. Association add and update calls
 * take lists of UpsertLinkConnectionDto and return lists of ids.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.BaseFinder;
import com.valdador.pwfl.translation.configElements.LinkIndexTranslation;
import com.valdador.pwfl.translation.configElements.LinkTranslation;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public interface LinkService extends BaseFinder<Link, Long> {
    List<Link> getLinks(String locale);

    void deleteLinkIndex(Long linkIndexId);

    List<LinkProtection> getLinkProtections(Long linkId);

    void deleteLink(Long linkId);

    void deleteLinkConnection(Long linkId);

    /**
     * Removes the associations between one link and one document class and returns a list of ids.
     */
    List<Long> deleteLinkAssociationsForDocumentClass(Long linkId, Long documentClassId);

    List<LinkConnection> getLinkConnectionsForLink(Long linkId, String... joins);

    List<LinkConnection> getLinkConnectionsForLinkIndex(Long linkId, String... joins);

    List<LinkConnection> getLinkConnectionsForDocClassIndex(Long linkId, String... joins);

    Link getLink(Long linkId, String... joins);

    Link getByName(String name, String... joins);

    LinkIndex getLinkIndex(Long linkId, String... joins);

    Optional<LinkIndex> getLinkIndexByName(Long linkId, String name);

    List<LinkIndex> getAllLinkIndices();

    List<LinkIndex> getLinkIndicesForLink(Long linkId);

    Long addLinkIndex(LinkIndex newIndex);
    
    void updateLinkIndex(LinkIndex updatedIndex);

    boolean existsByName(String name);

    long addLink(Link link);

    long changeLink(Link link);

    long addLinkConnection(long linkId, long linkIndexId, long docClassId, long indexId);

    /**
     * Each dto carries the link, link index, document class and class index ids of one connection,
     * and the current user id is passed alongside.
     */
    List<Long> addLinkAssociations(Long linkId, Long currentUserId, List<UpsertLinkConnectionDto> upsertLinkConnectionDtos);

    List<LinkConnection> getConnectionsBetweenLinkAndDocumentClass(Long linkId, Long documentClassId, String... joins);

    List<Long> updateLinkAssociations(Long linkId, Long currentUserId, List<UpsertLinkConnectionDto> upsertLinkConnectionDtos);

    void addLinkProtection(Long linkId, LinkProtection linkProtection);

    void deleteLinkProtection(Long linkId, String userName, Boolean isGroup);

    List<LinkTranslation> getTranslationsForLocale(Locale locale, String... props);

    List<LinkIndexTranslation> getLinkIndexTranslationsForLocale(Locale locale, String... props);

    void deleteLinkTranslationsForLocale(Locale locale);

    void deleteLinkIndexTranslationsForLocale(Locale locale);

    Long addLinkTranslation(Long linkId, LinkTranslation translation);

    Long addLinkIndexTranslation(Long linkId, LinkIndexTranslation translation);

    void updateLinkTranslation(Long transactionId, String translation);

    void updateLinkIndexTranslation(Long transactionId, String translation);

    void deleteLinkTranslation(Long transactionId);

    void deleteLinkIndexTranslation(Long transactionId);

    /**
     * LinkDto uses the overloads without a Locale for its translated name and description; the
     * other overloads take the locale explicitly.
     */
    String getLinkTranslation(Long id, TranslatedFieldType fieldType);

    String getLinkTranslation(Long id, TranslatedFieldType fieldType, Locale locale);

    String getLinkIndexTranslation(Long id, TranslatedFieldType fieldType);

    String getLinkIndexTranslation(Long id, TranslatedFieldType fieldType, Locale locale);

    /**
     * Takes a connection id, not a link index id.
     */
    void moveUpDocumentLinkIndex(Long connectionId);

    /**
     * userId is a String here, while the association methods take a Long user id.
     */
    boolean hasRightsToLink(String userId, Link link);
}
