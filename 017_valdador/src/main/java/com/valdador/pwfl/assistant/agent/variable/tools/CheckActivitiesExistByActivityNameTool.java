/*
 * Fuzzy-matches requested activity names against the current process's activities through a
 * throwaway in-memory Lucene index. execute indexes every activity's id and name, then for each
 * requested name builds a query with CheckVariablesExistByVariableNameTool.buildNameQuery, keeps
 * only the top hit and deduplicates by activity id, while names with no hit are gathered
 * separately. Both lists are rendered as a plain text report, and any exception during indexing or
 * search is logged and returned as a failed result.
 */
package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.workflow.process.map.Activity;
import com.valdador.pwfl.workflow.process.map.Process;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckActivitiesExistByActivityNameTool implements Tool {

    private static final Logger log = LoggerFactory.getLogger(CheckActivitiesExistByActivityNameTool.class);
    
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "check_activities_exist_by_activityName",
        "Search for activity(ies) details and finds activities by providing a list of their names using fuzzy search. "
            +
        "Returns the activities found by activityName in the following format: { \"activityId\": \"<id>\", \"activityName\": \"<name>\" }",
        "To find activities write { \"activityNames\": [\"<name of activity 1>\", \"name of activity 2\"] }.",
        CheckActivitiesExistByActivityNameTool.class);

    /**
     * Requested names as deserialized; null or empty is rejected before any index is built.
     */
    private final List<String> activityNames;

    @JsonCreator
    public CheckActivitiesExistByActivityNameTool(@JsonProperty("activityNames") List<String> activityNames) {
        this.activityNames = activityNames;
    }
    
    @Override
    public ToolResult execute(ToolContext toolContext) {
        if (this.activityNames == null || this.activityNames.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"activityNames\" array of strings.");
        }

        try {
            Process process = toolContext.getProcess();
            
            // The index is rebuilt on every call from the activities present right now, so
            // activities added earlier are searchable and nothing is kept between calls.
            Directory index = new ByteBuffersDirectory();
            StandardAnalyzer analyzer = new StandardAnalyzer();
            IndexWriterConfig config = new IndexWriterConfig(analyzer);
            IndexWriter writer = new IndexWriter(index, config);

            for (Activity activity : process.getActivities()) {
                addDoc(writer, activity.getId(), activity.getName());
            }
            // Closing the writer commits the documents; the reader opened next only sees committed
            // data, so this order must be kept.
            writer.close(); 

            IndexReader reader = DirectoryReader.open(index);
            IndexSearcher searcher = new IndexSearcher(reader);

            List<FoundActivity> foundActivities = new ArrayList<>();
            Set<String> foundActivityIds = new HashSet<>();
            List<String> notFoundNames = new ArrayList<>();

            for (String name : this.activityNames) {
                // Names are indexed through StandardAnalyzer as lower-cased single-word tokens,
                // so the requested name is split by the same analyzer and each of its tokens is
                // matched fuzzily against the indexed tokens.
                Query query = CheckVariablesExistByVariableNameTool.buildNameQuery(analyzer, "activityName", name);
                
                // Up to ten hits are collected but only the highest-scoring one is used.
                TopDocs hits = searcher.search(query, 10);

                if (hits.scoreDocs.length > 0) {
                    // Reading the id and name back from the hit works only because addDoc stores
                    // both fields.
                    Document d = searcher.storedFields().document(hits.scoreDocs[0].doc);
                    String activityId = d.get("activityId");
                    String activityName = d.get("activityName");

                    // When two requested names resolve to the same activity it is reported once,
                    // and the second name appears in neither the found nor the not-found list.
                    if (!foundActivityIds.contains(activityId)) {
                        foundActivities.add(new FoundActivity(activityId, activityName));
                        foundActivityIds.add(activityId);
                    }
                } else {
                    // A name that yields no tokens, such as one made only of punctuation, builds
                    // an empty query that matches nothing and so lands here.
                    notFoundNames.add(name);
                }
            }

            reader.close();
            index.close();

            String data = "";            
            if (foundActivities.size() > 0) {
                String formattedFound = foundActivities.stream()
                    .map(a -> String.format("activityId: %s, activityName: '%s'", a.activityId(), a.activityName()))
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
                data += "Found activities:\n" + formattedFound;
            }

            if (notFoundNames.size() > 0) {
                if (!data.isEmpty()) {
                    data += "\n";
                }
                data += "Activities not found for names: " + String.join(", ", notFoundNames) + ". Probably they doesn't exsist in the process map.";
            }
            
            // With no match the result is still marked successful, and this message replaces the
            // combined report built above.
            if (foundActivities.isEmpty()) {
                return new ToolResult(true, "No activities found for the given names: " + String.join(", ", notFoundNames) + ". Probably they doesn't exsist in the process map.");
            }

            return new ToolResult(true, data);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new ToolResult(false, "Error: " + e.getMessage());
        }
    }

    /**
     * Both values are stored so they can be read back from a hit; only activityName is searched,
     * the id field being analyzed but never queried.
     */
    private void addDoc(IndexWriter w, String activityId, String activityName) throws Exception {
        Document doc = new Document();
        doc.add(new TextField("activityId", activityId, Field.Store.YES));
        doc.add(new TextField("activityName", activityName, Field.Store.YES));
        w.addDocument(doc);
    }

    public List<String> getActivityNames() {
        return this.activityNames;
    }

    public record FoundActivity(String activityId, String activityName) {};
}
