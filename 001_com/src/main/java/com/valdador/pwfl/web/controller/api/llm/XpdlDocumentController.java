/*
 * Exposes REST endpoints under /xpdl/document for saving process maps as JSON, sharing them with a
 * comment, accepting or rejecting them, and listing or reading them back. The signed-in user's
 * name from UserContext is used as the owner or acting user wherever a user id is needed. Accept
 * and reject also notify the map's owner through NotificationManager. The same ObjectMapper writes
 * a ProcessDto on save or update and reads it back on the content endpoint. The exception handlers
 * at the end turn the service and JSON exceptions thrown by these endpoints into RestResult bodies
 * with an HTTP status.
 */
package com.valdador.pwfl.web.controller.api.llm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.database.notifications.Notification;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.api.workflow.process.dto.map.ProcessDto;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.DtoComparator;
import com.valdador.pwfl.util.Paginator;
import com.valdador.pwfl.web.support.ajax.ResponseMessageLevel;
import com.valdador.pwfl.web.support.ajax.RestResponse;
import com.valdador.pwfl.web.support.ajax.RestResult;
import com.valdador.pwfl.xpdl.share.dao.lite.XpdlDocumentLiteView;
import com.valdador.pwfl.xpdl.share.dto.lite.XpdlDocumentLiteCreateDto;
import com.valdador.pwfl.xpdl.share.dto.lite.XpdlDocumentLiteDto;
import com.valdador.pwfl.xpdl.share.dto.lite.XpdlDocumentLiteUpdateDto;
import com.valdador.pwfl.xpdl.share.dto.share.XpdlDocumentShareCreateDto;
import com.valdador.pwfl.xpdl.share.entity.lite.XpdlDocumentLite;
import com.valdador.pwfl.xpdl.share.exception.lite.XpdlDocumentLiteException;
import com.valdador.pwfl.xpdl.share.exception.lite.XpdlDocumentLiteNotFoundException;
import com.valdador.pwfl.xpdl.share.exception.share.XpdlDocumentShareException;
import com.valdador.pwfl.xpdl.share.service.lite.XpdlDocumentLiteService;
import com.valdador.pwfl.xpdl.share.service.share.XpdlDocumentShareService;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/xpdl/document")
@AllArgsConstructor(onConstructor_ = {@Autowired})
@Slf4j
public class XpdlDocumentController {

    private final XpdlDocumentShareService xpdlDocumentShareService;
    private final XpdlDocumentLiteService xpdlDocumentLiteService;
    // Built here with default settings rather than injected, so Lombok's constructor leaves it
    // out. Because saving and reading use this one instance, the stored JSON is written and parsed
    // with the same configuration.
    private final ObjectMapper objectMapper = new ObjectMapper();

    private final MessageHelperBean messageHelperBean;

    @PostMapping("share")
    public RestResult shareXpdlDocument(@RequestBody XpdlDocumentShareCreateRequest request) {
        // The user name serves as the user id recorded on the share.
        String userId = UserContext.current().getUser().getUserName();

        XpdlDocumentShareCreateDto createDto = new XpdlDocumentShareCreateDto(request.mapId(), userId, request.comment());
        xpdlDocumentShareService.createXpdlDocumentShare(createDto);
        return new RestResult(true, messageHelperBean.getMessage("Mapa_procesu_zostala_udostepniona"));
    }

    @PostMapping("share/all/{id}")
    public List<XpdlDocumentShareMessageDto> getSharesForXpdlDocument(@PathVariable Long id) {
        // Converts each share into a flat message record, turning the comment date into text with
        // toString so the client receives a plain string.
        return xpdlDocumentShareService.getAllDocumentSharesForXpdlDocument(id).stream()
                .map(xpdlDocumentShareDto -> new XpdlDocumentShareMessageDto(xpdlDocumentShareDto.getId(),
                        xpdlDocumentShareDto.getUserId(), xpdlDocumentShareDto.getCommentDateUTc().toString(),
                        xpdlDocumentShareDto.getComment(), xpdlDocumentShareDto.getState()))
                .toList();
    }

    @PostMapping("accept")
    public RestResult acceptXpdlDocument(@RequestBody XpdlDocumentShareCreateRequest request) {
        String userId = UserContext.current().getUser().getUserName();

        XpdlDocumentShareCreateDto acceptDto = new XpdlDocumentShareCreateDto(request.mapId(), userId, request.comment());
        // The map is loaded before the accept runs, so an unknown map id fails here and reaches
        // the not-found handler before any share state changes. The loaded entity also supplies
        // the owner and process name for the notification.
        XpdlDocumentLite xpdlDocumentLite = xpdlDocumentLiteService.get(request.mapId());
        xpdlDocumentShareService.acceptXpdlDocument(acceptDto);

        // The notification goes to the map's owner, not to the accepting user, and the process
        // name is filled into the localized message.
        sendNotificationToUser(xpdlDocumentLite.getUserId(), messageHelperBean.getMessage("Mapa_dla_proces_zostala_zaakceptowana", xpdlDocumentLite.getProcessName()));
        return new RestResult(true, messageHelperBean.getMessage("Mapa_procesu_zostala_zaakceptowana"));
    }

    @PostMapping("reject")
    public RestResult rejectXpdlDocument(@RequestBody XpdlDocumentShareCreateRequest request) {
        String userId = UserContext.current().getUser().getUserName();

        XpdlDocumentShareCreateDto rejectDto = new XpdlDocumentShareCreateDto(request.mapId(), userId, request.comment());
        // Here the reject runs before the map is loaded. If that later lookup throws, the
        // rejection has already been made but no notification is sent and the error handler's
        // response is returned.
        xpdlDocumentShareService.rejectXpdlDocument(rejectDto);

        XpdlDocumentLite xpdlDocumentLite = xpdlDocumentLiteService.get(request.mapId());
        sendNotificationToUser(xpdlDocumentLite.getUserId(), messageHelperBean.getMessage("Mapa_dla_proces_zostala_odrzucona", xpdlDocumentLite.getProcessName()));
        return new RestResult(true, messageHelperBean.getMessage("Mapa_procesu_zostala_odrzucona"));
    }

    // Builds a non-failure notification with "System" as sender and addresses it to a single user
    // through a USER receiver.
    private void sendNotificationToUser(String userId, String message) {
        Notification notification = new Notification();
        notification.setFailure(false);
        notification.setMessage(message);
        notification.setSender("System");
        NotificationReceiver receiver = new NotificationReceiver(NotificationReceiverType.USER, userId);
        NotificationManager.add(notification, receiver);
    }

    @PutMapping("xpdl")
    public RestResponse<Long> saveXpdlDocument(@RequestBody ProcessDto processDto) throws JsonProcessingException {
        String userId = UserContext.current().getUser().getUserName();

        // The whole ProcessDto is stored as a JSON string, and its name is passed separately as
        // the process name. A serialization error is answered by the JsonProcessingException
        // handler below.
        XpdlDocumentLiteCreateDto createDto = new XpdlDocumentLiteCreateDto(userId, objectMapper.writeValueAsString(processDto), processDto.getName());
        // The new document's id is returned in the response, so the client can use it for later
        // update, delete or content calls.
        Long xpdlDocumentLiteId = xpdlDocumentLiteService.createXpdlDocumentLite(createDto);
        return new RestResponse<>(messageHelperBean.getMessage("Mapa_procesu_zostala_zapisana"), ResponseMessageLevel.SUCCESS, xpdlDocumentLiteId);
    }

    @PatchMapping("xpdl/{id}")
    public RestResult updateXpdlDocument(@PathVariable Long id, @RequestBody ProcessDto processDto) throws JsonProcessingException {
        // Unlike save, update takes no user from the context; only the JSON and the name are
        // replaced for the given id.
        XpdlDocumentLiteUpdateDto updateDto = new XpdlDocumentLiteUpdateDto(objectMapper.writeValueAsString(processDto), processDto.getName());
        xpdlDocumentLiteService.updateXpdlDocumentLite(id, updateDto);
        return new RestResult(true, messageHelperBean.getMessage("Mapa_procesu_zostala_zapisana"));
    }

    @DeleteMapping("xpdl/{id}")
    public RestResult deleteXpdlDocument(@PathVariable Long id) {
        xpdlDocumentLiteService.deleteXpdlDocumentLite(id);
        return new RestResult(true, messageHelperBean.getMessage("Mapa_procesu_zostala_usunieta"));
    }

    @GetMapping("all/forUser")
    public CountedResult<XpdlDocumentLiteForUser> getXpdlDocumentsForUser(@RequestParam(required = false) Integer start,
                                                                    @RequestParam(required = false) Integer limit,
                                                                    @RequestParam(required = false, defaultValue = "modifiedDate") String orderBy,
                                                                    @RequestParam(required = false, defaultValue = "DESC") SortDirection orderDirection) {
        String userId = UserContext.current().getUser().getUserName();

        CountedResult<XpdlDocumentLiteDto> xpdlDocumentsLiteForUser;
        // Any sort key other than "state" is passed straight to the service, which sorts and pages
        // the data itself.
        if (!orderBy.equals("state")) {
            xpdlDocumentsLiteForUser = xpdlDocumentLiteService.getXpdlDocumentsLiteForUser(start, limit, orderBy, orderDirection, userId);
        } else {
            // "state" is sorted and paged in memory over all of the user's documents
            List<XpdlDocumentLiteDto> allXpdlDocuments = xpdlDocumentLiteService.getXpdlDocumentsLiteForUser(0, null, "modifiedDate", orderDirection, userId)
                    .getData().stream().sorted(DtoComparator.of(XpdlDocumentLiteDto.class, orderBy, orderDirection))
                    .toList();
            // With start 20 and limit 10, every document has already been sorted by state at this
            // point, and the paginator cuts its window at offset 20. Its total is the count of the
            // whole sorted list.
            xpdlDocumentsLiteForUser = Paginator.forAll(allXpdlDocuments).viewPageByOffset(start, limit);
        }
        // Both branches feed the same mapping, which keeps the total and turns each DTO into the
        // lighter record with created and modified dates as strings.
        return new CountedResult<>(xpdlDocumentsLiteForUser.getTotal(), xpdlDocumentsLiteForUser.getData().stream()
                .map(xpdl -> new XpdlDocumentLiteForUser(xpdl.getId(), xpdl.getCreatedDate().toString(),
                        xpdl.getModifiedDate().toString(), xpdl.getProcessName(), xpdl.getState()))
                .toList());
    }

    @GetMapping("shares")
    public CountedResult<XpdlDocumentLiteView> getAllXpdlDocumentsShares(@RequestParam(required = false) Integer start,
                                                                         @RequestParam(required = false) Integer limit) {
        // Returned unchanged from the service; start and limit may be absent and are passed on as
        // null.
        return xpdlDocumentLiteService.getAllSharedXpdlDocumentsLite(start, limit);
    }

    @GetMapping("processMap/{id}/content")
    public ProcessDto getProcessMapContent(@PathVariable Long id) throws JsonProcessingException {
        // Reads the stored JSON back into a ProcessDto, the reverse of the write done when saving
        // or updating.
        return objectMapper.readValue(new String(xpdlDocumentLiteService.getXpdlDocumentLite(id).getProcessMapJson()), ProcessDto.class);
    }

    // Shared request body for share, accept and reject. The comment goes into the share record
    // together with the acting user.
    public record XpdlDocumentShareCreateRequest(Long mapId, String comment) { }

    // Response row for the share history of one map, with the comment date already formatted as
    // text.
    public record XpdlDocumentShareMessageDto(Long id, String userId, String commentDate,
                                                     String comment, String state) { }

    // List row for the user's own documents. Dates are strings produced by toString on the DTO
    // values.
    public record XpdlDocumentLiteForUser(Long id, String createdDate, String modifiedDate, String processName, String state) { }


    // Answers 404 and puts the missing id into the localized message.
    @ExceptionHandler(XpdlDocumentLiteNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public RestResult handleXpdlDocumentLiteNotFound(XpdlDocumentLiteNotFoundException e) {
        return new RestResult(false, messageHelperBean.getMessage("Nie_znaleziono_dokumentu_XPDL_o_podanym_id", e.getId()));
    }

    // Share failures and JSON errors from save, update or content reading all get this same
    // share-related message with status 500.
    @ExceptionHandler({XpdlDocumentShareException.class, JsonProcessingException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult handleXpdlDocumentShareException(Exception e) {
        return new RestResult(false, messageHelperBean.getMessage("Blad_zwiazany_z_udostepnianiem_dokumentu_xpdl"));
    }

    @ExceptionHandler(XpdlDocumentLiteException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public RestResult handleXpdlDocumentLiteException(Exception e) {
        return new RestResult(false, messageHelperBean.getMessage("Blad_zwiazany_z_dokumentem_xpdl"));
    }
}
