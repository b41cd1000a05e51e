/*
 * Describes one declared field as a compile-time meta property. The constructor reads everything
 * it needs from the FieldDeclaration once: it turns the field's type info into a type set and
 * builds qualified names from the owning type spec, module name and field name. Each accessor then
 * returns the stored value without any further lookup.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.model.AnnotatedNode;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

final class CtMetaProperty implements ICompileTimeMetaProperty {

	private final QNames qNames;
	private final VisibilityScope visibility;
	private final boolean writable;
	private final Set<IG5Type> types;
	private final Set<G5Annotation> annotations;
	private final ModuleName moduleName;
	private final G5TypeSpec owner;

	public CtMetaProperty(ModuleName moduleName, FieldDeclaration field) {
		this.owner = CompilerTypeUtils.specOfNode(field);
		this.writable = field.isWritable();
		this.types = G5TypeSet.typeSet(field.getTypeInfo().getTypeSet());
		// Only fields that are AnnotatedNode instances carry annotations; any other field gets an
		// empty set rather than null.
		this.annotations = field instanceof AnnotatedNode ? ((AnnotatedNode)field).getAnnotations() : Collections.<G5Annotation>emptySet();
		// Depends on owner, so it must stay after the owner field is assigned above.
		this.qNames = CompilerTypeUtils.createQNames(owner, moduleName, field.getName());
		this.moduleName = moduleName;
		this.visibility = field.getVisibilityScope();
	}

	@Override
	public QNames getQNames() {
		return qNames;
	}

	@Override
	public VisibilityScope getVisibilityScope() {
		return visibility;
	}

	@Override
	public boolean isWriteable() {
		return writable;
	}

	@Override
	public Collection<IG5Type> getTypes() {
		return types;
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

	public Set<G5Annotation> getAnnotations() {
		return annotations;
	}
}
