/*
 * Binds a UserInfo to the current execution through a named ContextHolder, so code can reach the
 * active user through static methods instead of passing it along. activate creates a context and
 * registers it, current reads it back, and deactivate removes it. The three-argument activate
 * hands the new context to an action. getUserJson serialises the bound user with null fields left
 * out.
 */
package com.valdador.pwfl.administration.user;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.core.context.Context;
import com.valdador.pwfl.core.context.ContextHolder;
import com.valdador.pwfl.core.context.ContextNotActiveException;
import com.valdador.pwfl.core.context.InContext;
import com.valdador.pwfl.util.SpringContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class UserContext implements Context {

    private static final Logger logger = LoggerFactory.getLogger(UserContext.class);

    private static final String NAME = "usercontext";
    /**
     * One holder shared by every UserContext, registered under the usercontext name.
     */
    private static final ContextHolder<UserContext> holder = new ContextHolder<>(NAME);

    private static final ObjectMapper mapper = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final UserInfo user;

    private UserContext(UserInfo user) {
        // Every context carries a user; activating with null fails here, before the holder is
        // touched.
        Assert.notNull(user, "[Assertion failed] - this argument is required; it must not be null");
        this.user = user;
    }

    @Override
    public String name() {
        return NAME;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getUserJson() {
        try {
            return mapper.writeValueAsString(user);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Unexprected error during json serialization", e);
        }
    }

    public static boolean isActive() {
        return holder.isActive();
    }

    public static UserContext current() throws ContextNotActiveException {
        UserContext context = holder.current();
        logger.debug("Returns current usercontext for user: " + context.getUser().getUserName());
        return context;
    }

    public static UserContext activate(String userName) {
        // Resolves the name through the UserInfoCache bean taken from the Spring context; a null
        // result fails the constructor's assertion.
        return activate(SpringContext.getBean(UserInfoCache.class).get().get(userName));
    }

    public static UserContext activate(UserInfo user) {
        UserContext context = new UserContext(user);
        holder.activate(context);
        logger.debug("Activated usercontext for user: " + context.getUser().getUserName());
        return context;
    }

    public static void activate(UserInfo user, InContext<UserContext> action) {
        holder.activate(new UserContext(user), action);
        logger.debug("Activated usercontext for user: " + user.getUserName());
    }

    public static UserContext deactivate() {
        // Returns the removed context so the caller can see whose context ended.
        UserContext context = holder.remove();
        logger.debug("Deactivated usercontext for user: " + context.getUser().getUserName());
        return context;

    }

}
