/*
 * Builds the data for a favourite tile gadget. It finds the gadget in the system dashboard or the
 * user's own dashboard, copies its stored properties into a TileDto, and lets the renderer from
 * the FavouriteHandler for the tile's type fill it. The status reports the outcome: 200 when built
 * or when no handler exists, 401 when the renderer declines, and 500 when building fails. The DTO
 * carries the hideOnError flag in each case.
 */
package com.valdador.pwfl.web.controller.api.favourites;

import com.valdador.plugin.dashboard.DashboardService;
import com.valdador.plugin.dashboard.Gadget;
import com.valdador.plugin.dashboard.SystemDashboardService;
import com.valdador.plugin.dashboard.gadget.properties.BooleanProperty;
import com.valdador.plugin.dashboard.gadget.properties.TextProperty;
import com.valdador.plugin.dashboard.web.support.GadgetControllerSupport;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.favourites.FavouriteHandler;
import com.valdador.pwfl.favourites.FavouritesRegistry;
import com.valdador.pwfl.favourites.view.FavouritesRenderer;
import com.valdador.pwfl.favourites.view.support.TileDto;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/favourites/gadget/tile")
public class TileController extends GadgetControllerSupport {

    @Autowired
    private FavouritesRegistry registry;
    @Autowired
    private DashboardService dashboardService;
    @Autowired
    private SystemDashboardService systemDashboardService;
    @Autowired
    private UserService userService;

    @RequestMapping("")
    @ResponseBody
    public ResponseEntity<TileDto> getTileDto(@RequestParam String id, @RequestParam(required = false) boolean system) {
        User user = userService.getUser(UserContext.current().getUser().getUserName());
        // A missing system parameter binds to false, because it is a primitive boolean. Otherwise
        // id is parsed as a Long, and an absent system gadget makes Optional.get throw. These
        // lookups run outside the try, so their failures never become the 500 below.
        Gadget gadget = system ? systemDashboardService.findGadgetForUser(user, id).get() : dashboardService.getGadget(Long.valueOf(id));
        boolean hideOnError = gadget.getProperty("hideOnError", BooleanProperty.class).getValue();
        TileDto tileDto = new TileDto();
        // hideOnError goes into the first DTO so that the no-handler and error responses still
        // carry it.
        tileDto.setHideOnError(hideOnError);
        try {
            FavouriteHandler handler = registry.getHandler(gadget.getProperty("type", TextProperty.class).getValue());
            if (Objects.nonNull(handler)) {
                // The builder replaces the first DTO wholesale. Boolean.TRUE.equals turns a null
                // hasCustomName or hasInputVariables into false.
                tileDto = TileDto.builder()
                        .type(gadget.getProperty("type", TextProperty.class).getValue())
                        .name(gadget.getProperty("name", TextProperty.class).getValue())
                        .counted(gadget.getProperty("counted", BooleanProperty.class).getValue())
                        .newWindow(gadget.getProperty("newWindow", BooleanProperty.class).getValue())
                        .parameter(gadget.getProperty("parameter", TextProperty.class).getValue())
                        .hasCustomName(Boolean.TRUE.equals(gadget.getProperty("hasCustomName", BooleanProperty.class).getValue()))
                        .theme(gadget.getProperty("theme", TextProperty.class).getValue())
                        .hideOnError(hideOnError)
                        .gadgetId(id)
                        .system(system)
                        .hasInputVariables(Boolean.TRUE.equals(gadget.getProperty("hasInputVariables", BooleanProperty.class).getValue()))
                        .build();
                FavouritesRenderer renderer = handler.getTileRenderer(tileDto);
                // A null renderer makes Assert throw IllegalArgumentException, which the outer
                // catch turns into a 500 carrying the built DTO.
                Assert.notNull(renderer, "Could not render tile. Error message will appear.");
                if (renderer.shouldTileGadgetRender()) {
                    String tileColor = gadget.getProperty("tileColor", TextProperty.class).getValue();
                    String icon = gadget.getProperty("icon", TextProperty.class).getValue();
                    // An empty colour or icon is left unset. Conversion runs outside the inner
                    // try, so a failing fromString gives a 500 instead of a warning.
                    DivanteColor divanteColor = StringUtils.isEmpty(tileColor) ? null : DivanteColor.fromString(tileColor);
                    DivanteIcon divanteIcon = StringUtils.isEmpty(icon) ? null : DivanteIcon.fromString(icon);
                    try {
                        // Colour and icon are applied only after rendering succeeds. If rendering
                        // throws, a warning is logged and the tile is still returned with 200.
                        tileDto.executeTileRenderer(renderer);
                        if (Objects.nonNull(divanteColor)) {
                            tileDto.setTileColor(divanteColor.getCode());
                        }
                        if (Objects.nonNull(divanteIcon)) {
                            tileDto.setIcon(divanteIcon.getCode());
                        }
                    } catch (Exception e) {
                        logger.warn("Could not render tile [name:{}]. Nested Exception is", tileDto.getName(), e);
                    }
                } else {
                    return new ResponseEntity<>(tileDto, HttpStatus.UNAUTHORIZED);
                }
            }
        } catch (Exception e) {
            return new ResponseEntity<>(tileDto, HttpStatus.INTERNAL_SERVER_ERROR);
        }
        return new ResponseEntity<>(tileDto, HttpStatus.OK);
    }
}
