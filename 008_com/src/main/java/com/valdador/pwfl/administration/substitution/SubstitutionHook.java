package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;

/**
 * <p>Interfejs publicznych wywołań rozszerzenia substytucji.</p>
 */
public interface SubstitutionHook {

    /**
     * Zwraca {@code true}, jeżeli nastąpi dodanie substytutu.
     *
     * @param substitutedUser zastępowany
     * @param substitution    zastępstwo
     * @return {@code true}, jeżeli zastępstwo może zostać utworzone
     */
    boolean confirmCreateSubstitution(String substitutedUser, Substitution substitution);

    /**
     * Wywoływane po dodaniu zastępstwa
     *
     * @param substitutedUser zastępowany
     * @param substitution    zastępstwo
     */
    void substitutionAdded(String substitutedUser, Substitution substitution);

    /**
     * Filtruje typy procesów dostępne dla zalogowanego użytkownika.
     *
     * @param currentUser     zalogowany użytkownik
     * @param availableTypes  typy procesów dostępne dla zalogowanego użytkownika
     * @return lista typów procesów do wyrenderowania dla zalogowanego użytkownika
     */
    List<ProcessType> filterProcesses(String currentUser, List<ProcessType> availableTypes);

    /**
     * Wywoływane przed przypisaniem zasobu procesu do substytutu.
     *
     * @param substituteName     substytut
     * @param processAssignmentId bazowy identyfikator używany do przypisania
     * @return {@code true}, jeżeli przypisanie ma nastąpić
     */
    boolean shouldAssign(String substituteName, String processAssignmentId);
    
    /** 
     * Zwraca listę substytutów, którzy mogą zastępować zalogowanego użytkownika.
     * @param currentUser zalogowany użytkownik
     * @param processDefId identyfikator procesu
     * @return lista substytutów
     */
    List<User> getSubstitutes(String currentUser, String processDefId);
}
