package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.utils.NamespaceTerm;

import java.util.HashSet;
import java.util.Set;

/**
 * Модель использования пространства имен.
 */
public final class NamespaceUsage
{
    /**
     * Enabled by default; the terms set starts empty.
     */
    boolean enabled = true;
    final Set<NamespaceTerm> terms = new HashSet<>();

    /**
     * Признак использования пространства имен.
     *
     * @return Признак использования пространства имен.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Возвращает коллекцию использования пространства имен.
     *
     * @return Коллекция использования пространства имен.
     */
    public Set<NamespaceTerm> getTerms()
    {
        // Returns the live mutable set, not a copy.
        return terms;
    }
}
