/*
 * Links an index id to a variable id; equality and hashing use only the index id.
 */
package com.valdador.pwfl.form.util.object;

public class IndexSync {
    
    private Long indexId;
    
    private String variableId;

    public Long getIndexId() {
        return indexId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    public String getVariableId() {
        return variableId;
    }

    public void setVariableId(String variableId) {
        this.variableId = variableId;
    }
    
    /**
     * Two objects whose ids are both null are equal, and otherwise the ids are compared by long
     * value, so variableId is ignored: (5, "a") equals (5, "b"), while a null argument is never
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IndexSync)) {
            return false;
        }
        
        IndexSync indexSyncObj = (IndexSync) obj;
        
        if (this.getIndexId() == null && indexSyncObj.getIndexId() == null) {
            return true;
        }
        
        if (this.getIndexId() == null && indexSyncObj.getIndexId() != null) {
            return false;
        }
        
        if (this.getIndexId() != null && indexSyncObj.getIndexId() == null) {
            return false;
        }
        
        return (this.getIndexId().longValue() == indexSyncObj.getIndexId().longValue());
    }
    
    /**
     * Matches equals: 0 when the index id is null, else the Long hash, so equal objects always
     * share a hash code.
     */
    @Override
    public int hashCode() {
        return (this.getIndexId() == null ? 0 : this.getIndexId().hashCode());
    }

}
