/*
 * Stores associations between two document classes and finds, for a given document, the documents
 * of the other class whose paired indexes match its values. Creating and updating call bindIndexes
 * before the DAO writes, so every associated and displayed index row points back at its
 * association. The lookup picks the associations, expands the document's paired values into one
 * equality search per combination of separator parts, and runs each search through DocumentFinder,
 * for a user when a name is given. It then merges the hits by document id, re-sorts them when more
 * than one search ran, and pages the merged list in memory.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.administration.archive.AssociatedIndexes;
import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.administration.archive.DocumentClassAssociationDao;
import com.valdador.pwfl.archive.exception.DocumentClassAssociationAlreadyExistsException;
import com.valdador.pwfl.archive.exception.DocumentClassAssociationDoesNotExistException;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.BaseFinderImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Associations of document classes (pm_classesassociation): a parent class and a child class
 * whose documents belong together when the paired indexes hold the same values. The documents
 * associated to a document are those of the other class whose paired indexes hold its values; a
 * value holding the association's separator stands for each of its parts. A document with an
 * empty paired index has no associated documents unless the association says
 * associateOnEmptyValues.
 */
@Service("documentClassAssociationService")
public class DocumentClassAssociationServiceImpl
        extends BaseFinderImpl<DocumentClassAssociation, Long, DocumentClassAssociationDao>
        implements DocumentClassAssociationService {

    /**
     * Loads the document whose associated documents are looked up.
     */
    @Autowired
    private DocumentService documentService;

    /**
     * Runs each index search that the association lookup builds.
     */
    @Autowired
    private DocumentFinder documentFinder;

    /**
     * The DAO goes into the inherited dao field, which the inherited lookups such as
     * findByCriteria use.
     */
    @Autowired
    public DocumentClassAssociationServiceImpl(DocumentClassAssociationDao dao) {
        this.dao = dao;
    }

    @Override
    @Transactional
    public void createDocumentClassAssociation(DocumentClassAssociation association) {
        // A duplicate, as the DAO's associationExists judges it, is refused before anything is
        // bound or saved, and the message names both class ids.
        if (dao.associationExists(association)) {
            throw new DocumentClassAssociationAlreadyExistsException("Association of document classes "
                    + association.getParentClass().getId() + " and " + association.getChildClass().getId()
                    + " already exists");
        }
        // Binding first makes each associated and displayed index row reference this association
        // when it is saved.
        bindIndexes(association);
        dao.save(association);
    }

    @Override
    @Transactional
    public void deleteDocumentClassAssociation(DocumentClassAssociation association) {
        // The stored association is reloaded by the given object's id, so only that id of the
        // given object matters.
        dao.delete(dao.get(association.getId()));
    }

    @Override
    @Transactional
    public void deleteDocumentClassAssociationById(Long id) {
        // An unknown id throws DocumentClassAssociationDoesNotExistException.
        dao.delete(getExisting(id));
    }

    @Override
    @Transactional
    public void updateDocumentClassAssociation(Long id, DocumentClassAssociation association) {
        // The given fields are copied onto the stored entity rather than saving the given object.
        DocumentClassAssociation stored = getExisting(id);
        stored.setParentClass(association.getParentClass());
        stored.setChildClass(association.getChildClass());
        stored.setSeparator(association.getSeparator());
        stored.setAssociateOnEmptyValues(association.isAssociateOnEmptyValues());
        // replace clears and refills the stored lists in place, and a null given list leaves them
        // empty.
        replace(stored.getAssociatedIndexes(), association.getAssociatedIndexes());
        replace(stored.getDisplayedChildIndexes(), association.getDisplayedChildIndexes());
        // Rebinding makes the rows copied from the given association point at the stored one.
        bindIndexes(stored);
        dao.update(stored);
    }

    private static <T> void replace(List<T> stored, List<T> given) {
        stored.clear();
        if (given != null) {
            stored.addAll(given);
        }
    }

    private static void bindIndexes(DocumentClassAssociation association) {
        // Null lists become empty ones, so the forEach calls below and later readers can iterate
        // them.
        if (association.getAssociatedIndexes() == null) {
            association.setAssociatedIndexes(new ArrayList<>());
        }
        if (association.getDisplayedChildIndexes() == null) {
            association.setDisplayedChildIndexes(new ArrayList<>());
        }
        association.getAssociatedIndexes().forEach(index -> index.setDocumentClassAssociation(association));
        association.getDisplayedChildIndexes().forEach(index -> index.setDocumentClassAssociation(association));
    }

    private DocumentClassAssociation getExisting(Long id) {
        DocumentClassAssociation association = dao.get(id);
        if (association == null) {
            throw new DocumentClassAssociationDoesNotExistException("Association of document classes " + id
                    + " does not exist");
        }
        return association;
    }

    @Override
    @Deprecated
    @Transactional(readOnly = true)
    public CountedResult<WfDocument> getAssociatedDocumentsFromClass(Long parentDocClassId, Long documentId,
            Long childDocClassId, Integer start, Integer limit, String sortField, String sortDirection,
            String userName) {
        // A null association id means every association between the two classes, in either
        // direction.
        return getAssociatedDocumentsFromClass(parentDocClassId, documentId, childDocClassId, null, start, limit,
                sortField, sortDirection, userName);
    }

    /**
     * The documents of class childDocClassId associated to the document documentId of class
     * parentDocClassId, by the association associationId or, when it is null, by every association
     * of the two classes (either class may be the parent). With a user name, only the documents he
     * may read.
     */
    @Override
    @Transactional(readOnly = true)
    public CountedResult<WfDocument> getAssociatedDocumentsFromClass(Long parentDocClassId, Long documentId,
            Long childDocClassId, Long associationId, Integer start, Integer limit, String sortField,
            String sortDirection, String userName) {
        // The document is read first because its class id decides, for each association, which
        // side supplies the values.
        WfDocument document = documentService.getDocument(documentId);
        // With an id, only that association is used, and an unknown id throws; otherwise the
        // criteria match the class pair as parent and child in either order.
        List<DocumentClassAssociation> associations = associationId != null
                ? Collections.singletonList(getExisting(associationId))
                : findByCriteria(DetachedCriteria.forClass(DocumentClassAssociation.class)
                        .add(Restrictions.or(
                                Restrictions.and(Restrictions.eq("parentClass.id", parentDocClassId),
                                        Restrictions.eq("childClass.id", childDocClassId)),
                                Restrictions.and(Restrictions.eq("parentClass.id", childDocClassId),
                                        Restrictions.eq("childClass.id", parentDocClassId)))));
        // A blank field gives no sorter and a blank direction sorts ascending; otherwise the
        // direction is the upper-cased text, so "desc" becomes DESC and any other name makes
        // valueOf throw.
        List<Sorter> sorters = StringUtils.isBlank(sortField) ? Collections.emptyList()
                : Collections.singletonList(new Sorter(sortField, StringUtils.isBlank(sortDirection)
                        ? SortDirection.ASC : SortDirection.valueOf(sortDirection.toUpperCase())));
        // Keyed by document id in insertion order, so a document found by several searches or
        // associations is kept once, where it was first found.
        Map<Long, WfDocument> found = new LinkedHashMap<>();
        // Counts the searches; a single search already comes back in the finder's order, so
        // re-sorting happens only after more than one.
        int queries = 0;
        for (DocumentClassAssociation association : associations) {
            // When the document's class is the parent, its parent indexes give the values and the
            // child indexes are searched; otherwise the other way round.
            boolean fromParent = association.getParentClass().getId().equals(document.getDocumentClassId());
            for (Map<Long, Object> indexValues : searchedValues(association, document, fromParent)) {
                // Each search asks for every hit (start and limit null), because paging happens
                // only after the merge.
                CountedResult<WfDocument> documents = userName != null
                        ? documentFinder.findByIndexesForUser(userName, childDocClassId, indexValues, sorters, null, null)
                        : documentFinder.findByIndexes(childDocClassId, indexValues, sorters, null, null);
                documents.getData().forEach(associated -> found.putIfAbsent(associated.getId(), associated));
                queries++;
            }
        }
        List<WfDocument> all = new ArrayList<>(found.values());
        if (queries > 1 && !sorters.isEmpty()) {
            // the results of several queries are merged in the order the finder sorts by: the field, then the file id
            Comparator<WfDocument> order = Comparator.comparing(associated -> sortValue(associated, sortField),
                    Comparator.nullsLast(Comparator.naturalOrder()));
            // Descending reverses only the field order; ties always go by ascending document id.
            all.sort((sorters.get(0).getDirection() == SortDirection.DESC ? order.reversed() : order)
                    .thenComparing(WfDocument::getId));
        }
        // For example, 12 merged documents with start 10 and limit 5 give from 10 and to min(15,
        // 12) = 12, so two documents; a start of 20 gives an empty page. The total is always the
        // full merged count.
        int from = Math.min(start != null ? start : 0, all.size());
        int to = limit != null ? Math.min(from + limit, all.size()) : all.size();
        // The page is copied so it does not stay a view of the whole merged list.
        return new CountedResult<>(all.size(), new ArrayList<>(all.subList(from, to)));
    }

    /** The value of the sorted column of the class's index table: the file id or an index (idx000 and its id). */
    @SuppressWarnings("unchecked")
    private static Comparable<Object> sortValue(WfDocument document, String column) {
        // A column such as "idx00042" sorts by the value of index 42, and "fileid" in any case
        // sorts by document id. Any other column gives null, which nullsLast places after every
        // value.
        String name = column.trim();
        if (StringUtils.startsWithIgnoreCase(name, "idx000") && StringUtils.isNumeric(name.substring(6))) {
            IndexInfo info = document.getIndexById(Long.valueOf(name.substring(6)));
            return info != null ? (Comparable<Object>) info.getValue() : null;
        }
        return name.equalsIgnoreCase("fileid") ? (Comparable<Object>) (Object) document.getId() : null;
    }

    /**
     * The index values of the other class to search for: one map for each combination of the parts
     * of the document's values; none when a value is empty and the association does not associate
     * on empty values.
     */
    private List<Map<Long, Object>> searchedValues(DocumentClassAssociation association, WfDocument document,
            boolean fromParent) {
        // Starts with one empty map so the first pair has a combination to extend.
        List<Map<Long, Object>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (AssociatedIndexes pair : association.getAssociatedIndexes()) {
            DocumentClassIndex own = fromParent ? pair.getParentIndex() : pair.getChildIndex();
            DocumentClassIndex other = fromParent ? pair.getChildIndex() : pair.getParentIndex();
            // A document without this index counts as having an empty value.
            IndexInfo info = document.getIndexById(own.getId());
            Object value = info != null ? info.getValue() : null;
            // An empty value either ends the lookup for this association with no search at all,
            // or, with associateOnEmptyValues, searches the other index for null in every
            // combination.
            if (value == null || StringUtils.isBlank(value.toString())) {
                if (!association.isAssociateOnEmptyValues()) {
                    return Collections.emptyList();
                }
                combinations.forEach(values -> values.put(other.getId(), null));
                continue;
            }
            // Only String values are split, and only when a separator is set. For example, "A; B"
            // with separator ";" gives "A" and " B"; every other value is one part.
            List<Object> parts = StringUtils.isNotEmpty(association.getSeparator()) && value instanceof String
                    ? Collections.unmodifiableList(List.of((Object[]) StringUtils.splitByWholeSeparator((String) value,
                            association.getSeparator())))
                    : Collections.singletonList(value);
            // Each existing combination is multiplied by each part. For example, values "A;B" and
            // "X" on two pairs give two searches, {c1=A, c2=X} and {c1=B, c2=X}, and parts of 2
            // and 3 give six.
            List<Map<Long, Object>> next = new ArrayList<>();
            for (Map<Long, Object> values : combinations) {
                for (Object part : parts) {
                    Map<Long, Object> extended = new LinkedHashMap<>(values);
                    // String parts are trimmed, so " B" is searched as "B".
                    extended.put(other.getId(), part instanceof String ? ((String) part).trim() : part);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        return combinations;
    }

    @Override
    @Deprecated(forRemoval = true)
    @Transactional(readOnly = true)
    public List<WfDocument> getAllAssociatedDocumentsForClass(Long parentDocClassId, Long docClassId, String filter) {
        // For each association from the parent to docClassId, this lists every newest document of
        // that class; the empty value map and empty sorters take the finder's unfiltered path.
        // Documents are kept when any index value contains the filter, ignoring case, and distinct
        // drops repeats by equals.
        return getDocClassAssociationsForParentDocClass(parentDocClassId).stream()
                .filter(association -> association.getChildClass().getId().equals(docClassId))
                .flatMap(association -> documentFinder.findByIndexes(docClassId, Collections.emptyMap(),
                        Collections.emptyList(), null, null).getData().stream())
                .filter(document -> StringUtils.isBlank(filter) || document.getIndexes().stream()
                        .anyMatch(index -> index.getValue() != null
                                && StringUtils.containsIgnoreCase(index.getValue().toString(), filter)))
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public List<DocumentClassAssociation> getDocClassAssociationsForParentDocClass(Long parentDocClassId) {
        // Matches only associations where the class is the parent.
        return findByCriteria(DetachedCriteria.forClass(DocumentClassAssociation.class)
                .add(Restrictions.eq("parentClass.id", parentDocClassId)));
    }

    @Override
    @Transactional(readOnly = true)
    public List<DocumentClassAssociation> getDocClassAssociationsForChildDocClass(Long childDocClassId) {
        // Matches only associations where the class is the child.
        return findByCriteria(DetachedCriteria.forClass(DocumentClassAssociation.class)
                .add(Restrictions.eq("childClass.id", childDocClassId)));
    }
}
