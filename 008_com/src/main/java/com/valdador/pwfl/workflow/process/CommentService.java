package com.valdador.pwfl.workflow.process;

import com.valdador.pwfl.support.BaseFinder;

import java.util.List;

/**
 * Serwis udostępniający akcje operujące na komentarzach w procesie.
 */
public interface CommentService extends BaseFinder<Comment, Long> {

    /**
     * Pobiera komentarze dla procesu.
     *
     * @param processId
     *            id procesu
     * @return lista komentarzy przypisanych do procesu
     */
    List<Comment> getCommentsForProcess(String processId);

    /**
     * Usuwa komentarz o podanym id.
     *
     * @param id
     *            id komentarza w bazie
     */
    void deleteById(Long id);

    /**
     * Pobiera komentarze dla zadania o podanym id
     *
     * @param activityId
     *            id zadania
     * @return lista komentarzy
     */
    List<Comment> getCommentsForActivity(String activityId);

    /**
     * Dodaje komentarz do bazy danych
     *
     * @param comment
     *            Obiekt komentarza będący opakowaniem komentarza z bazy danych
     */
    Long createComment(Comment comment);

    /**
     *
     * Dodaje komentarz do bazy danych, umożliwia ograniczenie widoczności komentarza.
     *
     * @param comment
     *            Obiekt komentarza będący opakowaniem komentarza z bazy danych
     * @param publicComment
     *            Flaga oznaczająca czy komentarz jest publiczny czy tylko dostępny dla autora
     */
    Long createComment(Comment comment, boolean publicComment);
    /**
     * Metoda sprawdza czy komentarz może zostać dodany do procesu.
     *
     * @param user ID użytkownika.
     * @param processId ID procesu.
     * @param activityId ID aktywności.
     * @return <code>true</code> jeżeli użytkownik może dodać komentarz, w przeciwnym wypadku <code>false</code>
     */
    boolean canUserAddComment(String user, String processId, String activityId);
}
