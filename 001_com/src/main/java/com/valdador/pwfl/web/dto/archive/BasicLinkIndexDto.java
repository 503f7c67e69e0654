/*
 * Exposes a link index with both its stored name and its translated name.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.LinkIndex;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.translation.configElements.TranslatedFieldType;
import com.valdador.pwfl.util.ServiceFactory;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class BasicLinkIndexDto {

    private Long id;

    private String name;

    private String translatedName;

    /**
     * Package-private, so only code in this package can build one. The translated name is looked
     * up on every call through the link service, using the index id.
     */
    static BasicLinkIndexDto fromEntity(LinkIndex linkIndex) {
        LinkService linkService = ServiceFactory.getLinkService();
        return BasicLinkIndexDto.builder()
                .id(linkIndex.getId())
                .name(linkIndex.getName())
                .translatedName(linkService.getLinkIndexTranslation(linkIndex.getId(), TranslatedFieldType.NAME))
                .build();
    }
}
