package com.valdador.pwfl.translation;

import com.valdador.pwfl.translation.configElements.TranslatedFieldType;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;

import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * The translations of configuration elements (structure, document classes, links): entities with a
 * translated entity, a field type, a locale and a value, read and changed alike for each kind.
 */
public final class ConfigElementTranslations {

	private ConfigElementTranslations() {
	}

	/** The translations of the type for the locale; with field names only those fields are loaded into them. */
	public static DetachedCriteria forLocale(Class<?> type, Locale locale, String... fields) {
		DetachedCriteria dc = DetachedCriteria.forClass(type).add(Restrictions.eq("locale", locale.toString()));
		if (fields.length > 0) {
			ProjectionList projection = Projections.projectionList();
			for (String field : fields) {
				projection.add(Projections.property(field), field);
			}
			dc.setProjection(projection).setResultTransformer(Transformers.aliasToBean(type));
		}
		return dc;
	}

	/** The translation for the locale, or the element's own name or description when there is none. */
	public static String translate(Session session, Class<?> type, Long id, TranslatedFieldType fieldType, Locale locale,
			Supplier<?> element) {
		List<?> values = DetachedCriteria.forClass(type).add(Restrictions.eq("translatedEntity.id", id))
				.add(Restrictions.eq("translatedFieldType", fieldType)).add(Restrictions.eq("locale", locale.toString()))
				.setProjection(Projections.property("value")).getExecutableCriteria(session).list();
		if (!values.isEmpty()) {
			return (String) values.get(0);
		}
		Object own = element.get();
		return own == null ? null : (String) PropertyAccessorFactory.forBeanPropertyAccess(own)
				.getPropertyValue(fieldType == TranslatedFieldType.DESCRIPTION ? "description" : "name");
	}

	public static void update(Session session, Class<?> type, Long id, String value) {
		Optional.ofNullable(session.get(type, id))
				.ifPresent(t -> PropertyAccessorFactory.forBeanPropertyAccess(t).setPropertyValue("value", value));
	}

	public static void delete(Session session, Class<?> type, Long id) {
		Optional.ofNullable(session.get(type, id)).ifPresent(session::delete);
	}
}
