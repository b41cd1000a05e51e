/*
 * Captures a parsed method declaration as compile-time method metadata: owner, return types,
 * flags, annotations, qualified names, parameters and visibility, all fixed at construction. The
 * parameter accessors index into a list that skips unnamed parameters, so indexes count named
 * parameters only. The one mutable flag is isOverride, which stays false until markOverride is
 * called.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.model.InterfaceDeclaration;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.utils.compiletime.BslMetaParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class MetaMethod implements ICompileTimeMetaMethod {
	private final Set<IG5Type> returnTypes;
	private final Set<G5Annotation> annotations;
	private final QNames qNames;
	private final VisibilityScope visibilityScope;
	private final List<BslMetaParameter> parameters;
	private final boolean hasReturnValue;
	private final boolean isFinal;
	private final boolean isAbstract;
	private final ModuleName moduleName;
	private final G5TypeSpec owner;
	/**
	 * A non-static method of a type with base types: it may implement an abstract method of a base.
	 */
	private final boolean isImplementation;
	/**
	 * Left non-final and false by default; only markOverride sets it.
	 */
	private boolean isOverride;

	public MetaMethod(ModuleName moduleName, MethodDeclaration node, Set<IG5Type> returnTypes) {
		// Computed first because qNames, visibility and isImplementation below all read owner.
		this.owner = ownerOf(node);
		this.returnTypes = G5TypeSet.typeSet(returnTypes);
		this.hasReturnValue = node.hasReturnValue();
		this.isAbstract = node.isAbstract();
		this.isFinal = node.isFinal();
		this.annotations = node.getAnnotations();
		this.qNames = CompilerTypeUtils.createQNames(owner, moduleName, node.getName());

		// A declaration with no parameters shares the immutable empty list instead of allocating
		// one.
		if (node.getParameters().size() == 0) {
			this.parameters = Collections.emptyList();
		} else {
			this.parameters = new ArrayList<>(node.getParameters().size());
			for (ParameterDeclaration parameter : node.getParameters()) {
				// Skipping changes indexes. For example, with three declared parameters where the
				// second has no name, getParametersCount returns 2 and index 1 refers to the third
				// declared parameter.
				if (G5Strings.isNullOrEmpty(parameter.getName())) {
					// unnamed parameters are skipped
					continue;
				}
				parameters.add(createParameter(parameter));
			}
		}
		// An abstract method takes its owner's visibility, so here owner must be non-null or this
		// line throws NullPointerException.
		this.visibilityScope = isAbstract ? owner.getVisibilityScope() : node.getVisibilityScope();
		this.moduleName = moduleName;
		// True only for a method that is not abstract and not static, whose owner is non-null and
		// has at least one base spec.
		this.isImplementation = !isAbstract && !node.isStatic() && owner != null && !owner.getBaseSpecs().isEmpty();
	}

	/** The contract type a method is declared in, or else the module's type. */
	private static G5TypeSpec ownerOf(MethodDeclaration node) {
		// The nearest enclosing InterfaceDeclaration decides the owner; only when there is none is
		// the node's own type spec used.
		InterfaceDeclaration contract = EcoreModelUtils.findAncestor(node, InterfaceDeclaration.class);
		return contract != null ? contract.getModuleType().getSpec() : CompilerTypeUtils.specOfNode(node);
	}

	private static BslMetaParameter createParameter(ParameterDeclaration parameter) {
		final boolean hasDefault = parameter.hasDefaultValue();
		// Captured once in a final local, so the default-value supplier returns the same object on
		// every call. A parameter without a default gets a null supplier.
		final Object value = parameter.getValue();

		return BslMetaParameter.param(
				Term.termNoCache(parameter.getName()),
				hasDefault ? () -> value : null,
				parameter.getTypeInfo() == null ? G5TypeSet.emptyTypeSet() : parameter.getTypeInfo().getTypeSet(),
				parameter.getAnnotations()
		);
	}

	public void markOverride() {
		isOverride = true;
	}

	public boolean isImplementation() {
		return isImplementation;
	}

	public boolean isFinal() {
		return isFinal;
	}

	@Override
	public int getParametersCount() {
		return parameters.size();
	}

	@Override
	public boolean parameterHasDefaultValue(int indexOfArgument) {
		// Indexes outside the filtered list throw IndexOutOfBoundsException from List.get, and the
		// same holds for the other per-parameter getters.
		return parameters.get(indexOfArgument).hasDefaultValue();
	}

	public Object getParameterDefaultValue(int indexOfArgument) {
		return parameters.get(indexOfArgument).getDefaultValue();
	}

	@Override
	public Collection<? extends IG5TypeRef> getParameterTypes(int indexOfArgument) {
		return parameters.get(indexOfArgument).getTypes();
	}

	public Set<G5Annotation> getParameterAnnotations(int indexOfArgument) {
		return parameters.get(indexOfArgument).getAnnotations();
	}

	@Override
	public QNames getQNames() {
		return qNames;
	}

	@Override
	public VisibilityScope getVisibilityScope() {
		return visibilityScope;
	}

	@Override
	public boolean hasReturnValue() {
		return hasReturnValue;
	}

	@Override
	public Collection<IG5Type> getReturnTypes() {
		return returnTypes;
	}

	@Override
	public boolean isAbstract() {
		return isAbstract;
	}

	@Override
	public boolean isOverride() {
		return isOverride;
	}

	@Override
	public String getParameterName(int indexOfArgument, LangAlias lang) {
		// The stored Term is turned into the name for the requested language.
		return parameters.get(indexOfArgument).getName().inLang(lang);
	}

	public ModuleName getModuleName() {
		return moduleName;
	}

	@Override
	public String toString() {
		return qNames.getFullNameInDefault();
	}

	@Override
	public G5TypeSpec owner() {
		return owner;
	}

	@Override
	public Set<G5Annotation> getAnnotations() {
		return annotations;
	}
}
