/*
 * REST endpoints under "users" for blocking accounts: a token-based self-unblock, a status check,
 * and admin block and unblock actions. The admin endpoints load the user with the "groups"
 * argument and throw ServiceException for an unknown id. They also require full administration
 * rights; the block and unblock actions first build an audit entry so that a denied check, a
 * precondition failure or a service error is recorded as a failure. NotFullRightsException thrown
 * from these handlers is turned into a 403 RestResult by the handler at the end. Because
 * ServiceException is thrown from orElseThrow without a throws clause, it is unchecked, so with
 * @Transactional it rolls back by default.
 */
package com.valdador.pwfl.web.controller.api.administration.user.security;

import static java.util.Optional.ofNullable;

import com.google.common.collect.ImmutableMap;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.security.service.BlockedUserService;
import com.valdador.pwfl.administration.user.security.service.SelfUnblockUserService;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("users")
@Slf4j
@Api(value = "User Blocking Administration", tags = "users")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class BlockUserController {

  private final SelfUnblockUserService selfUnblockUserService;
  private final BlockedUserService blockedUserService;
  private final UserService userService;
  private final AuthorizationHelper authorizationHelper;
  private final MessageHelperBean messageHelper;


  /**
   * Never returns an error to the client. Success or failure is reported through the session
   * attributes "message" and "messageSuccess", and the browser is always redirected to the
   * application's context root.
   */
  @ApiOperation(value = "", hidden = true)
  @GetMapping(value = "unblock/{token}")
  public void selfUnblock(@PathVariable("token") String token, HttpServletRequest request,
      HttpServletResponse response) throws IOException {
    // getSession() creates a session if none exists, so the attributes survive the redirect and
    // can be shown on the next page.
    HttpSession session = request.getSession();
    try {
      selfUnblockUserService.unblock(token);
      session.setAttribute("message", messageHelper.getMessage("Konto_zostalo_odblokowane"));
      session.setAttribute("messageSuccess", true);
    } catch (Exception ex) {
      log.info(ex.getMessage());
      session.setAttribute("message", messageHelper.getMessage("Konto_nie_zostalo_odblokowane"));
      session.setAttribute("messageSuccess", false);
    }
    response.sendRedirect(request.getContextPath());
  }

  @ApiOperation(value = "", hidden = true)
  @Transactional
  @ResponseBody
  @GetMapping("blocked/{userId}")
  public Map<String, Boolean> isBlocked(@PathVariable Long userId) {
    // The rights check runs before the user lookup and passes a no-op callback, unlike block and
    // unblock, whose callbacks record a failed audit.
    authorizationHelper.assertFullAdministrationRights(() -> {
    });
    User user = ofNullable(userService.getUser(userId, "groups")).orElseThrow(() -> new ServiceException(
        messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje",userId)));
    boolean isBlocked = blockedUserService.isUserBlocked(user);
    // Serialized as a one-entry JSON object, for example {"isBlocked": true}.
    return ImmutableMap.of("isBlocked", isBlocked);
  }

  @ApiOperation(value = "(Admin) Unblocking user", notes = "Unblocks user with given id")
  @ApiResponses({@ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden")})
  @Transactional
  @ResponseStatus(HttpStatus.OK)
  @PostMapping("unblock/{userId}")
  public void unblockUser(HttpServletRequest request, @ApiParam(value = "Id of the user to unblock", required = true) @PathVariable Long userId) {
    // The user is loaded before the rights check because the audit parameters need the user name.
    // An unknown id therefore fails with ServiceException before rights are checked or any audit
    // entry is built.
    User user = ofNullable(userService.getUser(userId, "groups")).orElseThrow(() -> new ServiceException(
            messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje",userId)));
    AuditBuilder builder = AuditBuilder.getInstance()
            .type(AuditTypes.AUDIT_UNLOCK_USER_BY_ADMIN)
            .params(ImmutableMap.of("userId", user.getUserName()));
    // The callback writes the failure audit entry for a caller without full administration rights.
    authorizationHelper.assertFullAdministrationRights(() -> {
      builder.buildFailure(request);
    });

    try {
      boolean isBlocked = blockedUserService.isUserBlocked(user);
      // Unblocking an account that is not blocked is rejected. The RuntimeException is caught
      // below, audited as a failure and rethrown.
      if (!isBlocked)
        throw new RuntimeException("User " + user.getUserName() + " is not blocked");
      blockedUserService.unblockUser(user);
      builder.buildSuccess(request);
    } catch (Exception ex) {
      builder.buildFailure(request);
      // Only unchecked exceptions can come out of the try block, so rethrowing the caught
      // Exception compiles without a throws clause. Being a RuntimeException, it also makes the
      // transaction roll back.
      throw ex;
    }
  }

  @ApiOperation(value = "(Admin) Blocking user", notes = "Blocks user with given id")
  @ApiResponses({@ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 403, message = "Forbidden")})
  @Transactional
  @ResponseStatus(HttpStatus.OK)
  @PostMapping("block/{userId}")
  public void blockUser(HttpServletRequest request, @ApiParam(value = "Id of the user to block", required = true) @PathVariable Long userId) {
    User user = ofNullable(userService.getUser(userId, "groups")).orElseThrow(() -> new ServiceException(
            messageHelper.getMessage("Uzytkownik_o_podanym_id_nie_istnieje",userId)));
    AuditBuilder builder = AuditBuilder.getInstance()
            .type(AuditTypes.AUDIT_BLOCK_USER_BY_ADMIN)
            .params(ImmutableMap.of("userId", user.getUserName()));
    authorizationHelper.assertFullAdministrationRights(() -> {
      builder.buildFailure(request);
    });

    try {
      boolean isBlocked = blockedUserService.isUserBlocked(user);
      // Mirror of unblockUser: blocking an account that is already blocked fails, is audited as a
      // failure and is rethrown.
      if (isBlocked)
        throw new RuntimeException("User " + user.getUserName() + " is already blocked");
      // The success audit is written only after blockUserByAdmin returns; an exception from it
      // goes to the failure branch instead.
      blockedUserService.blockUserByAdmin(user);
      builder.buildSuccess(request);
    } catch (Exception ex) {
      builder.buildFailure(request);
      throw ex;
    }
  }

  /**
   * Applies to exceptions thrown from this controller's handler methods. It logs the localized
   * message and returns it with a false flag and HTTP 403.
   */
  @ExceptionHandler(NotFullRightsException.class)
  @ResponseStatus(HttpStatus.FORBIDDEN)
  @ResponseBody
  public RestResult handleNotFullRightsException(NotFullRightsException e) {
    log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
  }
}
