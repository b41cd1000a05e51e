/*
 * Extends inner-type lookup with resolving a namespace term relative to a base expression, its
 * simple type and its namespace context. The caller supplies a preLoader function and a
 * ResolverContext that gives per-item data and takes reports and namespace registrations. EMPTY
 * has no simple types and throws IllegalStateException from every lookup, so any path that
 * resolves types needs a real resolver.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.collections.Pair;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.TypeResolution;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import java8.util.function.Function;

public interface TypeResolver extends InnerTypeLookup {

	Object resolveNamespaceTerm(
			G5SimpleType typeOfBaseExpr, String exprNamesapce, ExpressionNode baseExpr,
			NamespaceTerm namespaceTerm, INamespaceContext nsContextOfBaseExpr,
			Function<G5TypeSpec, ICompileTimeMetaObject> preLoader,
			ResolverContext ctx
	);

	/**
	 * getSimpleTypes returns an empty set, while findInnerTypes, findType and resolveNamespaceTerm
	 * all throw IllegalStateException.
	 */
	TypeResolver EMPTY = new TypeResolver() {
		@Override
		public Set<G5SimpleType> getSimpleTypes() {
			return Collections.emptySet();
		}

		@Override
		public Collection<? extends InnerTypeMatch> findInnerTypes(
				LangAlias defaultLang, ModuleName currentModule, VisibilityScope visibility, G5SimpleType type,
				String namespace, ExpressionNode node
		) {
			throw new IllegalStateException();
		}

		@Override
		public IG5Type findType(
				ModuleName currentModule, G5SimpleType containingType, String namespace, ExpressionNode namespaceTermExpr
		) {
			throw new IllegalStateException();
		}

		@Override
		public Object resolveNamespaceTerm(
				G5SimpleType typeOfBaseExpr, String exprNamesapce, ExpressionNode baseExpr,
				NamespaceTerm namespaceTerm, INamespaceContext nsContextOfBaseExpr,
				Function<G5TypeSpec, ICompileTimeMetaObject> preLoader,
				ResolverContext ctx
		) {
			throw new IllegalStateException();
		}
	};

	/**
	 * Items are addressed by index, and getCount gives how many there are; getNode, getValue,
	 * getText and getRange each read the item at one index.
	 */
	interface ResolverContext {
		int getCount();

		TypeResolution getNode(int index);

		@Nullable Object getValue(int index);

		String getText(int index);

		/**
		 * Gives an item's span as a pair of integers.
		 */
		Pair<Integer, Integer> getRange(int index);

		/**
		 * Reports a problem over a span given, like getRange, as an offset and a length.
		 */
		void report(int startIndex, int endIndex, String message, CompileDiagnostic.Severity severity);

		/**
		 * Lets the resolver record a namespace with the caller's context.
		 */
		void register(Namespace namespace);
	}
}
