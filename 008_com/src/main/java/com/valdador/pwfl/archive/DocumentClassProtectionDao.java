package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.EditableDao;

import java.util.List;

/**
 * The key is the composite DocumentClassProtectionPk of class id, group flag and resource id. The
 * same resource can appear once as a group and once as a user.
 */
public interface DocumentClassProtectionDao extends EditableDao<DocumentClassProtection, DocumentClassProtectionPk> {

    /**
     * Zwraca listę ograniczeń klas dokumentów zdefiniowanych dla wskazanego zasobu.
     * @param resource resource identification.
     * @param isGroup <code>true</code> jeśli zasób oznacza grupę;
     *                <code>false</code> jeśli zasób oznacza konkretnego użytkownika.
     * @return a <code>List</code> containing <code>DocumentClassProtection</code>.
     */
    List<DocumentClassProtection> getByResource(String resource, boolean isGroup);
}
