/*
 * Reads, creates, updates and deletes favourites sets through the Hibernate session bound to the
 * current transaction, so session() must be called inside one of these transactional methods. An
 * update loads the stored set, checks that its owner matches the given set's owner, and rewrites
 * its fields. It then rebuilds the element list, reusing stored elements by id, flushes, and
 * copies the managed elements back into the caller's set.
 */
package com.valdador.pwfl.favourites;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.favourites.exception.FavouritesUnauthorizedException;
import com.valdador.pwfl.favourites.support.UserHelper;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the users' favourites sets. An update replaces the stored set's name, description and
 * elements with those given: elements missing from it are removed, new ones added.
 */
@Service
public class FavouritesService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private UserHelper userHelper;

    @Transactional(readOnly = true)
    public Collection<FavouritesSet> getUserFavourites(User user) {
        // Matches on the user's objectId and returns the sets ordered by id.
        return session().createQuery("select distinct s from FavouritesSet s where s.user.objectId = :user order by s.id",
                FavouritesSet.class).setParameter("user", user.getObjectId()).list();
    }

    @Transactional
    public FavouritesSet createFavouritesSet(String name, String description) {
        // The owner is always the request's logged-in user, never a parameter.
        FavouritesSet set = new FavouritesSet(name, description, userHelper.getUser());
        session().save(set);
        return set;
    }

    @Transactional(readOnly = true)
    public FavouritesSet getFavourites(Long id) {
        FavouritesSet set = session().get(FavouritesSet.class, id);
        if (set == null) {
            throw new ServiceException("Could not find favourites set with id [" + id + "]");
        }
        return set;
    }

    @Transactional
    public void updateFavourites(FavouritesSet set) {
        FavouritesSet stored = session().get(FavouritesSet.class, set.getId());
        if (stored == null) {
            throw new ServiceException("Could not find favourites set with id [" + set.getId() + "]");
        }
        // The given set's user must be non-null; the owners are compared by objectId, and a
        // mismatch stops the update before anything changes.
        if (!stored.getUser().getObjectId().equals(set.getUser().getObjectId())) {
            throw new FavouritesUnauthorizedException();
        }
        stored.setName(set.getName());
        stored.setDescription(set.getDescription());
        List<FavouriteElement> elements = new ArrayList<>();
        for (FavouriteElement element : set.getElements()) {
            // Only an element of this stored set with the same id is reused; a null or unknown id
            // yields a new element. For example, stored ids 1, 2, 3 and given ids 3 and null leave
            // 3 updated, one new element, and 1 and 2 dropped.
            FavouriteElement kept = element.getId() == null ? null : stored.getElements().stream()
                    .filter(e -> element.getId().equals(e.getId())).findFirst().orElse(null);
            if (kept == null) {
                kept = new FavouriteElement();
            }
            copy(element, kept);
            kept.setSet(stored);
            elements.add(kept);
        }
        // The mapped collection instance is kept, so with orphanRemoval the elements left out are
        // deleted, and the cascade saves the new ones.
        stored.getElements().clear();
        stored.getElements().addAll(elements);
        // The flush writes the inserts now, so new elements have their generated ids before they
        // are copied back to the caller.
        session().flush();
        set.getElements().clear();
        set.getElements().addAll(stored.getElements());
    }

    @Transactional
    public void deleteFavourites(Long id) {
        FavouritesSet set = session().get(FavouritesSet.class, id);
        // An unknown id is ignored without error; the cascade deletes the set's elements.
        if (set != null) {
            session().delete(set);
        }
    }

    /**
     * Copies every field except id and set, which updateFavourites handles itself.
     */
    private static void copy(FavouriteElement from, FavouriteElement to) {
        to.setName(from.getName());
        to.setType(from.getType());
        to.setParameter(from.getParameter());
        to.setCounted(from.isCounted());
        to.setDisplayNameMode(from.getDisplayNameMode());
        to.setPosition(from.getPosition());
        to.setNewWindow(from.isNewWindow());
        to.setHasInputVariables(from.isHasInputVariables());
        to.setInputVariables(from.getInputVariables());
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }
}
