package com.valdador.pwfl.view.service.viewProtection;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.view.exception.SearchProtectionViewDoesNotExist;
import com.valdador.pwfl.view.exception.UserSearchViewTableProtectionAlreadyExistsException;

import java.util.List;
import java.util.Optional;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The shares of the users' search views with users and groups.
 */
@Service
public class ViewProtectionService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private MessageHelperBean messageHelper;

    /** Takes every view's share with this user or group away. */
    public void deleteViewProtectionsForResource(String resourceId, boolean isGroup) {
        new DBManagement().deleteUserSearchViewProtectionByShareUserId(resourceId, isGroup);
    }

    /** The shares of the view. */
    public List<UserSearchViewProtectionTable> getViewProtections(Long viewId) {
        return new DBManagement().getUserSearchViewProtection(String.valueOf(viewId));
    }

    /** The share of the id; SearchProtectionViewDoesNotExist when none is stored. */
    @Transactional(readOnly = true)
    public UserSearchViewProtectionTable getViewProtection(Long protectionId) {
        return Optional.ofNullable(sessionFactory.getCurrentSession().get(UserSearchViewProtectionTable.class, protectionId))
                .orElseThrow(() -> new SearchProtectionViewDoesNotExist(messageHelper.getMessage("Udostepnienie_widoku_o_podanym_id_nie_istnieje")));
    }

    /** Shares the view with the user or group; its id. A view shared with them already is refused. */
    @Transactional
    public Long addViewProtection(UserSearchViewProtectionTable protection) {
        if (new DBManagement().isSearchViewShareExists(String.valueOf(protection.getViewId()), protection.getShareUserId(), protection.getIsGroup())) {
            throw new UserSearchViewTableProtectionAlreadyExistsException(messageHelper.getMessage("Udostepnienie_widoku_juz_istnieje"));
        }
        protection.setId(null);
        return (Long) sessionFactory.getCurrentSession().save(protection);
    }

    /** Writes the share over the stored one of its id. */
    @Transactional
    public void editSearchViewProtection(UserSearchViewProtectionTable protection) {
        getViewProtection(protection.getId());
        sessionFactory.getCurrentSession().merge(protection);
    }

    @Transactional
    public void deleteSearchViewProtection(Long protectionId) {
        sessionFactory.getCurrentSession().delete(getViewProtection(protectionId));
    }
}
