/*
 * Builds the structure layout of a module class from its declaration and passes it to the
 * StructureMetaObject constructor, then links each valid constructor declaration to the meta
 * constructor made from it. Invalid fields and invalid constructors are left out of the layout.
 * The linking step depends on the layout giving back its constructors in the order layoutOf added
 * them.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.struct.layout.StructureLayoutEx;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.language.model.ConstructorDeclaration;
import com.e1c.g5rt.xbsl.language.model.CtorArgument;
import com.e1c.g5rt.xbsl.language.model.ModuleClassMeta;
import com.e1c.g5rt.xbsl.language.model.StructField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Meta object of a class declared in a module: its valid fields as properties and its valid constructors (plus one
 * taking all fields when no constructor has that many arguments), each linked back to its declaration.
 */
final class ModuleMetaObject extends StructureMetaObject {

    ModuleMetaObject(ModuleClassMeta meta) {
        super(meta.getType(), layoutOf(meta));
        // Pairs each valid declaration, in order, with the next meta constructor; the all-args
        // constructor, added last, is left unpaired.
        Iterator<? extends IParameterCollection> constructors = getMetaConstructors().iterator();
        for (ConstructorDeclaration ctor : meta.getConstructors()) {
            if (!ctor.isInvalid()) {
                ctor.setMetaConstructor(constructors.next());
            }
        }
    }

    private static StructureLayoutEx layoutOf(ModuleClassMeta meta) {
        StructureLayoutEx.Builder builder = StructureLayoutEx.builder(meta.getType());
        builder.setAnnotations(meta.getAnnotations());
        for (StructField field : meta.getFields()) {
            if (!field.isInvalid()) {
                builder.addFieldWithInitValue(QNames.inStd(field.getName()), field.getTypeInfo().getTypeSet(),
                        field.getValue(), field.isReadOnly(), field.getAnnotations(), null);
            }
        }
        // Sizes are collected from every constructor, invalid ones included, and compared with the
        // count of valid fields: with three valid fields and constructors of 1 and 2 arguments, 3
        // is missing, so the all-args constructor is added.
        Set<Integer> sizes = new HashSet<>();
        for (ConstructorDeclaration ctor : meta.getConstructors()) {
            sizes.add(ctor.getArguments().size());
            if (ctor.isInvalid()) {
                continue;
            }
            // The callback makes one argument per declared argument, each naming the fields it
            // sets, when the layout asks for the list.
            builder.addConstructor(services -> {
                List<Object> args = new ArrayList<>(ctor.getArguments().size());
                for (CtorArgument arg : ctor.getArguments()) {
                    args.add(services.createArg(arg.getFieldQNames(), false, arg.getAnnotations()));
                }
                return args;
            }, ctor.getAnnotations());
        }
        if (!sizes.contains(builder.getFields().size())) {
            builder.addAllArgsConstructor();
        }
        return builder.build();
    }
}
