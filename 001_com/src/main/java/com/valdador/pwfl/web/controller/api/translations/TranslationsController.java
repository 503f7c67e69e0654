/*
 * Lists the available translation types at /i18n/types after a full-administration rights check,
 * mapping each service result to TranslationTypeDto. A NotFullRightsException is answered with
 * status 401 and a localised message.
 */
package com.valdador.pwfl.web.controller.api.translations;

import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.TranslationsService;
import com.valdador.pwfl.translation.dto.TranslationTypeDto;
import com.valdador.pwfl.web.security.AuthorizationHelper;
import com.valdador.pwfl.web.security.exception.NotFullRightsException;
import com.valdador.pwfl.web.support.ajax.RestResult;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Slf4j
@Controller
@RequestMapping("/i18n/types")
@RequiredArgsConstructor(onConstructor = @__(@Autowired))
public class TranslationsController {

    private final TranslationsService translationsService;
    private final AuthorizationHelper authorizationHelper;
    private final MessageHelperBean messageHelper;

    @ResponseBody
    @RequestMapping
    public List<TranslationTypeDto> getTranslationTypes() {
        authorizationHelper.assertFullAdministrationRights(() -> {});
        return translationsService.getTranslationTypes().stream()
                .map(TranslationTypeDto::from)
                .collect(Collectors.toList());
    }

    @ExceptionHandler(NotFullRightsException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    @ResponseBody
    public RestResult handleNotFullRightsException(NotFullRightsException e) {
        // The rights-failure response matches the system translations controller. As an
        // @ExceptionHandler in this class, it covers only this controller's handlers.
        log.info(messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
        return new RestResult(false, messageHelper.getMessage("Brak_uprawnien_do_wykonania_akcji"));
    }

}
