/*
 * Handles POST requests on cuf/documentclass by running a counted search for document classes,
 * translating each hit and sorting the hits by name. find forces the query type and asks the
 * subclass's getProxy for the finder. It then passes the same result object through translate and
 * sort, which both change it in place.
 */
package com.valdador.cuf.web.controller;

import com.valdador.cuf.search.hibernate.HibernateFinder;
import com.valdador.cuf.search.hibernate.HibernateQueryDefinition;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("cuf/documentclass")
public abstract class AbstractDocumentClassController {

    private static final Logger log = LoggerFactory.getLogger(AbstractDocumentClassController.class);

    @Autowired
    protected HibernateFinder finder;

    @Autowired
    private DocumentClassService documentClassService;

    /**
     * Each subclass chooses the finder; find calls this once per request to run the search.
     */
    protected abstract HibernateFinder getProxy();

    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public CountedResult<DocumentClass> find(HttpServletRequest request, @RequestBody HibernateQueryDefinition filter) {
        log.info("find");

        // Overwrites whatever type the client sent, so the search can only return DocumentClass
        // rows.
        filter.setType(DocumentClass.class);
        CountedResult<DocumentClass> list = getProxy().findCounted(filter);
        // Translation must come first, because sort orders by the translated name.
        list = translate(request, list);
        list = sort(list);
        return list;
    }

    private CountedResult<DocumentClass> translate(HttpServletRequest request, CountedResult<DocumentClass> list) {

        // Makes two service lookups per entry, keyed by id. The entities are modified directly,
        // and the same result object is returned.
        list.getData().stream()
                .forEach(docClass -> {
                    docClass.setName(documentClassService.getDocumentClassTranslation(docClass.getId(), TranslatedFieldType.NAME));
                    docClass.setDescription(documentClassService.getDocumentClassTranslation(docClass.getId(), TranslatedFieldType.DESCRIPTION));
                });
        return list;
    }

    private CountedResult<DocumentClass> sort(CountedResult<DocumentClass> list) {
        // String natural order is case-sensitive, so "Zeta" sorts before "alpha".
        List<DocumentClass> sorted = list.getData().stream()
                .sorted(Comparator.comparing(DocumentClass::getName))
                .collect(Collectors.toList());

        // Only the data list is swapped; other values in the result stay as findCounted set them.
        list.setData(sorted);
        return list;
    }
}
