package com.valdador.pwfl.web.support;

import com.valdador.pwfl.administration.archive.DocumentClassAssociation;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.CipherAlgorithm;
import com.valdador.pwfl.archive.CipherMode;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassAssociationService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.ExpirationType;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.web.dto.archive.CipherAlgorithmDto;
import com.valdador.pwfl.web.dto.archive.CipherModeDto;
import com.valdador.pwfl.web.dto.archive.CreateDocumentClassDto;
import com.valdador.pwfl.web.dto.archive.DocumentClassDto;
import com.valdador.pwfl.web.dto.archive.ExpirationTypeDto;
import com.valdador.pwfl.web.dto.archive.ReadDocumentClassDto;
import com.valdador.pwfl.web.dto.archive.UpdateDocumentClassDto;
import com.valdador.pwfl.web.ui.DivanteColor;
import com.valdador.pwfl.web.ui.DivanteIcon;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class DocumentClassMapper {

	/**
	 * Loads the entity for updates and supplies translated names and descriptions when the entity
	 * carries none.
	 */
	@Autowired
	private DocumentClassService documentClassService;
	/**
	 * Resolves the DTO's directory id on the way in and reloads an entity's directory on the way
	 * out.
	 */
	@Autowired
	private ArchiveStorageService archiveStorageService;
	@Autowired
	private DirectoryMapper directoryMapper;
	/**
	 * Lists the associations in which a class is the parent, used to collect child class names.
	 */
	@Autowired
	private DocumentClassAssociationService documentClassAssociationService;

	/**
	 * Creates new {@link DocumentClass} object from {@link CreateDocumentClassDto} object.
	 *
	 * @param createDocumentClassDto Object from which the {@link DocumentClass} object will be created.
	 * @return {@link DocumentClass} object created based on {@link CreateDocumentClassDto} object.
	 */
	public DocumentClass toEntity(CreateDocumentClassDto createDocumentClassDto) {
		// Starts from a blank entity, so a field the DTO leaves null, such as the maximum file
		// size, keeps whatever default DocumentClass itself gives it.
		DocumentClass documentClass = new DocumentClass();

		// Trims the name, then passes it through Jsoup with the basic safelist, which keeps simple
		// formatting tags and strips everything else before the value is stored.
		final String documentClassName = Jsoup.clean(createDocumentClassDto.getName().trim(), Safelist.basic());
		documentClass.setName(documentClassName);

		// A null description is stored as an empty string rather than null; a present one is
		// trimmed and cleaned like the name.
		final String documentClassDescription = createDocumentClassDto.getDescription() != null
				? Jsoup.clean(createDocumentClassDto.getDescription().trim(), Safelist.basic())
				: "";
		documentClass.setDescription(documentClassDescription);

		if (createDocumentClassDto.getMaxFileSizeMb() != null) {
			documentClass.setMaxFileSize(createDocumentClassDto.getMaxFileSizeMb() * 1024);
		}

		final ExpirationType expirationType = createDocumentClassDto.getExpirationType();
		// Expiration is kept only when both a type and a non-blank value arrive; otherwise the
		// type falls back to "on" with an empty value, so a type sent without a value is dropped.
		if (expirationType != null && !StringUtils.isBlank(createDocumentClassDto.getExpiration())) {
			documentClass.setExpirationType(expirationType.getValue());
			documentClass.setExpiration(createDocumentClassDto.getExpiration());
		} else {
			documentClass.setExpirationType("on");
			documentClass.setExpiration("");
		}

		// The directory is mandatory on create: a missing id fails before any lookup, and an id
		// with no matching directory fails with a message that includes the id.
		if (createDocumentClassDto.getDirectoryId() == null) {
			throw new ServiceException(MessageHelper.getMessage("Nie_wybrano_katalogu"));
		}
		final Directory directory = archiveStorageService.getDirectory(createDocumentClassDto.getDirectoryId());
		if (directory == null) {
			throw new ServiceException(MessageHelper.getMessage("Nie_znaleziono_katalogu", createDocumentClassDto.getDirectoryId()));
		}
		documentClass.setDirectory(directory);

		documentClass.setIndexing(createDocumentClassDto.isIndexing());

		// The encoding flag must be set before the cipher blocks below, because they read it back
		// from the entity rather than from the DTO.
		documentClass.setEncoding(createDocumentClassDto.isEncoding());
		documentClass.setCompressing(createDocumentClassDto.isCompressing());

		documentClass.setShowByLink(createDocumentClassDto.isShowByLink());

		final CipherAlgorithm cipherAlgorithm = createDocumentClassDto.getCipherAlgorithm();
		final CipherMode cipherMode = createDocumentClassDto.getCipherMode();
		// Algorithm name and key length are kept only when an algorithm is given and encoding is
		// on; otherwise they are reset to an empty name and zero, so a key length sent with
		// encoding off is discarded.
		if (cipherAlgorithm != null && documentClass.isEncoding()) {
			documentClass.setCipherAlgorithm(cipherAlgorithm.name());
			documentClass.setKeyLength(createDocumentClassDto.getKeyLength());
		} else {
			documentClass.setCipherAlgorithm("");
			documentClass.setKeyLength((long) 0);
		}

		if (cipherAlgorithm != null && documentClass.isEncoding()) {
			// Without a chosen mode AES takes GCM; the other algorithms have no GCM, so they keep ECB.
			documentClass.setCipherMode(cipherMode != null ? cipherMode : cipherAlgorithm == CipherAlgorithm.AES ? CipherMode.GCM : CipherMode.ECB);
		} else {
			// Clearing the mode here means all three cipher fields are either set together or
			// reset together.
			documentClass.setCipherMode(null);
		}

		// A blank logical connection falls back to DocumentClass.DEFAULT_LOGICAL_CONNECTION,
		// unlike the update path, which keeps the stored value.
		if (StringUtils.isNotBlank(createDocumentClassDto.getLogicalConnection())) {
			documentClass.setLogicalConnection(createDocumentClassDto.getLogicalConnection());
		} else {
			documentClass.setLogicalConnection(DocumentClass.DEFAULT_LOGICAL_CONNECTION);
		}
		documentClass.setIconName(DivanteIcon.fromCode(createDocumentClassDto.getIconName()));
		documentClass.setIconColor(DivanteColor.fromCode(createDocumentClassDto.getIconColor()));

		// trimToNull turns blank extension lists into null and trims the rest, so "  pdf,docx " is
		// stored as "pdf,docx" and "   " as null.
		documentClass.setAllowedExtensions(StringUtils.trimToNull(createDocumentClassDto.getAllowedExtensions()));
		documentClass.setBlockedExtensions(StringUtils.trimToNull(createDocumentClassDto.getBlockedExtensions()));

		return documentClass;
	}

	/**
	 * Updates the existing {@link DocumentClass} object with the data of {@link UpdateDocumentClassDto} object.
	 *
	 * @param updateDocumentClassDto Object from which the {@link DocumentClass} object will be updated.
	 * @param documentClassId        id of {@link DocumentClass}
	 * @return {@link DocumentClass} object updated based on {@link UpdateDocumentClassDto} object.
	 */
	public DocumentClass toEntity(UpdateDocumentClassDto updateDocumentClassDto, Long documentClassId) {
		// Mutates the entity returned by the service in place and returns that same instance; this
		// method does not save it.
		DocumentClass documentClass = documentClassService.get(documentClassId);

		// An unknown id raises a ServiceException carrying the id before any field is touched.
		if (documentClass == null) {
			throw new ServiceException(MessageHelper.getMessage("Nie_znaleziono_klasy_dokumentow", documentClassId));
		}

		final String documentClassName = Jsoup.clean(updateDocumentClassDto.getName().trim(), Safelist.basic());
		documentClass.setName(documentClassName);

		final String documentClassDescription = updateDocumentClassDto.getDescription() != null
				? Jsoup.clean(updateDocumentClassDto.getDescription().trim(), Safelist.basic())
				: "";
		documentClass.setDescription(documentClassDescription);

		// A null size leaves the stored limit unchanged; otherwise it is scaled by 1024 as on
		// create.
		if (updateDocumentClassDto.getMaxFileSizeMb() != null) {
			documentClass.setMaxFileSize(updateDocumentClassDto.getMaxFileSizeMb() * 1024);
		}

		final ExpirationType expirationType = updateDocumentClassDto.getExpirationType();
		// Unlike the size, expiration is always overwritten: no type or a blank value resets it to
		// "on" with an empty value.
		if (expirationType != null && !StringUtils.isBlank(updateDocumentClassDto.getExpiration())) {
			documentClass.setExpirationType(expirationType.getValue());
			documentClass.setExpiration(updateDocumentClassDto.getExpiration());
		} else {
			documentClass.setExpirationType("on");
			documentClass.setExpiration("");
		}

		// Replaces the directory with the one found for the DTO's id; a null result raises a
		// ServiceException with that id.
		final Directory directory = archiveStorageService.getDirectory(updateDocumentClassDto.getDirectoryId());
		if (directory == null) {
			throw new ServiceException(MessageHelper.getMessage("Nie_znaleziono_katalogu", updateDocumentClassDto.getDirectoryId()));
		}
		documentClass.setDirectory(directory);

		documentClass.setIndexing(updateDocumentClassDto.isIndexing());

		documentClass.setEncoding(updateDocumentClassDto.isEncoding());
		documentClass.setCompressing(updateDocumentClassDto.isCompressing());

		documentClass.setShowByLink(updateDocumentClassDto.isShowByLink());

		final CipherAlgorithm cipherAlgorithm = updateDocumentClassDto.getCipherAlgorithm();
		final CipherMode cipherMode = updateDocumentClassDto.getCipherMode();
		// Same cipher rules as on create: turning encoding off wipes the stored algorithm, key
		// length and mode.
		if (cipherAlgorithm != null && documentClass.isEncoding()) {
			documentClass.setCipherAlgorithm(cipherAlgorithm.name());
			documentClass.setKeyLength(updateDocumentClassDto.getKeyLength());
		} else {
			documentClass.setCipherAlgorithm("");
			documentClass.setKeyLength((long) 0);
		}

		if (cipherAlgorithm != null && documentClass.isEncoding()) {
			// Without a chosen mode AES takes GCM; the other algorithms have no GCM, so they keep ECB.
			documentClass.setCipherMode(cipherMode != null ? cipherMode : cipherAlgorithm == CipherAlgorithm.AES ? CipherMode.GCM : CipherMode.ECB);
		} else {
			documentClass.setCipherMode(null);
		}

		// A blank logical connection keeps the value already stored instead of applying the
		// default.
		if (StringUtils.isNotBlank(updateDocumentClassDto.getLogicalConnection())) {
			documentClass.setLogicalConnection(updateDocumentClassDto.getLogicalConnection());
		}
		documentClass.setIconName(DivanteIcon.fromCode(updateDocumentClassDto.getIconName()));
		documentClass.setIconColor(DivanteColor.fromCode(updateDocumentClassDto.getIconColor()));
		documentClass.setAllowedExtensions(StringUtils.trimToNull(updateDocumentClassDto.getAllowedExtensions()));
		documentClass.setBlockedExtensions(StringUtils.trimToNull(updateDocumentClassDto.getBlockedExtensions()));

		return documentClass;
	}

	/**
	 * Creates new {@link DocumentClassDto} object from {@link DocumentClass} object.
	 *
	 * @param documentClass Object from which the {@link DocumentClassDto} object will be created.
	 * @return {@link DocumentClassDto} object created based on {@link DocumentClass} object.
	 */
	public DocumentClassDto toDocumentClassDto(DocumentClass documentClass) {
		// The directory is reloaded by its id through the storage service, with "rootDir" and
		// "device" passed along, before DirectoryMapper converts it; a class without a directory
		// gets a null directory in the DTO.
		Directory directory = documentClass.getDirectory();
		if (directory != null) {
			directory = archiveStorageService.getDirectory(directory.getId(), "rootDir", "device");
		}
		// The stored type string is matched case-insensitively against each ExpirationType value;
		// the first match wins, and no match gives the DTO a null type.
		final Optional<ExpirationType> expirationType = Arrays.stream(ExpirationType.values())
				.filter(type -> type.getValue().equalsIgnoreCase(documentClass.getExpirationType()))
				.findFirst();
		// Matched case-insensitively by enum name, so the empty string stored when encoding is off
		// finds nothing and the DTO gets null.
		final Optional<CipherAlgorithm> cipherAlgorithm = Arrays.stream(CipherAlgorithm.values())
				.filter(type -> type.name().equalsIgnoreCase(documentClass.getCipherAlgorithm()))
				.findFirst();
		CipherMode cipherMode = documentClass.getCipherMode();

		// A non-blank translated name on the entity is used as is; otherwise the service looks up
		// the NAME translation by class id. The description below follows the same rule.
		String translatedName = StringUtils.isNotBlank(documentClass.getTranslatedName())
				? documentClass.getTranslatedName()
				: documentClassService.getDocumentClassTranslation(
				documentClass.getId(),
				TranslatedFieldType.NAME);

		String translatedDescription = StringUtils.isNotBlank(documentClass.getTranslatedDescription())
				? documentClass.getTranslatedDescription()
				: documentClassService.getDocumentClassTranslation(
				documentClass.getId(),
				TranslatedFieldType.DESCRIPTION);

		// maxFileSizeMb reverses the storage scaling, turning 5120 back into 5, and a null limit
		// stays null; icon name and color are sent as their codes.
		return DocumentClassDto.builder()
				.id(documentClass.getId())
				.name(documentClass.getName())
				.translatedName(translatedName)
				.description(documentClass.getDescription())
				.translatedDescription(translatedDescription)
				.maxFileSizeMb(documentClass.getMaxFileSize() != null ? documentClass.getMaxFileSize() / 1024 : null)
				.expirationType(expirationType.map(ExpirationTypeDto::from).orElse(null))
				.expiration(documentClass.getExpiration())
				.directory(directory != null ? directoryMapper.fromEntity(directory) : null)
				.indexing(documentClass.isIndexing())
				.encoding(documentClass.isEncoding())
				.cipherAlgorithm(cipherAlgorithm.map(CipherAlgorithmDto::from).orElse(null))
				.keyLength(documentClass.getKeyLength())
				.cipherMode(cipherMode != null ? CipherModeDto.from(cipherMode) : null)
				.compressing(documentClass.isCompressing())
				.showByLink(documentClass.isShowByLink())
				.logicalConnection(documentClass.getLogicalConnection())
				.iconName(documentClass.getIconName().getCode())
				.iconColor(documentClass.getIconColor().getCode())
				.allowedExtensions(documentClass.getAllowedExtensions())
				.blockedExtensions((documentClass.getBlockedExtensions()))
				.build();
	}

	/**
	 * Creates new {@link ReadDocumentClassDto} object from {@link DocumentClass} object.
	 *
	 * @param documentClass Object from which the {@link ReadDocumentClassDto} object will be created.
	 * @return {@link ReadDocumentClassDto} object created based on {@link DocumentClass} object.
	 */
	public ReadDocumentClassDto toReadDocumentClassDto(DocumentClass documentClass) {
		String translatedName = StringUtils.isNotBlank(documentClass.getTranslatedName())
				? documentClass.getTranslatedName()
				: documentClassService.getDocumentClassTranslation(
				documentClass.getId(),
				TranslatedFieldType.NAME);

		String translatedDescription = StringUtils.isNotBlank(documentClass.getTranslatedDescription())
				? documentClass.getTranslatedDescription()
				: documentClassService.getDocumentClassTranslation(
				documentClass.getId(),
				TranslatedFieldType.DESCRIPTION);
		// For each association where this class is the parent, the child's translated name is
		// looked up by id, one service call per child, in the order the service returns them; a
		// class with no children gets an empty list.
		List<String> childAssociatedClassesNames = documentClassAssociationService
				.getDocClassAssociationsForParentDocClass(documentClass.getId()).stream()
				.map(DocumentClassAssociation::getChildClass)
				.map(DocumentClass::getId)
				.map(childClassId -> documentClassService.getDocumentClassTranslation(
						childClassId,
						TranslatedFieldType.NAME)
				).collect(Collectors.toList());

		return ReadDocumentClassDto.builder()
				.id(documentClass.getId())
				.name(documentClass.getName())
				.translatedName(translatedName)
				.description(documentClass.getDescription())
				.translatedDescription(translatedDescription)
				.orderId(documentClass.getOrderId())
				.iconName(documentClass.getIconName().getCode())
				.iconColor(documentClass.getIconColor().getCode())
				.childAssociatedClassesNames(childAssociatedClassesNames)
				.build();
	}
}
