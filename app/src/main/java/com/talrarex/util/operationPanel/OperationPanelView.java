package com.talrarex.util.operationPanel;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.operationPanel.OperationPanelMethods;
import com.talrarex.database.operationPanel.OperationPanelParametersTable;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClass;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.Session;

/**
 * An element of an operation panel as its pages show it: its name, position and counting, the
 * name of its type and of what it points at (a document class for "docclass"; the element's
 * parameter for any other type).
 */
@Getter
@Setter
public class OperationPanelView {

    public static final String DOCCLASS = "docclass";

    private Long id;
    private String name;
    private String type;
    private String params;
    private Long position;
    private Boolean isCounted;
    private String elementTypeView;
    private String elementViewName;

    /** The elements of the panel, by position; none for a panel not given. */
    public static ArrayList<OperationPanelView> GetAllOperationPanelView(HttpServletRequest request, String panelId) {
        if (Tools.isNullOrEmpty(panelId)) {
            return new ArrayList<>();
        }
        return views(OperationPanelMethods.getAllOperationPanelParametersForOperationPanel(Long.valueOf(panelId)), null);
    }

    /** The same in the caller's session. */
    public static ArrayList<OperationPanelView> GetAllOperationPanelView(Session session, HttpServletRequest request, String panelId) {
        if (Tools.isNullOrEmpty(panelId)) {
            return new ArrayList<>();
        }
        return views(OperationPanelMethods.getAllOperationPanelParametersForOperationPanel(session, Long.valueOf(panelId)), session);
    }

    /** The name of what an element of this type and parameter points at. */
    public static String GetElementViewName(String type, String params) {
        return elementViewName(HibernateUtil.getSession(), type, params);
    }

    /** The name (a message key) of an element type. */
    public static String GetElementTypeViewById(String type) {
        return DOCCLASS.equals(type) ? "Klasa_dokumentow" : type;
    }

    private static ArrayList<OperationPanelView> views(List<OperationPanelParametersTable> parameters, Session session) {
        ArrayList<OperationPanelView> views = new ArrayList<>();
        for (OperationPanelParametersTable parameter : parameters) {
            OperationPanelView view = new OperationPanelView();
            view.setId(parameter.getId());
            view.setName(parameter.getName());
            view.setType(parameter.getType());
            view.setParams(parameter.getParams());
            view.setPosition(parameter.getPosition());
            view.setIsCounted(parameter.getIs_count());
            view.setElementTypeView(GetElementTypeViewById(parameter.getType()));
            view.setElementViewName(session == null ? GetElementViewName(parameter.getType(), parameter.getParams())
                    : elementViewName(session, parameter.getType(), parameter.getParams()));
            views.add(view);
        }
        return views;
    }

    private static String elementViewName(Session session, String type, String params) {
        if (DOCCLASS.equals(type) && params != null && params.matches("\\d+")) {
            DocumentClass documentClass = session.get(DocumentClass.class, Long.valueOf(params));
            return documentClass == null ? params : documentClass.getName();
        }
        return params;
    }
}
