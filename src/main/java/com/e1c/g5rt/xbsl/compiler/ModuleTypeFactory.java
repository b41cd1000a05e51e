package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.BslObjectType;
import com.e1c.g5rt.xbsl.api.IBslModuleType;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.engine.runtime.BslModuleType;
import com.e1c.g5rt.xbsl.language.model.EnumDeclaration;
import com.e1c.g5rt.xbsl.language.model.EnumItem;
import com.e1c.g5rt.xbsl.language.model.InterfaceDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeDecl;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeMeta;
import com.e1c.g5rt.xbsl.language.model.VisibleNode;

/**
 * Makes the runtime types of the types a module declares, named in the module's namespace. A type without a written
 * visibility, or any type of a contract module, takes the module's visibility.
 */
final class ModuleTypeFactory {

    private ModuleTypeFactory() {
    }

    /**
     * Null for a declaration without a name. A contract declaration gives an abstract type, an enumeration an enum type
     * whose items are its declared items.
     */
    @Nullable
    static G5SimpleType createDeclaredType(ModuleTypeDecl decl, ModuleName moduleName, VisibilityScope scope,
            boolean inContract) {
        // A null or empty name gives no type; callers must handle null.
        if (G5Strings.isNullOrEmpty(decl.getName())) {
            return null;
        }
        QNames names = QNames.createNoCache(moduleName.namespace, decl.getName());
        if (decl instanceof EnumDeclaration) {
            // Enum items are looked up in the declaration itself, so the type sees the items as
            // declared, in their order.
            return new ModuleEnumType(names, visibility(decl, scope, inContract), (EnumDeclaration) decl);
        }
        // The last argument is true only for an interface declaration, which gives an abstract
        // type.
        return new BslModuleType(names, visibility(decl, scope, inContract), decl instanceof InterfaceDeclaration);
    }

    /** Null for a structure or class without a name. */
    @Nullable
    static BslObjectType createObjectType(ModuleTypeMeta meta, ModuleName moduleName, VisibilityScope scope,
            boolean inContract) {
        if (G5Strings.isNullOrEmpty(meta.getName())) {
            return null;
        }
        // An object type is never made abstract here.
        return new BslObjectType(QNames.createNoCache(moduleName.namespace, meta.getName()),
                visibility(meta, scope, inContract), false);
    }

    /** An enumeration declared in a module; an item is the node that declares it. */
    private static final class ModuleEnumType extends G5EnumType implements IBslModuleType {

        private final EnumDeclaration decl;

        ModuleEnumType(QNames names, VisibilityScope visibility, EnumDeclaration decl) {
            super(names, visibility);
            this.decl = decl;
        }

        @Override
        public Term getOwnName() {
            // The own name is the simple name, without the module's namespace.
            return getQNames().getName();
        }

        @Override
        @Nullable
        public Object getByName(String itemName) {
            for (EnumItem item : decl.getItems()) {
                // Items without a name never match. The comparison is exact and case-sensitive,
                // and the first item of a repeated name wins.
                if (item.getName() != null && item.getName().equals(itemName)) {
                    return item;
                }
            }
            return null;
        }
    }

    private static VisibilityScope visibility(VisibleNode node, VisibilityScope scope, boolean inContract) {
        // In a contract module any written visibility is ignored. Elsewhere the written visibility
        // applies only when at least one is written.
        return inContract || node.getVisibilityScopes().isEmpty() ? scope : node.getVisibilityScope();
    }
}
