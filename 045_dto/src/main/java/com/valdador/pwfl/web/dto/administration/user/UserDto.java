/*
 * Carries a user's account details, with optional position and group lists. get(userId) reads a
 * short-lived in-memory cache whose loader fetches the user through the user service. from(User)
 * builds a fresh, uncached copy through the builder. The public constructors and the setters let
 * frameworks or callers fill an instance directly. Neither User-based path fills positions or
 * groups, so those stay null unless set afterwards. The cache is created during class
 * initialization by fetching the CacheFactory bean, so the Spring context must be ready before
 * UserDto is first used in any way.
 */
package com.valdador.pwfl.web.dto.administration.user;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.cache.CacheFactory;
import com.valdador.pwfl.cache.PlusWorkflowCache;
import com.valdador.pwfl.cache.SystemCacheId;
import com.valdador.pwfl.cache.config.InMemoryCacheConfig;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.web.dto.administration.GroupDto;
import com.valdador.pwfl.web.dto.administration.structure.position.PositionDto;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutionException;

import lombok.Setter;

@Setter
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

	/**
	 * Entries expire ten seconds after they are written. Calls to get with the same key inside
	 * that window are answered from the cache, and later calls reload through the user service.
	 * The key is the user name string passed to get.
	 */
	private static PlusWorkflowCache<String, UserDto> loadingCache = SpringContext.getBean(CacheFactory.class)
			.createInMemoryCache(SystemCacheId.USER_DTO_CACHE, InMemoryCacheConfig.builder()
					.expireAfterWrite(Duration.ofSeconds(10))
					.loadFunction(userId -> {
						// The cast assumes the key is the String given to get; any other key type
						// would throw ClassCastException here.
						String userName = (String) userId;
						UserService userService = ServiceFactory.getUserService();
						User user = userService.getUser(userName);
						if (user != null) {
							return new UserDto(user);
						}
						// When the service finds no user for the name, the loader builds no DTO.
						return null;
					}).build());

	/**
	 * A failed load throws IllegalStateException with its cause, so it is not taken for an unknown
	 * user.
	 */
	public static UserDto get(String userId) {
		try {
			return loadingCache.get(userId);
		} catch (ExecutionException e) {
			throw new IllegalStateException("Could not load user " + userId, e);
		}
	}

	/**
	 * Only the cache loader calls this constructor. It copies the same ten scalar fields as
	 * from(User), but through the setters, and leaves positions and groups null.
	 */
	private UserDto(User user) {
		this.setObjectId(user.getObjectId());
		this.setUserName(user.getUserName());
		this.setFirstName(user.getFirstName());
		this.setLastName(user.getLastName());
		this.setEmail(user.getEmail());
		this.setNumber(user.getNumber());
		this.setActive(user.isActive());
		this.setOnlySsoLogin(user.isOnlySsoLogin());
		this.setAnonymous(user.isAnonymous());
		this.setWaitingForPasswordAssign(user.isWaitingForPasswordAssign());
	}

	/**
	 * Builds a new, uncached DTO on every call. The user must be non-null, because its getters are
	 * called directly.
	 */
	public static UserDto from(User user) {
		return UserDto.builder().objectId(user.getObjectId()).userName(user.getUserName())
				.firstName(user.getFirstName()).lastName(user.getLastName()).email(user.getEmail())
				.number(user.getNumber()).active(user.isActive()).onlySsoLogin(user.isOnlySsoLogin())
				.anonymous(user.isAnonymous()).waitingForPasswordAssign(user.isWaitingForPasswordAssign()).build();
	}

	/**
	 * Hand-written builder with one field per UserDto field. Fields never set keep Java defaults:
	 * positions, groups, active and onlySsoLogin build as null, and anonymous and
	 * waitingForPasswordAssign build as false.
	 */
	public static class UserDtoBuilder {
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

		UserDtoBuilder() {
		}

		public UserDtoBuilder objectId(final Long objectId) {
			this.objectId = objectId;
			return this;
		}

		public UserDtoBuilder userName(final String userName) {
			this.userName = userName;
			return this;
		}

		public UserDtoBuilder firstName(final String firstName) {
			this.firstName = firstName;
			return this;
		}

		public UserDtoBuilder lastName(final String lastName) {
			this.lastName = lastName;
			return this;
		}

		public UserDtoBuilder email(final String email) {
			this.email = email;
			return this;
		}

		public UserDtoBuilder number(final String number) {
			this.number = number;
			return this;
		}

		public UserDtoBuilder active(final Boolean active) {
			this.active = active;
			return this;
		}

		public UserDtoBuilder onlySsoLogin(final Boolean onlySsoLogin) {
			this.onlySsoLogin = onlySsoLogin;
			return this;
		}

		public UserDtoBuilder positions(final List<PositionDto> positions) {
			this.positions = positions;
			return this;
		}

		public UserDtoBuilder groups(final List<GroupDto> groups) {
			this.groups = groups;
			return this;
		}

		public UserDtoBuilder anonymous(final boolean anonymous) {
			this.anonymous = anonymous;
			return this;
		}

		public UserDtoBuilder waitingForPasswordAssign(final boolean waitingForPasswordAssign) {
			this.waitingForPasswordAssign = waitingForPasswordAssign;
			return this;
		}

		/**
		 * Arguments follow the order of the twelve-argument constructor, so a new field must be
		 * added in the builder, here, the constructor and toString.
		 */
		public UserDto build() {
			return new UserDto(this.objectId, this.userName, this.firstName, this.lastName, this.email, this.number,
					this.active, this.onlySsoLogin, this.positions, this.groups, this.anonymous,
					this.waitingForPasswordAssign);
		}

		@Override
		public String toString() {
			// Lists every builder field by name in declaration order; the position and group lists
			// print through their own toString.
			return "UserDto.UserDtoBuilder(objectId=" + this.objectId + ", userName=" + this.userName
					+ ", firstName=" + this.firstName + ", lastName=" + this.lastName + ", email=" + this.email
					+ ", number=" + this.number + ", active=" + this.active + ", onlySsoLogin=" + this.onlySsoLogin
					+ ", positions=" + this.positions + ", groups=" + this.groups + ", anonymous=" + this.anonymous
					+ ", waitingForPasswordAssign=" + this.waitingForPasswordAssign + ")";
		}
	}

	public static UserDtoBuilder builder() {
		return new UserDtoBuilder();
	}

	public Long getObjectId() {
		return this.objectId;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getEmail() {
		return this.email;
	}

	public String getNumber() {
		return this.number;
	}

	/**
	 * The Boolean-typed flags use get-prefixed accessors and the primitive boolean flags use
	 * is-prefixed ones, following JavaBeans naming.
	 */
	public Boolean getActive() {
		return this.active;
	}

	public Boolean getOnlySsoLogin() {
		return this.onlySsoLogin;
	}

	public List<PositionDto> getPositions() {
		return this.positions;
	}

	public List<GroupDto> getGroups() {
		return this.groups;
	}

	public boolean isAnonymous() {
		return this.anonymous;
	}

	public boolean isWaitingForPasswordAssign() {
		return this.waitingForPasswordAssign;
	}

	/**
	 * ConstructorProperties gives the parameter names in order so that bean and JSON tools can map
	 * properties to arguments. The names must stay in step with the parameter list.
	 */
	@ConstructorProperties({ "objectId", "userName", "firstName", "lastName", "email", "number", "active",
			"onlySsoLogin", "positions", "groups", "anonymous", "waitingForPasswordAssign" })
	public UserDto(final Long objectId, final String userName, final String firstName, final String lastName,
			final String email, final String number, final Boolean active, final Boolean onlySsoLogin,
			final List<PositionDto> positions, final List<GroupDto> groups, final boolean anonymous,
			final boolean waitingForPasswordAssign) {
		this.objectId = objectId;
		this.userName = userName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.number = number;
		this.active = active;
		this.onlySsoLogin = onlySsoLogin;
		this.positions = positions;
		this.groups = groups;
		this.anonymous = anonymous;
		this.waitingForPasswordAssign = waitingForPasswordAssign;
	}

	/**
	 * No-argument form for tools that create the object first and then fill it through the
	 * class-level setters.
	 */
	public UserDto() {
	}
}
