/*
 * Fuzzy-matches requested variable names against the current process's variables through a
 * throwaway in-memory Lucene index, and supplies the shared buildNameQuery helper that the
 * activity lookup tool also uses. execute indexes every variable's id and name, searches once per
 * requested name and takes the top hit. It then looks that variable up again in the process to
 * report its type, deduplicating by id. Names without a hit are listed separately in the text
 * report, and exceptions are logged and returned as a failed result.
 */
package com.valdador.pwfl.assistant.agent.variable.tools;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valdador.pwfl.assistant.AgentType;
import com.valdador.pwfl.assistant.tools.Tool;
import com.valdador.pwfl.assistant.tools.ToolContext;
import com.valdador.pwfl.assistant.tools.ToolDefinition;
import com.valdador.pwfl.assistant.tools.ToolResult;
import com.valdador.pwfl.workflow.process.map.Process;
import com.valdador.pwfl.workflow.process.map.Variable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckVariablesExistByVariableNameTool implements Tool {

    private static final Logger log = LoggerFactory.getLogger(CheckVariablesExistByVariableNameTool.class);
    
    public static final ToolDefinition DEFINITION = new ToolDefinition(
        AgentType.VARIABLE,
        "check_variables_exist_by_variableName", 
        "Use this tool to search for process map variable(s).\n"
            +
        "Tool finds variables by providing a list of their names using fuzzy search.\n"
            +
        "Variables are used for storing data. Variable is a component that represents a field on a activity form in which values a specific type can be placed.\n"
            +
        "(VARIABLES DO NOT STORE ACCEPTANCE BUTTONS).\n"
            +
        "Returns the variables found by variableName in the following format: { \"variableId\": \"<id>\", \"variableName\": \"<name>\", \"variableType\": \"<type>\" }.\n"
            +
        "Variables are used for storing data on a form.\n",
        "To find variables write { \"variableNames\": [\"<name of variable 1>\", \"name of variable 2\"] }.", 
        CheckVariablesExistByVariableNameTool.class);

    /**
     * Requested names as deserialized; execute rejects null or empty before building anything.
     */
    private final List<String> variableNames;

    @JsonCreator
    public CheckVariablesExistByVariableNameTool(@JsonProperty("variableNames") List<String> variableNames) {
        this.variableNames = variableNames;
    }
    
    @Override
    public ToolResult execute(ToolContext toolContext) {
        if (this.variableNames == null || this.variableNames.isEmpty()) {
            return new ToolResult(false, "Error: Invalid payload. Expecting an object with a non-empty \"variableNames\" array of strings.");
        }

        try {
            Process process = toolContext.getProcess();
            
            // Built anew on each call from the variables present now, so variables created earlier
            // are found.
            Directory index = new ByteBuffersDirectory();
            StandardAnalyzer analyzer = new StandardAnalyzer();
            IndexWriterConfig config = new IndexWriterConfig(analyzer);
            IndexWriter writer = new IndexWriter(index, config);

            for (Variable variable : process.getVariables()) {
                addDoc(writer, variable.getId(), variable.getName());
            }
            // The writer must be closed, which commits the documents, before the reader is opened,
            // or the reader would not see them.
            writer.close(); 

            IndexReader reader = DirectoryReader.open(index);
            IndexSearcher searcher = new IndexSearcher(reader);

            List<FoundVariable> foundVariables = new ArrayList<>();
            Set<String> foundVariableIds = new HashSet<>();
            List<String> notFoundNames = new ArrayList<>();

            for (String name : this.variableNames) {
                // The name is split and lower-cased by StandardAnalyzer like the indexed names,
                // and each token is matched against the indexed tokens with at most 2 edits.
                Query query = buildNameQuery(analyzer, "variableName", name);
                
                // Ten hits are fetched but only the best-scoring one is used.
                TopDocs hits = searcher.search(query, 10);

                if (hits.scoreDocs.length > 0) {
                    Document d = searcher.storedFields().document(hits.scoreDocs[0].doc);
                    String variableId = d.get("variableId");

                    // The hit's id is resolved back to the process variable to obtain its type,
                    // which the index does not hold. If no variable has that id, the hit is
                    // dropped and the name appears in neither list.
                    Optional<Variable> variableOpt = process.getVariables().stream()
                        .filter(v -> v.getId().equals(variableId))
                        .findFirst();

                    // A second name resolving to an already reported variable adds nothing, and it
                    // is not listed as not found either.
                    if (variableOpt.isPresent() && !foundVariableIds.contains(variableId)) {
                        Variable variable = variableOpt.get();
                        foundVariables.add(new FoundVariable(variable.getId(), variable.getName(), variable.getType().name()));
                        foundVariableIds.add(variableId);
                    }
                } else {
                    notFoundNames.add(name);
                }
            }

            reader.close();
            index.close();

            String data = "";
            if (foundVariables.size() > 0) {
                String formattedFound = foundVariables.stream()
                    .map(v -> String.format("variableId: %s, variableName: '%s', variableType: %s", v.variableId(), v.variableName(), v.variableType()))
                    .reduce("", (acc, item) -> acc.isEmpty() ? item : acc + "\n" + item);
                data += "Found variables:\n" + formattedFound;
            }

            if (notFoundNames.size() > 0) {
                if (!data.isEmpty()) {
                    data += "\n";
                }
                data += "Variables not found for names: " + String.join(", ", notFoundNames) + ". Probably they doesn't exsist in the process map.";
            }
            
            // No match still counts as success; this message replaces the report assembled above.
            if (foundVariables.isEmpty()) {
                return new ToolResult(true, "No variables found for the given names: " + String.join(", ", notFoundNames) + ". Probably they doesn't exsist in the process map.");
            }
            
            return new ToolResult(true, data);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new ToolResult(false, "Error: " + e.getMessage());
        }
    }

    /**
     * Turns a free-text name into a query over one field. The name is run through the same
     * analyzer used for indexing, and each resulting token becomes a FuzzyQuery allowing up to 2
     * edits. These are combined as SHOULD clauses, so a document matching any token qualifies and
     * one matching more tokens tends to score higher. For example "Invoce Number" gives tokens
     * invoce and number, and invoce is one edit from an indexed invoice. It is package-private
     * because the activity tool calls it.
     */
    static Query buildNameQuery(StandardAnalyzer analyzer, String field, String name) throws Exception {
        BooleanQuery.Builder builder = new BooleanQuery.Builder();
        // Try-with-resources closes the stream; reset must precede incrementToken and end must
        // follow the last token, as the TokenStream contract requires.
        try (TokenStream ts = analyzer.tokenStream(field, name)) {
            CharTermAttribute termAttr = ts.addAttribute(CharTermAttribute.class);
            ts.reset();
            while (ts.incrementToken()) {
                // termAttr is a single attribute object rewritten for each token, so its text is
                // copied with toString on each pass.
                builder.add(new FuzzyQuery(new Term(field, termAttr.toString()), 2), BooleanClause.Occur.SHOULD);
            }
            ts.end();
        }
        // A name with no tokens, such as a blank string, yields a query without clauses, which
        // matches no document.
        return builder.build();
    }

    /**
     * Stored fields let a hit be read back; only variableName is searched.
     */
    private void addDoc(IndexWriter w, String variableId, String variableName) throws Exception {
        Document doc = new Document();
        doc.add(new TextField("variableId", variableId, Field.Store.YES));
        doc.add(new TextField("variableName", variableName, Field.Store.YES));
        w.addDocument(doc);
    }

    public List<String> getVariableNames() {
        return this.variableNames;
    }

    private record FoundVariable(String variableId, String variableName, String variableType) {}
}
