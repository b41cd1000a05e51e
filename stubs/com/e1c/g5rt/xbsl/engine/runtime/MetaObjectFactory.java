// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeSpecRef;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.xbsl.api.CompileMetaObjectBase;
import com.e1c.g5rt.xbsl.api.GettingMetaObjectException;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.IndexOperatorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import java8.util.function.Function;

/** Makes the meta object of a type with the members it inherits from its base types. */
public final class MetaObjectFactory {

    private MetaObjectFactory() {
    }

    /** Stops compile-time evaluation (the value is then computed at run time). */
    public static class RuntimeAbort extends RuntimeException {
    }

    /** What a member lookup works on: the type's own meta object and the (complete) meta objects of its bases. */
    public static final class LookupContext {

        public final ICompileTimeMetaObject own;
        public final List<ICompileTimeMetaObject> bases;

        LookupContext(ICompileTimeMetaObject own, List<ICompileTimeMetaObject> bases) {
            this.own = own;
            this.bases = bases;
        }
    }

    /** Finds the instance members of a type, its own and inherited ones. */
    public interface MemberLookup {

        Collection<? extends ICompileTimeMetaMethod> findPermanentMetaMethod(Name name);

        Collection<ICompileTimeMetaProperty> findPermanentMetaProperty(Name name);
    }

    /**
     * The meta object of {@code spec}: its own one from {@code specMetaFactory} (kept in {@code realSpecMap}), for a
     * type with bases wrapped so that instance members are found through {@code lookupFactory} (kept in
     * {@code calcSpecMap}).
     *
     * @param reuse  whether a meta object already in {@code calcSpecMap} is returned
     * @throws GettingMetaObjectException if the factory has no meta object for the type or one of its bases
     */
    public static ICompileTimeMetaObject create(G5TypeSpec spec, Function<G5TypeSpec, ICompileTimeMetaObject> specMetaFactory,
            Function<LookupContext, ? extends MemberLookup> lookupFactory, Map<G5TypeSpec, ICompileTimeMetaObject> realSpecMap,
            Map<G5TypeSpec, ICompileTimeMetaObject> calcSpecMap, boolean reuse) {
        ICompileTimeMetaObject result = reuse ? calcSpecMap.get(spec) : null;
        if (result != null) {
            return result;
        }
        ICompileTimeMetaObject own = realSpecMap.get(spec);
        if (own == null) {
            own = specMetaFactory.apply(spec);
            if (own == null) {
                throw new GettingMetaObjectException("No meta object of type " + spec);
            }
            realSpecMap.put(spec, own);
        }
        List<ICompileTimeMetaObject> bases = new ArrayList<>();
        for (IG5TypeSpecRef base : spec.getBaseSpecs()) {
            bases.add(create(base.getSpec(), specMetaFactory, lookupFactory, realSpecMap, calcSpecMap, reuse));
        }
        result = bases.isEmpty() ? own : new Inherited(own, lookupFactory.apply(new LookupContext(own, bases)));
        calcSpecMap.put(spec, result);
        return result;
    }

    /** A meta object whose instance members come from a lookup, the rest from the type's own meta object. */
    private static final class Inherited extends CompileMetaObjectBase {

        private final ICompileTimeMetaObject own;
        private final MemberLookup lookup;

        Inherited(ICompileTimeMetaObject own, MemberLookup lookup) {
            this.own = own;
            this.lookup = lookup;
        }

        @Override
        public G5TypeSpec owner() {
            return own.owner();
        }

        @Override
        public Collection<? extends ICompileTimeMetaMethod> findPermanentMetaMethod(Name name) {
            return lookup.findPermanentMetaMethod(name);
        }

        @Override
        public Collection<ICompileTimeMetaProperty> findPermanentMetaProperty(Name name) {
            return lookup.findPermanentMetaProperty(name);
        }

        @Override
        public Collection<? extends ICompileTimeMetaMethod> findStaticMetaMethod(Name name) {
            return own.findStaticMetaMethod(name);
        }

        @Override
        public Collection<ICompileTimeMetaMethod> getPermanentMetaMethods() {
            return own.getPermanentMetaMethods();
        }

        @Override
        @SuppressWarnings("rawtypes")
        public Collection getStaticMetaMethods() {
            return own.getStaticMetaMethods();
        }

        @Override
        public Collection<? extends IParameterCollection> getMetaConstructors() {
            return own.getMetaConstructors();
        }

        @Override
        public Collection<? extends IMetaConstant> getMetaConstants() {
            return own.getMetaConstants();
        }

        @Override
        public IndexOperatorInfo getIndexOperatorInfo() {
            return own.getIndexOperatorInfo();
        }

        @Override
        public boolean hasDynamicMethods() {
            return own.hasDynamicMethods();
        }

        @Override
        public boolean hasDynamicProperties() {
            return own.hasDynamicProperties();
        }
    }
}
