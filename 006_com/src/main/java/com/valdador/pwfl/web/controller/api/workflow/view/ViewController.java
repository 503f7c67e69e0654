package com.valdador.pwfl.web.controller.api.workflow.view;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.export.extension.ExportExtension;
import com.valdador.pwfl.export.model.ExportColumn;
import com.valdador.pwfl.export.model.ExportColumnBuilder;
import com.valdador.pwfl.export.model.ExportModel;
import com.valdador.pwfl.export.service.ExportService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.util.CollatorInstance;
import com.valdador.pwfl.view.ViewDto;
import com.valdador.pwfl.view.ViewFetchType;
import com.valdador.pwfl.view.ViewService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("view")
public class ViewController {

	private static final Logger log = LoggerFactory.getLogger(ViewController.class);

	@Autowired
	private ViewService viewService;
	@Autowired
	private ExportService exportService;

	/**
	 * URL: view/shouldseeallviews
	 *
	 * @return single json boolean value true/false
	 */
	@ResponseBody
	@RequestMapping("shouldseeallviews")
	public Boolean getShouldSeeAllViews() {
		return viewService.shouldSeeAllViews();
	}

	/**
	 * URL: view/cansavegroupacceptation
	 *
	 * @return single json boolean value true/false
	 */
	@ResponseBody
	@RequestMapping("cansavegroupacceptation")
	public Boolean getCanSaveGroupAcceptation() {
		return viewService.canSaveGroupAcceptation();
	}

	/**
	 * Obtain the search view with defined id<p>
	 * URL: view/[viewId]
	 *
	 * @param viewId ID of required SearchView.
	 * @return Dto of SearchView with defined ID.
	 */
	@ResponseBody
	@RequestMapping("{viewId}")
	public ViewDto getView(@PathVariable String viewId, HttpServletRequest request) {
		return viewService.getUserSearchView(viewId, new I18NCustom(request));
	}

	/**
	 * Obtain all private views<p>
	 * URL: view/private
	 *
	 * @return List of all private SearchViews
	 */
	@ResponseBody
	@RequestMapping("private")
	public List<ViewDto> getPrivateViews(HttpServletRequest request) {
		return viewService.getViews(ViewFetchType.PRIVATE, new I18NCustom(request));
	}

	/**
	 * Obtain all public views<p>
	 * URL: view/public
	 *
	 * @return List of all public SearchViews
	 */
	@ResponseBody
	@RequestMapping("public")
	public List<ViewDto> getPublicViews(HttpServletRequest request) {
		return viewService.getViews(ViewFetchType.PUBLIC, new I18NCustom(request));
	}

	/**
	 * Obtain all views<p>
	 * URL: view/all
	 *
	 * @return List of all SearchViews
	 */
	@ResponseBody
	@RequestMapping("all")
	public List<?> getAllViews(HttpServletRequest request) {
		return viewService.getViews(ViewFetchType.ALL, new I18NCustom(request));
	}

	/**
	 * Returns all views for the currently logged user.
	 * URL: view/foruser
	 *
	 * @return List of views for current user.
	 */
	@ResponseBody
	@RequestMapping("foruser")
	public List<ViewDto> getViewsForUser(HttpServletRequest request) {
		return viewService.getViewsForUser(UserContext.current().getUser().getUserName(), new I18NCustom(request));
	}


	/**
	 * Creates export of private views for currently logged user.
	 *
	 * @param response              inject HttpServletResponse
	 * @param rawQuery              Search query string
	 * @param sortBy                Field by which the list will be sorted
	 * @param sortDirection         Direction sorting, ASC or DESC
	 * @param extension             File format
	 * @throws IOException if response.getOutputStream() fails
	 */
	@RequestMapping("private/export/{extension}")
	public void exportPrivateViews(HttpServletResponse response,
								   HttpServletRequest request,
								   @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
								   @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
								   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
								   @PathVariable String extension) throws IOException {
		String query = rawQuery.trim().toLowerCase();

		List<ViewDto> views = filterViews(viewService.getViews(ViewFetchType.PRIVATE, new I18NCustom(request)), query);
		exportViews(views, sortBy, sortDirection, response, extension);
	}

	/**
	 * Creates export of public views for currently logged user.
	 *
	 * @param response              inject HttpServletResponse
	 * @param rawQuery              Search query string
	 * @param sortBy                Field by which the list will be sorted
	 * @param sortDirection         Direction sorting, ASC or DESC
	 * @param extension             File format
	 * @throws IOException if response.getOutputStream() fails
	 */
	@RequestMapping("public/export/{extension}")
	public void exportPublicViews(HttpServletResponse response,
								  HttpServletRequest request,
								  @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
								  @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
								  @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
								  @PathVariable String extension) throws IOException {
		String query = rawQuery.trim().toLowerCase();
		List<ViewDto> views = filterViews(viewService.getViews(ViewFetchType.PUBLIC, new I18NCustom(request)), query);
		exportViews(views, sortBy, sortDirection, response, extension);
	}

	/**
	 * Creates export of views for currently logged user.
	 *
	 * @param response              inject HttpServletResponse
	 * @param rawQuery              Search query string
	 * @param sortBy                Field by which the list will be sorted
	 * @param sortDirection         Direction sorting, ASC or DESC
	 * @param extension             File format
	 * @throws IOException if response.getOutputStream() fails
	 */
	@RequestMapping("all/export/{extension}")
	public void exportAllViews(HttpServletResponse response,
							   HttpServletRequest request,
							   @RequestParam(value = "query", required = false, defaultValue = "") String rawQuery,
							   @RequestParam(required = false, defaultValue = "translatedName") String sortBy,
							   @RequestParam(required = false, defaultValue = "ASC") SortDirection sortDirection,
							   @PathVariable String extension) throws IOException {
		String query = rawQuery.trim().toLowerCase();
		List<ViewDto> views = filterViews(viewService.getViews(ViewFetchType.ALL, new I18NCustom(request)), query);

		exportViews(views, sortBy, sortDirection, response, extension);
	}

	private List<ViewDto> filterViews(List<ViewDto> views, String query) {
		return views.stream()
				.filter(view ->
						view.getTranslatedName().toLowerCase().contains(query) ||
								view.getTranslatedDescription().toLowerCase().contains(query) ||
								view.getOwnerUsername().toLowerCase().contains(query))
				.collect(Collectors.toList());
	}

	private void exportViews(List<ViewDto> views, String sortBy, SortDirection sortDirection, HttpServletResponse response, String extension) throws IOException {
		List<ViewDto> sortedViews = views.stream().sorted(comparatorFor(sortBy, sortDirection)).collect(Collectors.toList());
		List<ExportColumn> columns = Arrays.asList(
				ExportColumnBuilder.create()
						.name(MessageHelper.getMessage("Nazwa"))
						.data(sortedViews)
						.by(ViewDto::getTranslatedName)
						.build(),
				ExportColumnBuilder.create()
						.name(MessageHelper.getMessage("Opis"))
						.data(sortedViews)
						.by(ViewDto::getTranslatedDescription)
						.build(),
				ExportColumnBuilder.create()
						.name(MessageHelper.getMessage("Wlasciciel"))
						.data(sortedViews)
						.by(ViewDto::getOwnerUsername)
						.build()
		);
		ExportModel model = ExportModel.builder()
				.title(MessageHelper.getMessage("Widoki"))
				.columns(columns)
				.build();

		ExportExtension extensionEnum = ExportExtension.valueOf(extension.toUpperCase());
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", String.format("attachment; filename=\"export.%s\"", extensionEnum.getExtension()));

		exportService.export(model, extensionEnum, response.getOutputStream());
	}

	private Comparator<ViewDto> comparatorFor(String sortBy, SortDirection sortDirection) {
		Comparator<ViewDto> comparator;
		switch (sortBy) {
		case "translatedName":
			comparator = Comparator.comparing(ViewDto::getTranslatedName, CollatorInstance.get());
			break;
		case "translatedDescription":
			comparator = Comparator.comparing(ViewDto::getTranslatedDescription, CollatorInstance.get());
			break;
		case "ownerUsername":
			comparator = Comparator.comparing(ViewDto::getOwnerUsername, CollatorInstance.get());
			break;
		default:
			throw new IllegalArgumentException();
		}

		return sortDirection.equals(SortDirection.DESC) ? comparator.reversed() : comparator;
	}
}
