package com.valdador.pwfl.archive;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

/**
 * Clasa odpowiedzialna za mapowanie tabeli <code>pm_docclassprotection</code>.
 * <p>
 * Tabela przechowuje listę uprawnień do danej klasy dokumentu wyrażonych jako
 * zasoby oraz logiczne spójnie pomiędzy poszczególnymi zasobami. Zasób
 * może być właściwy dla grupy użytkownika lub pojedynczego użytkownika co jest
 * określone atrybutem <code>isGroup</code>.
 *</p>
 * @see DocumentClass
 */
@Entity
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Table(name="pm_docclassprotection")
public class DocumentClassProtection {

    /**
     * Domyślna wartość pola <code>logicalConnection</code>.
     *
     **/
    public static String DEFAULT_LOGICAL_CONNECTION = "OR";

    private DocumentClassProtectionPk pk;

    /**
     * Spójnik logiczny OR/AND, pomiędzy poszczególnymi zasobami z listy.
     */
    @Builder.Default
    private String logicalConnection = DEFAULT_LOGICAL_CONNECTION;

    @EmbeddedId
    public DocumentClassProtectionPk getPk() {
        return pk;
    }

    public void setPk(DocumentClassProtectionPk pk) {
        this.pk = pk;
    }

    public String getLogicalConnection() {
        return logicalConnection;
    }

    /**
     * Accepts any string. The field comment names only OR and AND as meaningful values.
     */
    public void setLogicalConnection(String logicalConnection) {
        this.logicalConnection = logicalConnection;
    }

}
