/*
 * Carries user data to the web layer and keeps a short-lived cache of these objects keyed by user
 * name. get reads from the cache, and a cache miss loads the user through the user service. from
 * builds a new object from a User without using the cache. Both paths copy the same basic fields
 * and leave positions, groups and mfaMethod unset.
 */
package com.valdador.pwfl.web.dto.administration.user;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.authorization.mfa.MFAMethod;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.DefaultCacheConfig;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserDto {

    private Long objectId;
    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private String number;
    private Boolean active;
    private Boolean onlySsoLogin;
    private List<PositionDto> positions;
    private List<GroupDto> groups;
    private boolean anonymous;
    private boolean waitingForPasswordAssign;
    private MFAMethod mfaMethod;

    /**
     * The cache is built in the static initializer from a Spring bean, so the Spring context must
     * already be available when this class is first loaded. Each entry expires 10 seconds after it
     * is written, so changes to a user show up within that time.
     */
    private static PlusWorkflowCache<String, UserDto> loadingCache = SpringContext.getBean(CacheFactory.class)
            .createCache(SystemCacheId.USER_DTO_CACHE, DefaultCacheConfig.<String, UserDto>builder()
                    .expireAfterWrite(Duration.ofSeconds(10))
                    .loadFunction(userName -> {
                        UserService userService = ServiceFactory.getUserService();
                        User user = userService.getUser(userName);
                        if (user != null) {
                            return new UserDto(user);
                        } else {
                            // An unknown user name makes the loader return null rather than throw.
                            return null;
                        }
                    })
                    .build());

    /**
     * The argument is used as the cache key, and the loader passes it to getUser as a user name. A
     * load that fails with ExecutionException is rethrown unchecked, with the key in the message.
     */
    public static UserDto get(String userId) {
        try {
            return loadingCache.get(userId);
        } catch (ExecutionException e) {
            throw new IllegalStateException("Could not load user " + userId, e);
        }
    }

    /**
     * Used only by the cache loader; positions, groups and mfaMethod stay null.
     */
    private UserDto(User user) {
        setObjectId(user.getObjectId());
        setUserName(user.getUserName());
        setFirstName(user.getFirstName());
        setLastName(user.getLastName());
        setEmail(user.getEmail());
        setNumber(user.getNumber());
        setActive(user.isActive());
        setOnlySsoLogin(user.isOnlySsoLogin());
        setAnonymous(user.isAnonymous());
        setWaitingForPasswordAssign(user.isWaitingForPasswordAssign());
    }

    /**
     * Gives the same fields as the private constructor, but through the builder, so positions,
     * groups and mfaMethod are also null here.
     */
    public static UserDto from(final User user) {
        return UserDto.builder()
                .objectId(user.getObjectId())
                .userName(user.getUserName())
                .firstName(user.getFirstName())
                .lastName(user.getLastName())
                .email(user.getEmail())
                .number(user.getNumber())
                .active(user.isActive())
                .onlySsoLogin(user.isOnlySsoLogin())
                .anonymous(user.isAnonymous())
                .waitingForPasswordAssign(user.isWaitingForPasswordAssign()).build();
    }
}
