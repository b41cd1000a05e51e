package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.xbsl.api.CompileMetaObjectBase;
import com.e1c.g5rt.xbsl.api.IndexOperatorInfo;

/**
 * Служебный метаобъект с динамическими методами и свойствами.
 */
final class DynamicMetaObject extends CompileMetaObjectBase
{
    /**
     * Спек типа-владельца.
     */
    final G5TypeSpec ownerSpec;

    /**
     * Reports dynamic methods and properties, so members that are not declared are accepted for
     * this owner.
     */
    DynamicMetaObject(G5TypeSpec ownerSpec)
    {
        this.ownerSpec = ownerSpec;
    }

    @Override
    public boolean hasDynamicMethods()
    {
        return true;
    }

    @Override
    public boolean hasDynamicProperties()
    {
        return true;
    }

    @Override
    public IndexOperatorInfo getIndexOperatorInfo()
    {
        // A new info object is built on each call. It is not read-only and carries empty key and
        // value type sets.
        return new IndexOperatorInfo(ownerSpec, false, G5TypeSet.emptyTypeSet(), G5TypeSet.emptyTypeSet());
    }

    @Override
    public G5TypeSpec owner()
    {
        return ownerSpec;
    }
}
