/*
 * Answers read-only queries over archive files, returning WfFile lists, counts, version rows and
 * sets of document class ids. Most lookups build a Hibernate DetachedCriteria: attached picks file
 * ids through an ActivityDocument subquery, and sorted adds eager fetches and ordering before the
 * file DAO runs it. Search by index values instead builds native SQL over the class's index table
 * with SQLBuilder and SQLFinder, then loads each matching file by id. Overloads without a sorter
 * pass FileSorter.DEFAULT_FILE_SORTER, and overloads without paging pass null start and limit.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.archive.util.FileSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.activity.ActivityFinder;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.hibernate.sql.JoinType;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Queries over archive files. A file belongs to a process (or an activity of it) through its
 * activity documents; the process and activity ids given are the engine's instance ids. The
 * lookups by index values read the rows of the class's index table.
 */
@Repository
public class FileFinderImpl extends BaseFinderImpl<WfFile, Long, WfFileDao> implements FileFinder {

    private final WfFileVersionDao versionDao;
    private final ActivityFinder activityFinder;
    private final DocumentClassIndexFinder indexFinder;
    private final DocumentClassDao documentClassDao;
    private final SQLFinder sqlFinder;

    @Autowired
    public FileFinderImpl(WfFileDao dao, WfFileVersionDao versionDao, ActivityFinder activityFinder, DocumentClassIndexFinder indexFinder,
            DocumentClassDao documentClassDao, SQLFinder sqlFinder) {
        // dao is the field inherited from BaseFinderImpl; every WfFile query here and the
        // inherited getCountedResult go through it, so it has to be set here.
        this.dao = dao;
        this.versionDao = versionDao;
        this.activityFinder = activityFinder;
        this.indexFinder = indexFinder;
        this.documentClassDao = documentClassDao;
        this.sqlFinder = sqlFinder;
    }

    @Override

    @Transactional(readOnly = true)
    public List<WfFile> findByIndexes(Map<Long, Object> indexValues, Long documentClassId) {
        return findByIndexes(indexValues, documentClassId, null, null);
    }

    @Override

    @Transactional(readOnly = true)
    public List<WfFile> findByIndexes(Map<Long, Object> indexValues, Long documentClassId, Integer start, Integer limit) {
        // Only the page of files is kept; the total that the counted result carries is dropped.
        return findByIndexesCounted(indexValues, documentClassId, start, limit).getData();
    }

    /** The files (all versions) whose rows hold the given non-empty values, by file id. */
    @Override
    @Transactional(readOnly = true)
    public CountedResult<WfFile> findByIndexesCounted(Map<Long, Object> indexValues, Long documentClassId, Integer start, Integer limit) {
        // A null or empty map skips the index table and falls through to the criteria query at the
        // end, which selects every file of the class.
        if (indexValues != null && !indexValues.isEmpty()) {
            List<DocumentClassIndex> indexes = indexFinder.findByDocumentClass(documentClassId);
            // Values are checked against the class's own indexes with skipEmpty on: text is parsed
            // by the index type, and keys the class has no index for are dropped, so with indexes
            // 3 and 9 the map {3: "abc", 4: "x"} keeps only key 3. When nothing survives, no
            // filter is added below.
            Map<Long, Object> values = FileServiceImpl.convertIndexTypes(indexValues, indexes, true);
            // The table name comes from documentClassDao and is concatenated into the SQL; the
            // alias idx is what the sorter and the scalar below refer to.
            SQLBuilder builder = new SQLBuilder("SELECT idx.fileid AS fileid FROM " + documentClassDao.getIndexTable(documentClassId) + " idx");
            for (DocumentClassIndex index : indexes) {
                if (values.containsKey(index.getId())) {
                    // columnValue turns the value into the form its column stores (a Long, a
                    // Double, a java.sql.Date, or text), so a DATETIME value is compared as a
                    // "yyyy-MM-dd HH:mm:ss" string.
                    builder.addFilter(new SimpleIndexFilter(index.getId(), FileServiceImpl.columnValue(index.getType(), values.get(index.getId()))));
                }
            }
            // A fixed order by file id keeps the pages cut by start and limit consistent from one
            // call to the next.
            builder.addSorter(new Sorter("idx.fileid"));
            // Declaring fileid as a LONG scalar makes each row's value a Long, which the cast in
            // the mapping below relies on.
            builder.addScalar("fileid", StandardBasicTypes.LONG);
            CountedResult<Map<String, Object>> rows = sqlFinder.find(builder, start, limit);
            // The total counts the matching index rows, while the data loads each file with its
            // own dao.get call, one lookup per row of the page.
            return new CountedResult<>(rows.getTotal(),
                    rows.getData().stream().map(row -> dao.get((Long) row.get("fileid"))).collect(Collectors.toList()));
        }
        // getCountedResult receives no sorter (null) here, unlike the index search, which orders
        // by file id.
        return getCountedResult(DetachedCriteria.forClass(WfFile.class).add(Restrictions.eq("documentClass.id", documentClassId)), null, start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public CountedResult<WfFile> findByDocumentClassName(String documentClassName, Integer start, Integer limit) {
        return getCountedResult(ofClass(documentClassName), null, start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public WfFileVersion getVersionForFile(Long fileId) {
        // Returns the version row whose file is the given one; with several matches the outcome
        // depends on findOneByProperty.
        return versionDao.findOneByProperty("file.id", fileId);
    }

    @Override
    @Transactional(readOnly = true)
    public WfFileVersion getFileVersion(Long versionId) {
        return versionDao.get(versionId);
    }

    @Override

    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromActivity(String processId, String activityId, String... fields) {
        return getDocumentsFromActivity(processId, activityId, FileSorter.DEFAULT_FILE_SORTER, fields);
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromActivity(String processId, String activityId, FileSorter sorter, String... fields) {
        // Passing false for opened activities limits the files to those attached to this one
        // activity of the process.
        return sorted(attached(processId, activityId, false), sorter, fields);
    }

    @Override

    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromProcess(String processId, String... fields) {
        return getDocumentsFromProcess(processId, FileSorter.DEFAULT_FILE_SORTER, fields);
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromProcess(String processId, FileSorter sorter, String... fields) {
        // With no activity id the subquery joins no activities, so files attached to the process
        // itself and files attached to any of its activities are all counted.
        return sorted(attached(processId, null, false), sorter, fields);
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromProcessAndClass(String processId, String documentClassName, String... fields) {
        DetachedCriteria dc = attached(processId, null, false);
        // The alias dcl is set on the outer file criteria; sorted only adds the alias ads, so the
        // two do not clash.
        dc.createAlias("documentClass", "dcl").add(Restrictions.eq("dcl.name", documentClassName));
        return sorted(dc, FileSorter.DEFAULT_FILE_SORTER, fields);
    }

    @Override

    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromOpenedActivities(String processId, String... fields) {
        return getDocumentsFromOpenedActivities(processId, FileSorter.DEFAULT_FILE_SORTER, fields);
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromOpenedActivities(String processId, FileSorter sorter, String... fields) {
        // The true flag makes attached ask the activity finder for the process's open activities
        // and keep only files attached to them.
        return sorted(attached(processId, null, true), sorter, fields);
    }

    /**
     * All versions of the file: the rows whose newest file is the newest file of the given one,
     * oldest first.
     */
    @Override
    @Transactional(readOnly = true)
    public List<WfFileVersion> getAllVersionsForFile(Long fileId) {
        // Every version row of a document points at the same newest file, so resolving that id
        // first collects the whole chain starting from any version.
        Long newestId = versionDao.getNewestVersionFileId(fileId);
        return versionDao.findByCriteria(DetachedCriteria.forClass(WfFileVersion.class)
                .add(Restrictions.eq("newestFile.id", newestId)).addOrder(Order.asc("version")));
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getAllDocumentsFromDocumentClass(String className) {
        return dao.findByCriteria(ofClass(className));
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsFromDocumentClass(String className, Integer start, Integer limit) {
        // Ordering by id gives the start and limit paging a stable order.
        return dao.findByCriteria(ofClass(className).addOrder(Order.asc("id")), start, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public List<WfFile> getDocumentsWithoutGuidFromDocumentClass(long documentClassId, @Nullable Integer limit) {
        // A limit alone is turned into a first page (start 0); a null limit passes null for both,
        // so no paging is applied. With limit 50, the result is the 50 lowest-id files of the
        // class that have no guid.
        return dao.findByCriteria(DetachedCriteria.forClass(WfFile.class).add(Restrictions.eq("documentClass.id", documentClassId))
                .add(Restrictions.isNull("guid")).addOrder(Order.asc("id")), limit != null ? 0 : null, limit);
    }

    @Override
    @Transactional(readOnly = true)
    public Long getDocumentsFromProcessCount(String processId) {
        // Since attached filters files by id through a subquery, a file attached to several
        // activities of the process is counted once.
        return dao.countByCriteria(attached(processId, null, false));
    }

    @Override
    @Transactional(readOnly = true)
    public Long getDocumentsFromActivityCount(String processId, String activityId) {
        return dao.countByCriteria(attached(processId, activityId, false));
    }

    @Override
    @Transactional(readOnly = true)
    public WfFile findByGuid(UUID guid) {
        return dao.findOneByProperty("guid", guid);
    }

    /** The classes of the files attached to the given processes (their ids, as search results give them). */
    @Override
    @Transactional(readOnly = true)
    public Set<Long> getDistinctDocClassIdsForProcesses(Set<String> processIds) {
        // An empty set returns at once, so no IN restriction with an empty value list is ever
        // built.
        return processIds.isEmpty() ? new HashSet<>() : docClassIds(Restrictions.in("proc.processId", processIds));
    }

    /** The classes of the files attached to the given activities (their ids, as search results give them). */
    @Override
    @Transactional(readOnly = true)
    public Set<Long> getDistinctDocClassIdsForActivities(Set<String> activityIds) {
        return activityIds.isEmpty() ? new HashSet<>() : docClassIds(Restrictions.in("act.activityId", activityIds));
    }

    /**
     * Joins files to their activity documents, the activities (left outer, so attachments to the
     * process alone still match) and the processes, then projects the distinct class ids; scope
     * decides whether process or activity ids filter.
     */
    private Set<Long> docClassIds(Criterion scope) {
        DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class)
                .createAlias("activityDocuments", "ad")
                .createAlias("ad.activity", "act", JoinType.LEFT_OUTER_JOIN)
                .createAlias("ad.process", "proc")
                .add(scope)
                .setProjection(Projections.distinct(Projections.property("documentClass.id")));
        @SuppressWarnings("unchecked")
        List<Long> ids = (List<Long>) (List<?>) dao.findByCriteria(dc);
        return new HashSet<>(ids);
    }

    /**
     * Matches by class name through the documentClass association, aliased as dcl.
     */
    private DetachedCriteria ofClass(String className) {
        return DetachedCriteria.forClass(WfFile.class).createAlias("documentClass", "dcl").add(Restrictions.eq("dcl.name", className));
    }

    /**
     * Files attached to the process, to one of its activities, or to its opened activities (the
     * engine's open activities of the process, as the activity finder gives them).
     */
    private DetachedCriteria attached(String processId, String activityId, boolean openedActivities) {
        // The subquery projects the file ids of the activity documents that belong to the process.
        DetachedCriteria ad = DetachedCriteria.forClass(ActivityDocument.class)
                .createAlias(ActivityDocument.JOIN_PROCESS, "proc")
                .add(Restrictions.eq("proc.processId", processId))
                .setProjection(Projections.property("file.id"));
        // The activity alias is an inner join, so once it is added, documents attached only to the
        // process (with no activity) drop out.
        if (activityId != null || openedActivities) {
            ad.createAlias(ActivityDocument.JOIN_ACTIVITY, "act");
            if (activityId != null) {
                ad.add(Restrictions.eq("act.activityId", activityId));
            }
            if (openedActivities) {
                // The open activities are resolved through the activity finder rather than in this
                // query, and only their activity ids are kept.
                List<String> opened = activityFinder.findByProcessId(processId).stream()
                        .filter(Activity::isOpen).map(Activity::getActivityId).collect(Collectors.toList());
                // With no open activity, the sqlRestriction "1=0" matches no row, so the result is
                // empty instead of an IN restriction with no values.
                ad.add(opened.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in("act.activityId", opened));
            }
        }
        // Selecting files by id IN the subquery returns each file once however many times it is
        // attached, and leaves the outer criteria free for fetches and ordering.
        return DetachedCriteria.forClass(WfFile.class).add(Subqueries.propertyIn("id", ad));
    }

    private List<WfFile> sorted(DetachedCriteria dc, FileSorter sorter, String... fields) {
        // Each field is an association path that is fetched in the same query through a join.
        for (String field : fields) {
            dc.setFetchMode(field, FetchMode.JOIN);
        }
        // Sorting by attach date joins every activity document of the file, so a file can appear
        // once per attachment; DISTINCT_ROOT_ENTITY collapses those duplicate rows into one file
        // each.
        if (sorter == FileSorter.ATTACH_TO_PROCESS_DATE_SORTER) {
            dc.createAlias("activityDocuments", "ads").addOrder(Order.asc("ads.date"));
            dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        } else if (sorter != null) {
            // Any other sorter gives the property name to sort ascending by; a null sorter leaves
            // the order to the database.
            dc.addOrder(Order.asc(sorter.getValue()));
        }
        return dao.findByCriteria(dc);
    }
}
