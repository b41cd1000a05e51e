/*
 * Supplies the single shared process object used where compile-time code needs an IBslProcess.
 * Only toString, getEnvironment and getCaches do work; every other method throws the shared
 * UnsupportedOperation instance. The environment answers type, meta-object and type-name lookups
 * from G5Types and CoreLibMetaFactory and throws the same exception when a lookup finds nothing;
 * its remaining methods also throw. Callers therefore see one exception type for anything this
 * process cannot answer.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.core.debug.IProcessUnderDebug;
import com.e1c.g5rt.types.G5SingletonType;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.G5Types;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutEx;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.BslException;
import com.e1c.g5rt.xbsl.api.IAttachedObjects;
import com.e1c.g5rt.xbsl.api.IBslCaches;
import com.e1c.g5rt.xbsl.api.IBslInterpreter;
import com.e1c.g5rt.xbsl.api.IBslProcess;
import com.e1c.g5rt.xbsl.api.ILiteralLoader;
import com.e1c.g5rt.xbsl.api.IMetaObject;
import com.e1c.g5rt.xbsl.api.IRuntimeEnvironment;
import com.e1c.g5rt.xbsl.api.IStackFrame;
import com.e1c.g5rt.xbsl.engine.corelib.impl.CoreLibMetaFactory;
import com.e1c.g5rt.xbsl.engine.runtime.BslOperations;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZoneId;

final class CompileProcess implements IBslProcess
{
    /**
     * All users share this instance and therefore share its caches, including one meta-object map.
     */
    static final CompileProcess INSTANCE = new CompileProcess();

    private final CompileCaches caches = new CompileCaches();

    @Override
    public String toString(final Object instance)
    {
        // Formats values through the same BslOperations routine, passing this process as the
        // context.
        return BslOperations.toString(this, instance);
    }

    @Override
    public IRuntimeEnvironment getEnvironment()
    {
        return CompileEnvironment.INSTANCE;
    }

    @Override
    public <T extends AutoCloseable> T registerResource(final T resource)
    {
        // Resources cannot be registered, so any code path that opens closeable resources fails
        // here.
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public <T extends AutoCloseable> T registerResourceSilent(final T resource)
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public void unregisterResource(final AutoCloseable resource)
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public IStackFrame getStackFrame()
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public BslException getCurrentException()
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public IProcessUnderDebug getDebugProxy()
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public IBslInterpreter getInterpreter()
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public IBslCaches getCaches()
    {
        // Always returns the same CompileCaches object, so meta objects put into its map stay
        // available to every later caller.
        return caches;
    }

    @Override
    public <T> T getService(final Class<T> serviceClazz)
    {
        throw UnsupportedOperation.INSTANCE;
    }

    @Override
    public String getBslStackTrace()
    {
        throw UnsupportedOperation.INSTANCE;
    }

    private static final class CompileCaches implements IBslCaches
    {
        /**
         * The meta-object map is the only working cache; it starts with capacity 100, and the
         * other cache getters throw.
         */
        private final Map<G5TypeSpec, IMetaObject> metaObjectsCache = new HashMap<>(100);

        @Override
        public Map getMetaCache()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public Map<G5TypeSpec, IMetaObject> getMetaObjectsCache()
        {
            return metaObjectsCache;
        }

        @Override
        public Map<G5SingletonType, Object> getSingletonCache()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public Map<IG5StructuralType, IStructureLayoutEx> getStructureLayoutsCache()
        {
            throw UnsupportedOperation.INSTANCE;
        }
    }

    private static final class CompileEnvironment implements IRuntimeEnvironment
    {
        static final CompileEnvironment INSTANCE = new CompileEnvironment();

        @Override
        public IG5Type getType(Object instance)
        {
            // An object whose type G5Types cannot determine produces UnsupportedOperation rather
            // than a null type.
            final IG5Type result = G5Types.tryGetTypeFromObject(instance);

            if (result == null)
            {
                throw UnsupportedOperation.INSTANCE;
            }

            return result;
        }

        @Override
        public IMetaObject getMetaObject(final G5TypeSpec ownerSpec)
        {
            // Only meta objects known to CoreLibMetaFactory are available; any other owner spec
            // throws.
            final IMetaObject metaObject = CoreLibMetaFactory.getMetaObject(ownerSpec);

            if (metaObject == null)
            {
                throw UnsupportedOperation.INSTANCE;
            }

            return metaObject;
        }

        /**
         * Returns a list holding exactly one spec, or throws when G5Types knows no type by that
         * name, so the list is never empty.
         */
        public List<G5TypeSpec> findTypeSpecsByName(Name typeName)
        {
            final G5TypeSpec spec = G5Types.findType(typeName);
            if (spec == null)
            {
                throw UnsupportedOperation.INSTANCE;
            }

            return Collections.singletonList(spec);
        }

        @Override
        public Collection findByName(Name typeName)
        {
            // Delegates to findTypeSpecsByName, so it has the same single-element result and the
            // same throwing behaviour.
            return findTypeSpecsByName(typeName);
        }

        @Override
        public ZoneId getTimeZone()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public LangAlias getDefaultAlias()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public BslException wrapException(final RuntimeException underlying, final IBslProcess process)
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public IAttachedObjects<IMetaObject> getGlobalContext()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public IAttachedObjects<Object> getGlobalContextValues()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public ILiteralLoader getLiteralLoader()
        {
            throw UnsupportedOperation.INSTANCE;
        }

        @Override
        public IStructureLayoutEx findLayout(final IG5StructuralType structuralType)
        {
            throw UnsupportedOperation.INSTANCE;
        }
    }

    /**
     * The exception is created once, so its stack trace is captured when the class is initialised,
     * not where it is thrown.
     */
    static final class UnsupportedOperation extends RuntimeException
    {
        public static final UnsupportedOperation INSTANCE = new UnsupportedOperation();
    }
}
