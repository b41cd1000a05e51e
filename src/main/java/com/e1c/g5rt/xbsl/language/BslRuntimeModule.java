/*
 * Configures the language's Guice injector so that its lexer bindings yield BslLexer, which reads
 * quoted literals, their interpolations, numbers and namespace names itself. Literal values are
 * converted by BslValueConverters. Both the lexer class and the internal-lexer provider must name
 * BslLexer.
 */
package com.e1c.g5rt.xbsl.language;

import org.eclipse.xtext.conversion.IValueConverterService;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.parser.antlr.LexerBindings;
import org.eclipse.xtext.parser.antlr.LexerProvider;

import com.e1c.g5rt.xbsl.language.parser.BslLexer;
import com.e1c.g5rt.xbsl.language.parser.BslValueConverters;
import com.e1c.g5rt.xbsl.language.parser.antlr.internal.InternalBslLexer;
import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.name.Names;

/** Guice bindings of the language: the literal-aware lexer and the value converters. */
public class BslRuntimeModule extends AbstractBslRuntimeModule {

    @Override
    public Class<? extends Lexer> bindLexer() {
        return BslLexer.class;
    }

    @Override
    public Provider<? extends InternalBslLexer> provideInternalBslLexer() {
        // LexerProvider builds a new BslLexer on each get, so each lexer keeps its own stack of
        // open literals.
        return LexerProvider.create(BslLexer.class);
    }

    @Override
    public void configureRuntimeLexer(Binder binder) {
        // The runtime-named lexer binding also gets the literal-aware lexer.
        binder.bind(Lexer.class).annotatedWith(Names.named(LexerBindings.RUNTIME)).to(BslLexer.class);
    }

    @Override
    public Class<? extends IValueConverterService> bindIValueConverterService() {
        return BslValueConverters.class;
    }
}
