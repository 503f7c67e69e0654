/*
 * Turns a stored default-view identifier into a label the user can read. Fixed keywords map
 * straight to message keys. Identifiers with the docclass_, link_ or myview_ prefix carry an id,
 * which is looked up through the matching service and then translated. Identifiers starting with
 * data-view go to the data-viewer plugin module, and anything else is used as a plugin module key.
 * The AtomicReference works as both input and output: when a referenced document class, link or
 * user view no longer exists, it is set to "" so the caller can see that the stored default is
 * stale.
 */
package com.valdador.pwfl.web.controller.api.administration.user;

import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.defaultView.DefaultView;
import com.valdador.plugin.framework.web.DefaultViewModule;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.i18n.MessageHelperBean;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.view.ViewService;

import java.util.concurrent.atomic.AtomicReference;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
class UserSettingsHelper {

  private static final String DOC_CLASS_PREFIX = "docclass_";
  private static final String LINK_PREFIX = "link_";
  private static final String MY_VIEW_PREFIX = "myview_";
  /**
   * Unlike the other three prefixes this one has no trailing underscore, and a match passes the
   * whole identifier on instead of a parsed id.
   */
  private static final String DATA_VIEW_PREFIX = "data-view";

  private final ViewService viewService;
  private final DocumentClassService documentClassService;
    private final ModuleAccessor moduleAccessor;
  private final LinkService linkService;
  private final MessageHelperBean messageHelper;

  /**
   * A null, empty or whitespace-only value skips the switch and yields "". Only the prefix
   * branches for document classes, links and user views may change the reference.
   */
  String getDefaultViewName(AtomicReference<String> defaultViewAtomic) {
    String defaultView = defaultViewAtomic.get();
    if (StringUtils.isNotBlank(defaultView)) {
      switch (defaultView) {
        case "dashboard":
          return messageHelper.getMessage("dashboard.label");
        case "admin":
          return messageHelper.getMessage("Administracja");
        case "task":
          return messageHelper.getMessage("Skrzynka_zadan");
        case "createprocess":
          return messageHelper.getMessage("Nowy_proces");
        case "archive":
          return messageHelper.getMessage("Archiwum_dokumentow");
        case "docclasses":
          return messageHelper.getMessage("Klasy_dokumentow");
        case "links":
          return messageHelper.getMessage("Zestawy_dokumentow");
        case "calendar":
          return messageHelper.getMessage("Moj_kalendarz");
        case "searchprocess":
          return messageHelper.getMessage("Znajdz_proces");
        case "stats":
          return messageHelper.getMessage("Statystyki");
        case "myviews":
          return messageHelper.getMessage("Moje_widoki");
        default:
          // Prefixes are tested only after every fixed keyword has failed to match, in this order.
          // Anything matching none of them falls through to the plugin lookup instead of producing
          // "".
          if (defaultView.startsWith(DOC_CLASS_PREFIX)) {
            return getDefaultViewNameForDocClass(defaultView, defaultViewAtomic);
          } else if (defaultView.startsWith(LINK_PREFIX)) {
            return getDefaultViewNameForLink(defaultView, defaultViewAtomic);
          } else if (defaultView.startsWith(MY_VIEW_PREFIX)) {
            return getDefaultViewNameForMyView(defaultView, defaultViewAtomic);
          } else if (defaultView.startsWith(DATA_VIEW_PREFIX)) {
            return getDefaultViewNameForDataView(defaultView);
          } else {
            return getDefaultViewNameFromPlugin(defaultView);
          }
      }
    }
    return "";
  }

  private String getDefaultViewNameForDocClass(String defaultView,
      AtomicReference<String> defaultViewAtomic) {
    // Only the segment after the first underscore is used. For example, "docclass_42" splits into
    // ["docclass", "42"] and 42 becomes the id, while a bare "docclass_" splits into a single
    // element and returns "" without a lookup.
    String[] sId = defaultView.split("_");
    if (sId.length < 2) {
      return "";
    }
    // A non-numeric id such as "docclass_abc" makes parseLong throw NumberFormatException, which
    // is not caught in this class.
    DocumentClass documentClass = documentClassService.get(Long.parseLong(sId[1]));
    if (documentClass == null) {
      log.info("Nie znaleziono klasy dokumentów o id: " + sId[1]);
      // Clearing the reference tells the caller that the stored default points at something that
      // is gone. The empty return alone would not distinguish that from a blank setting.
      defaultViewAtomic.set("");
      return "";
    }

    return documentClassService.getDocumentClassTranslation(documentClass.getId(),
        TranslatedFieldType.NAME);
  }

  private String getDefaultViewNameForLink(String defaultView,
      AtomicReference<String> defaultViewAtomic) {
    String[] sId = defaultView.split("_");
    if (sId.length < 2) {
      return "";
    }
    // Same parsing as for document classes. Long.valueOf also throws NumberFormatException on a
    // non-numeric id.
    Link link = linkService.getLink(Long.valueOf(sId[1]));
    if (link == null) {
      log.info("Nie znaleziono zestawu dokumentów o id: " + sId[1]);
      defaultViewAtomic.set("");
      return "";
    }

    return linkService.getLinkTranslation(link.getId(), TranslatedFieldType.NAME);
  }

  private String getDefaultViewNameForMyView(String defaultView,
      AtomicReference<String> defaultViewAtomic) {
    String[] sId = defaultView.split("_");
    if (sId.length < 2) {
      return "";
    }
    DBManagement dbm = new DBManagement();
    // The id segment is passed as a string without parsing, so a non-numeric id cannot fail here
    // the way it can for classes and links.
    UserSearchViewTable userView = dbm.getUserSearchView(sId[1]);
    if (userView == null) {
      log.info("Nie znaleziono widoku o id: " + sId[1]);
      defaultViewAtomic.set("");
      return "";
    }

    // The translation is keyed by the id of the loaded view, not by the raw segment taken from the
    // identifier.
    return viewService.getViewTranslation(userView.getId(), TranslatedFieldType.NAME);
  }

    private String getDefaultViewNameForDataView(String defaultViewId) {
        if (StringUtils.isEmpty(defaultViewId)) {
            return "";
        }
        // The module key is fixed, so every data-view identifier is resolved through the same
        // data-viewer module regardless of its suffix.
        Module<DefaultView> module = moduleAccessor.getModule("com.valdador.plugin-data-viewer:default-view", DefaultView.class);
        if (module == null) {
            return "";
        }
        // When the module holds a single DefaultView, its name is returned without comparing it to
        // defaultViewId.
        if (module.getObject() != null) {
            return module.getObject().name();
        }

        // Otherwise the module is cast to DefaultViewModule, which throws ClassCastException if it
        // is another implementation. The views available to the current user's name are then
        // scanned for an exact id match; the first match wins, and no match gives "".
        return ((DefaultViewModule) module)
                .getDefaultViewProvider()
                .getDefaultViewsForUser(UserContext.current().getUser().getUserName())
                .stream()
                .filter(dv -> dv.id().equals(defaultViewId))
                .findFirst()
                .map(DefaultView::name)
                .orElse("");
    }

    private String getDefaultViewNameFromPlugin(String defaultView) {
        if (StringUtils.isEmpty(defaultView)) {
            return "";
        }
        // The stored identifier itself is the module key. A missing module or one without an
        // object gives "", and unlike the prefix branches the reference is not cleared.
        Module<DefaultView> module = moduleAccessor.getModule(defaultView, DefaultView.class);
        if (module != null && module.getObject() != null) {
            return module.getObject().name();
        }
        return "";
    }
}
