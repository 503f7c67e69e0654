/*
 * Exposes the current user's most-used entries as dashboard tiles and lets the user hide some of
 * them. GET /mostUsed loads the user's entries and converts each one to a tile, dropping any that
 * fail to convert. POST /mostUsed/ban/{id} records a ban for the user built from that entry's type
 * and param. POST /mostUsed/ban/reset clears all of that user's bans. Each endpoint takes the user
 * name from UserContext, not from request input.
 */
package com.valdador.pwfl.web.controller.api.gadget.mostUsed;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities.MostUsed;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.entities.MostUsedBanned;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.service.MostUsedBannedService;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.service.MostUsedService;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.tile.MostUsedTileDto;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.tile.MostUsedToTileConverterService;
import com.valdador.pwfl.dashboard.internal.gadget.mostUsed.tile.TileConversionException;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
@RequestMapping("/mostUsed")
public class MostUsedController {

    @Autowired
    private MostUsedService mostUsedService;
    @Autowired
    private MostUsedBannedService mostUsedBannedService;
    @Autowired
    private MostUsedToTileConverterService mostUsedToTileConverterService;

    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    public List<MostUsedTileDto> getMostUsed(
            @RequestParam(required = false) Integer limit
    ) {
        // limit is optional, so null is passed on unchanged when the parameter is absent; the
        // query starts at 0.
        List<MostUsed> mostUsedList = mostUsedService.getMostUsedByUser(UserContext.current().getUser().getUserName(), 0, limit);

        return mostUsedList.stream()
                .map(mostUsed -> {
                    // A TileConversionException drops only that one tile. It is logged as a
                    // warning and null is returned, and the nonNull filter below removes it, so
                    // one bad entry does not fail the whole list.
                    try {
                        return mostUsedToTileConverterService.convert(mostUsed);
                    } catch (TileConversionException e) {
                        log.warn("Błąd podczas konwersji kafelka: " + e.getMessage());
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "/ban/{id}")
    public void banMostUsed(
            @PathVariable Long id
    ) {
        // The ban copies type and param from the entry loaded by id; the id itself is not stored
        // in the ban.
        MostUsed mostUsed = mostUsedService.get(id);
        String userId = UserContext.current().getUser().getUserName();

        MostUsedBanned mostUsedBanned = MostUsedBanned.builder()
                .userId(userId)
                .type(mostUsed.getType())
                .param(mostUsed.getParam())
                .build();

        mostUsedBannedService.saveIfNotExists(mostUsedBanned);
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "/ban/reset")
    public void resetBanned() {
        String userId = UserContext.current().getUser().getUserName();

        mostUsedBannedService.resetForUser(userId);
    }

}
