/*
 * REST endpoints let the signed-in user list, create, edit and delete favourites sets and their
 * elements, and read the favourite definitions held by FavouritesRegistry. Most edits load the set
 * through FavouritesService and pass it to checkOwner before changing anything. Element and
 * position changes are saved by writing the whole set back with updateFavourites. The element
 * endpoints also build an audit record and leave it on the request under the "audit" attribute for
 * both success and failure. ServiceException and FavouritesUnauthorizedException are mapped
 * locally to 400 and 401.
 */
package com.valdador.pwfl.web.controller.api.favourites;

import com.google.common.collect.ImmutableMap;
import com.valdador.plugin.dashboard.web.support.DynamicListResult;
import com.valdador.plugin.dashboard.web.support.RestResult;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.audit.builder.AuditBuilder;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.favourites.FavouriteElement;
import com.valdador.pwfl.favourites.FavouritesDefinitionCache;
import com.valdador.pwfl.favourites.FavouritesRegistry;
import com.valdador.pwfl.favourites.FavouritesService;
import com.valdador.pwfl.favourites.FavouritesSet;
import com.valdador.pwfl.favourites.exception.FavouritesUnauthorizedException;
import com.valdador.pwfl.favourites.support.UserHelper;
import com.valdador.pwfl.favourites.support.model.FavouriteModel;
import com.valdador.pwfl.favourites.support.model.FavouritesSetModel;
import com.valdador.pwfl.favourites.support.model.UpdateFavouriteModel;
import com.valdador.pwfl.favourites.support.model.UpdateFavouritesSetModel;
import com.valdador.pwfl.favourites.util.ModelConvertUtils;
import com.valdador.pwfl.favourites.view.Definition;
import com.valdador.pwfl.favourites.view.support.DefinitionsTreeNode;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.favourites.FavouritesPositionDto;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller
@RequestMapping(value = "/favourites/rest", produces = MediaType.APPLICATION_JSON_VALUE)
public class RestController {

    @Autowired
    private UserHelper userHelper;
    @Autowired
    private FavouritesService favouritesService;
    @Autowired
    private FavouritesRegistry favouritesRegistry;
    @Autowired
    private FavouritesDefinitionCache favouritesDefinitionCache;

    @ResponseBody
    @RequestMapping(value = "/sets", method = RequestMethod.GET)
    public List<FavouritesSetModel> getUserSets() {
        // Like the definition endpoints below, this read clears the whole definition cache before
        // it goes to the registry.
        favouritesDefinitionCache.invalidateAll();
        Collection<FavouritesSet> sets = this.favouritesService.getUserFavourites(this.userHelper.getUser());
        return ModelConvertUtils.convertSet(sets, favouritesRegistry);
    }

    @ResponseBody
    @RequestMapping(value = "/sets/simple", method = RequestMethod.GET)
    public DynamicListResult getSimpleSets() {
        DynamicListResult result = new DynamicListResult();
        User user = this.userHelper.getUser();
        for (FavouritesSet sets : this.favouritesService.getUserFavourites(user)) {
            DynamicListResult.DynamicListEntry set = new DynamicListResult.DynamicListEntry(sets.getName(), sets.getId());
            result.addEntry(set);
        }
        return result;
    }

    @ResponseBody
    @RequestMapping(value = "/sets", method = RequestMethod.POST)
    public FavouritesSetModel createNewSet(@RequestBody FavouritesSetModel model) {
        // Name and description are trimmed, then Jsoup strips any markup outside its basic
        // safelist. Both fields must be non-null, or trim throws NullPointerException.
        String name = Jsoup.clean(model.getName().trim(), Safelist.basic());
        String description = Jsoup.clean(model.getDescription().trim(), Safelist.basic());
        FavouritesSet set = this.favouritesService.createFavouritesSet(name, description);
        return ModelConvertUtils.convertSet(set, favouritesRegistry);
    }

    @ResponseBody
    @RequestMapping(value = "/sets/{id}", method = RequestMethod.PUT)
    public FavouritesSetModel updateSet(@RequestBody UpdateFavouritesSetModel model, @PathVariable Long id) {
        User user = this.userHelper.getUser();
        String name = Jsoup.clean(model.getName().trim(), Safelist.basic());
        String description = Jsoup.clean(model.getDescription().trim(), Safelist.basic());
        // The set is rebuilt from the request rather than loaded. Its owner is the current user,
        // its id comes from the path, and its elements are exactly those in the body. Each element
        // is linked back to the set before the whole set is saved.
        FavouritesSet set = new FavouritesSet(name, description, user);
        set.setId(id);
        for (UpdateFavouriteModel favourite : model.getFavourites()) {
            FavouriteElement element = ModelConvertUtils.convert(favourite);
            element.setSet(set);
            set.getElements().add(element);
        }
        this.favouritesService.updateFavourites(set);
        return ModelConvertUtils.convertSet(set, this.favouritesRegistry);
    }

    /**
     * @param model UpdateFavouriteModel - Necessary data to add element to a given set
     * @param id    given Set ID
     * @return OK if Set was updated successfully
     */
    @RequestMapping(value = "/sets/{id}/element", method = RequestMethod.POST)
    public ResponseEntity<?> addElement(@RequestBody UpdateFavouriteModel model, @PathVariable Long id, HttpServletRequest request) {
        // The audit type is fixed first and the params map fills as the work goes on, so a failure
        // audit still holds whatever was gathered before the exception, at least the set id.
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_ADD_FAVOURITE_ELEMENT);
        Map<String, Object> auditParams = new LinkedHashMap<>();
        auditParams.put("FAVOURITE_SET_ID", id);
        try {
            FavouriteElement element = ModelConvertUtils.convert(model);
            fillElementAuditParams(element, auditParams);
            FavouritesSet favouritesSet = this.favouritesService.getFavourites(id);
            this.checkOwner(favouritesSet);
            // The new element goes after the highest existing position. With positions 1, 3 and 7
            // it gets 8. In an empty set, max() is empty, orElse gives 0, and the element gets 1.
            Integer newPosition = favouritesSet.getElements().stream()
                    .mapToInt(FavouriteElement::getPosition)
                    .max()
                    .orElse(0);
            element.setPosition(newPosition + 1);
            element.setSet(favouritesSet);
            favouritesSet.getElements().add(element);
            this.favouritesService.updateFavourites(favouritesSet);
            auditBuilder.params(auditParams);
            // The audit record is handed on as a request attribute, not written here. The catch
            // block does the same with a failure record and rethrows, so the handlers below still
            // build the response.
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(value = "/sets/element", method = RequestMethod.PUT)
    public ResponseEntity<?> updateElement(@RequestBody UpdateFavouriteModel model, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_UPDATE_FAVOURITE_ELEMENT);
        Map<String, Object> auditParams = new LinkedHashMap<>();
        // Unlike addElement, this endpoint takes the set id from the body, not the path.
        auditParams.put("FAVOURITE_SET_ID", model.getSet());
        try {
            FavouritesSet favouritesSet = this.favouritesService.getFavourites(model.getSet());
            this.checkOwner(favouritesSet);
            // Replaces the element: any existing element with the same id is removed and the
            // freshly converted model is added. If no id matches, nothing is removed and the model
            // is simply added.
            favouritesSet.getElements().removeIf(favouriteElement -> favouriteElement.getId().equals(model.getId()));
            FavouriteElement element = ModelConvertUtils.convert(model);
            element.setSet(favouritesSet);
            // Element params are filled only after the set is loaded and checked, so an earlier
            // failure records just the set id.
            fillElementAuditParams(element, auditParams);
            favouritesSet.getElements().add(element);
            this.favouritesService.updateFavourites(favouritesSet);
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            auditBuilder.params(auditParams);
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @RequestMapping(value = "/sets/{setId}/element/{elementId}", method = RequestMethod.DELETE)
    public ResponseEntity<?> deleteElement(@PathVariable Long elementId, @PathVariable Long setId, HttpServletRequest request) {
        AuditBuilder auditBuilder = AuditBuilder.getInstance().type(AuditTypes.AUDIT_DELETE_FAVOURITE_ELEMENT);
        // Both ids come from the path, so the params are fixed before any work and are the same in
        // the success and failure records.
        auditBuilder.params(ImmutableMap.of("FAVOURITE_SET_ID", setId, "FAVOURITE_ELEMENT_ID", elementId));
        try {
            FavouritesSet favouritesSet = this.favouritesService.getFavourites(setId);
            this.checkOwner(favouritesSet);
            // An element id that is not in the set removes nothing, yet the set is still saved and
            // the request is reported as a success.
            favouritesSet.getElements().removeIf(favouriteElement -> favouriteElement.getId().equals(elementId));
            this.favouritesService.updateFavourites(favouritesSet);
            request.setAttribute("audit", auditBuilder.buildSuccess());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (Exception e) {
            request.setAttribute("audit", auditBuilder.buildFailure());
            throw e;
        }
    }

    @ResponseBody
    @RequestMapping(value = "/sets/{id}", method = RequestMethod.DELETE)
    public void destroySet(@PathVariable Long id) {
        FavouritesSet set = this.favouritesService.getFavourites(id);
        // The ownership check has to come before deleteFavourites, which takes only the id.
        this.checkOwner(set);
        this.favouritesService.deleteFavourites(id);
    }

    @ResponseBody
    @RequestMapping(value = "/sets/{id}/favourites", method = RequestMethod.GET)
    public List<FavouriteModel> getSetFavourites(@PathVariable Long id) {
        favouritesDefinitionCache.invalidateAll();
        FavouritesSet set = this.favouritesService.getFavourites(id);
        // Spring's Assert throws IllegalArgumentException with this message when no set is found,
        // before checkOwner reads the set's user.
        Assert.notNull(set, "Could not find favourites set with id [" + id + "]");
        this.checkOwner(set);
        return ModelConvertUtils.convert(set.getElements(), favouritesRegistry);
    }

    @ResponseBody
    @RequestMapping(value = "/definitions", method = RequestMethod.GET)
    public List<Definition> getFavouriteDefinitions() {
        favouritesDefinitionCache.invalidateAll();
        return this.favouritesRegistry.getDefinitions();
    }

    @ResponseBody
    @RequestMapping(value = "/definition", method = RequestMethod.GET)
    public Definition getFavouriteDefinition(@RequestParam String type, @RequestParam(required = false) String parameter) {
        favouritesDefinitionCache.invalidateAll();
        // The parameter argument is optional and reaches the registry as null when the request
        // leaves it out.
        return this.favouritesRegistry.getDefinition(type, parameter);
    }

    @ResponseBody
    @RequestMapping(value = "/definitions/tree", method = RequestMethod.GET)
    public List<DefinitionsTreeNode> getFavouriteDefinitionsTree() {
        favouritesDefinitionCache.invalidateAll();
        return this.favouritesRegistry.getDefinitionsTree();
    }


    @ResponseBody
    @RequestMapping(value = "/set/{setId}/positions", method = RequestMethod.POST)
    public void updatePositions(@PathVariable Long setId, @RequestBody List<FavouritesPositionDto> positions) {
        FavouritesSet set = this.favouritesService.getFavourites(setId);
        this.checkOwner(set);
        // Each element takes the position of the first DTO with the same id. Elements missing from
        // the list keep their position, and DTOs whose ids are not in the set are ignored. For
        // example, DTO {id 5, position 2} moves element 5 from 9 to 2.
        set.getElements().forEach(favouriteElement -> {
            Optional<FavouritesPositionDto> position = positions.stream()
                    .filter(favouritesPositionDto -> favouritesPositionDto.getId().equals(favouriteElement.getId()))
                    .findFirst();
            position.ifPresent(favouritesPositionDto -> favouriteElement.setPosition(favouritesPositionDto.getPosition()));
        });
        favouritesService.updateFavourites(set);
    }

    private void fillElementAuditParams(FavouriteElement element, Map<String, Object> auditParams) {
        // An element that has no id yet is recorded as a blank string rather than null.
        auditParams.put("FAVOURITE_ELEMENT_ID", Objects.toString(element.getId(), ""));
        auditParams.put("FAVOURITE_ELEMENT_NAME", element.getName());
        auditParams.put("FAVOURITE_ELEMENT_TYPE", element.getType());
        auditParams.put("FAVOURITE_ELEMENT_PARAMETER", element.getParameter());
        auditParams.put("FAVOURITE_ELEMENT_COUNTED", element.isCounted());
    }

    private void checkOwner(FavouritesSet favouritesSet) {
        // Ownership is decided only by comparing user names: the set owner's against the user in
        // the current UserContext. A mismatch throws FavouritesUnauthorizedException, which the
        // handler below turns into 401.
        String userName = UserContext.current().getUser().getUserName();
        if (!favouritesSet.getUser().getUserName().equals(userName)) {
            throw new FavouritesUnauthorizedException();
        }
    }

    /**
     * Both handlers log the message at info level and return a RestResult with a false success
     * flag and the exception message.
     */
    @ExceptionHandler(ServiceException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    @ResponseBody
    public RestResult handleServiceException(ServiceException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

    @ExceptionHandler(FavouritesUnauthorizedException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public RestResult handleFavouritesUnauthorizedException(FavouritesUnauthorizedException e) {
        log.info(e.getMessage());
        return new RestResult(false, e.getMessage());
    }

}
