/*
 * Groups the components used as index items with the set of links between indexes and variables
 * for a document class.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.component.Component;

import java.util.List;
import java.util.Set;

public class DocumentClassIndexesInfo {
    
    private List<Component> indexesItems;
    
    /**
     * A Set of IndexSync, so entries count as duplicates when their index ids match, whatever
     * their variable ids, because of IndexSync.equals.
     */
    private Set<IndexSync> indexesSync;

    public List<Component> getIndexesItems() {
        return indexesItems;
    }

    public void setIndexesItems(List<Component> indexesItems) {
        this.indexesItems = indexesItems;
    }

    public Set<IndexSync> getIndexesSync() {
        return indexesSync;
    }

    public void setIndexesSync(Set<IndexSync> indexesSync) {
        this.indexesSync = indexesSync;
    }

}
