<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The fields of a right to a document class (protectionForm). --%>
<label>Right <select name="rightLevel">
    <option value="" ${empty protectionForm.rightLevel ? 'selected' : ''}>-</option>
    <option ${protectionForm.rightLevel == 'read' ? 'selected' : ''}>read</option>
    <option ${protectionForm.rightLevel == 'modify' ? 'selected' : ''}>modify</option>
    <option ${protectionForm.rightLevel == 'delete' ? 'selected' : ''}>delete</option></select></label>
<label>Adds in archive <select name="addDocumentInArchive"><option>false</option><option ${protectionForm.addDocumentInArchive ? 'selected' : ''}>true</option></select></label>
<label>Adds in processes <select name="addDocumentInProcess"><option>false</option><option ${protectionForm.addDocumentInProcess ? 'selected' : ''}>true</option></select></label>
<label>Prints <select name="printingRight"><option>false</option><option ${protectionForm.printingRight ? 'selected' : ''}>true</option></select></label>
<label>Sees all documents <select name="showAllDocumentsRight"><option>false</option><option ${protectionForm.showAllDocumentsRight ? 'selected' : ''}>true</option></select></label>
<label>Condition <select name="conditionRight"><option>false</option><option>true</option></select></label>
<label>Condition type <input name="conditionType" value="compareValues"/></label>
<label>Index id <input name="indexId"/></label>
<label>Operator <input name="varOperator" value="="/></label>
<label>Values <input name="indexValues"/></label>
<label>Conditions joined by <input name="conditionsLogicalConnection" value="${fn:escapeXml(protectionForm.conditionsLogicalConnection)}"/></label>
