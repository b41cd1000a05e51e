package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.IG5InnerTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;

import java.util.Collection;
import java.util.Set;

public interface InnerTypeLookup {
	/**
	 * An inner type found by lookup together with the start and end positions it matched.
	 */
	class InnerTypeMatch {
		public final IG5InnerTypeSpec innerTypeSpec;
		public final int start;
		public final int end;

		public InnerTypeMatch(IG5InnerTypeSpec innerTypeSpec, int start, int end) {
			this.innerTypeSpec = innerTypeSpec;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Simple types this lookup can search for inner types.
	 */
	Set<G5SimpleType> getSimpleTypes();

	/**
	 * @param defaultLang - язык по умолчанию для поиска
	 * @param visibilityScope - контекст видимости
	 * @param containingType - простой тип владелец вложенного
	 * @param namespace - пространство имен
	 * @return все внуренние типы с иденитификатором {@code namespace}
	 */
	Collection<? extends InnerTypeMatch> findInnerTypes(
			LangAlias defaultLang, ModuleName currentModule, VisibilityScope visibilityScope, G5SimpleType containingType,
			String namespace, ExpressionNode namespaceTermExpr
	);

	/**
	 * @param containingType - простой тип владелец вложенного
	 * @return внутренний тип с идентификатором {@code namespace} или null
	 */
	@Nullable
	IG5Type findType(
			ModuleName currentModule, G5SimpleType containingType, String namespace, ExpressionNode namespaceTermExpr
	);
}
