/*
 * Adds and removes share records on a stored user dashboard. Each public method runs in its own
 * transaction, reloads the dashboard through stored, changes its share collection and then
 * flushes. The collection is changed either through the shared add helper or by clearing it. A
 * dashboard may hold several shares of the three kinds at once, and stopSharing drops them all
 * together.
 */
package com.valdador.pwfl.dashboard;

import com.valdador.plugin.dashboard.Dashboard;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.dashboard.internal.UserDashboard;
import com.valdador.pwfl.dashboard.internal.sharing.DashboardShare;
import com.valdador.pwfl.dashboard.internal.sharing.EveryoneShare;
import com.valdador.pwfl.dashboard.internal.sharing.GroupShare;
import com.valdador.pwfl.dashboard.internal.sharing.UserShare;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Shares a user's dashboard with users, groups or everyone, who then see it among theirs.
 */
@Service
public class DashboardSharingService {

    @Autowired
    private SessionFactory sessionFactory;

    @Transactional
    public void stopSharing(Dashboard dashboard) {
        UserDashboard userDashboard = stored(dashboard);
        userDashboard.getDashboardShares().clear();
        // Flushing sends the change to the database before the method returns, so a failing write
        // shows up here rather than at commit.
        sessionFactory.getCurrentSession().flush();
    }

    @Transactional
    public void shareToUser(User user, Dashboard dashboard) {
        UserShare share = new UserShare();
        share.setUser(user);
        add(dashboard, share);
    }

    @Transactional
    public void shareToGroup(UserGroup group, Dashboard dashboard) {
        GroupShare share = new GroupShare();
        share.setGroup(group);
        add(dashboard, share);
    }

    @Transactional
    public void shareToEveryone(Dashboard dashboard) {
        add(dashboard, new EveryoneShare());
    }

    private void add(Dashboard dashboard, DashboardShare share) {
        UserDashboard userDashboard = stored(dashboard);
        // Both sides of the link are set, so the new share points at the same managed dashboard
        // whose collection holds it.
        share.setDashboard(userDashboard);
        userDashboard.getDashboardShares().add(share);
        sessionFactory.getCurrentSession().flush();
    }

    private UserDashboard stored(Dashboard dashboard) {
        // Any other Dashboard, such as a SystemDashboard, is refused before the session is used.
        if (!(dashboard instanceof UserDashboard userDashboard)) {
            throw new IllegalArgumentException("Only a user's dashboard is shared");
        }
        return sessionFactory.getCurrentSession().get(UserDashboard.class, userDashboard.getId());
    }
}
