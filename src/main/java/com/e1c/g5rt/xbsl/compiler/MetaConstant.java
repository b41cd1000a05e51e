/*
 * Copies a parsed constant declaration into an IMetaConstant: owner type spec, type set, qualified
 * names, value and visibility. All of these are read once in the constructor and kept in final
 * fields. The names are qualified by owner and module through CompilerTypeUtils.createQNames.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;

final class MetaConstant implements IMetaConstant {
	private final QNames qNames;
	private final VisibilityScope visibilityScope;
	private final Object value;
	private final G5TypeSet types;
	private final G5TypeSpec owner;
	private final ModuleName moduleName;

	public MetaConstant(ModuleName moduleName, ConstantDeclaration node) {
		owner = CompilerTypeUtils.specOfNode(node);
		types = G5TypeSet.typeSet(node.getTypeInfo().getTypeSet());
		qNames = CompilerTypeUtils.createQNames(owner, moduleName, node.getName());
		value = node.getValue();
		this.moduleName = moduleName;
		// When the owner is abstract, the constant takes the owner's visibility instead of its
		// own. With a null owner, the declaration's visibility is used.
		visibilityScope = owner != null && owner.isAbstract() ? owner.getVisibilityScope() : node.getVisibilityScope();
	}

	@Override
	public QNames getQNames() {
		return qNames;
	}

	public VisibilityScope getVisibilityScope() {
		return visibilityScope;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public G5TypeSet getTypes() {
		return types;
	}

	@Override
	public String toString() {
		// Shows the full qualified name in the default language.
		return qNames.getFullNameInDefault();
	}

	public G5TypeSpec owner() {
		return owner;
	}

	public ModuleName getModuleName() {
		return moduleName;
	}
}
