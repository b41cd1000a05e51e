/*
 * Collects compile options through chained setters, runs a pluggable compiler over the source
 * text, and turns a successful result into a compiled module with debug information. Each option
 * setter replaces the held CompileContextBuilder with the object that the builder's own setter
 * returns. Fields that no setter touched keep their defaults. On failure, build throws
 * CompilationException and prefers the first syntax error over the other diagnostics.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5EnvAnnotation;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.DebugInfo;
import com.e1c.g5rt.xbsl.api.ILiteralLoader;
import com.e1c.g5rt.xbsl.api.IRuntimeEnvironment;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.engine.runtime.CompiledModule;
import com.e1c.g5rt.xbsl.engine.runtime.CompiledModuleFactory;

import java.util.Set;

public final class CompilationBuilder {
	/**
	 * The module name starts as "unset" in both parts, with the default language, until setModule
	 * replaces the name.
	 */
	private CompileContextBuilder options = CompileContextBuilder.create(new ModuleName("unset", "unset"),
			null, LangAlias.DEFAULT);
	/**
	 * Наименование модуля  в первом приближении это ресурс, например, файл
	 */
	private String sourceName = "";
	/**
	 * Passed to the compiler exactly as stored, with no check, so a null source reaches the
	 * compiler unchanged.
	 */
	public String source;
	/**
	 * Used only for the DebugInfo made in build; stays null unless setModule is called.
	 */
	private Term moduleTerm;
	private Compiler compiler = XbslCompiler::compile;
	private ILiteralLoader literalLoader = ILiteralLoader.EMPTY;

	public CompilationBuilder setSource(String source) {
		this.source = source;
		return this;
	}

	/**
	 * The name goes into the options, and the term is kept for debug info, so both always change
	 * together.
	 */
	public CompilationBuilder setModule(ModuleName name, Term moduleTerm) {
		this.options = options.setModuleName(name);
		this.moduleTerm = moduleTerm;
		return this;
	}

	public CompilationBuilder setType(IG5Type containingType) {
		this.options = options.setOwnerType(containingType);
		return this;
	}

	public CompilationBuilder setVisibilityScope(VisibilityScope visibilityScope) {
		this.options = options.setVisibilityScope(visibilityScope);
		return this;
	}

	public CompilationBuilder setRuntimeEnvironment(IRuntimeEnvironment runtimeEnvironment) {
		this.options = options.setCompileEnvironment(runtimeEnvironment);
		return this;
	}

	public CompilationBuilder setNamespaceRegistry(INamespaceRegistry namespaceRegistry) {
		this.options = options.setNamespaceRegistry(namespaceRegistry);
		return this;
	}

	public CompilationBuilder setNamespaceContext(INamespaceContext nsContext) {
		this.options = options.setNamespaceContext(nsContext);
		return this;
	}

	public CompilationBuilder setEnvAnnotations(Set<G5EnvAnnotation> annotations, boolean anyAnnotationsAllowed) {
		this.options = options.setAnnotations(annotations, anyAnnotationsAllowed);
		return this;
	}

	/**
	 * Package-private, so only code in this package can swap in a different compiler.
	 */
	CompilationBuilder setCompiler(Compiler compiler) {
		this.compiler = compiler;
		return this;
	}

	public CompilationBuilder setSourceName(String sourceName) {
		this.sourceName = sourceName;
		return this;
	}

	public CompilationBuilder setDirectiveValidator(DirectiveValidator directiveValidator) {
		this.options = this.options.setMethodContext(directiveValidator);
		return this;
	}

	public CompilationBuilder setTypeResolver(
			TypeResolver typeResolver, ILiteralLoader literalLoader
	) {
		// The type resolver becomes the options' data scope. The literal loader stays on the
		// builder and is only used by CompiledModuleFactory in build.
		this.options = this.options.setDataScope(typeResolver);
		this.literalLoader = literalLoader;
		return this;
	}

	public CompilationBuilder setOption(CompileContextBuilder.MethodKindFilter methodKindFilter) {
		this.options = this.options.setMethodKindFilter(methodKindFilter);
		return this;
	}

	public CompiledModule build() {
		CompileResult result = this.compiler.compile(source, options);
		// Any error stops the build. If there are syntax errors, only the first one is reported,
		// even when other diagnostics exist. For example, three syntax errors plus two diagnostics
		// yield an exception that holds only the first syntax error.
		if (result.hasErrors()) {
			if (!result.getSyntaxErrors().isEmpty()) {
				throw new CompilationException(result.getSyntaxErrors().get(0));
			} else {
				// With no syntax errors, the exception carries the result's whole diagnostics
				// collection.
				throw new CompilationException(result.getDiagnostics());
			}
		}
		// DebugInfo is built once, before the module exists; the supplier passed below always
		// returns this same instance.
		DebugInfo debugInfo = new DebugInfo(result.getPositionTable(), this.sourceName, this.moduleTerm);
		return CompiledModuleFactory.create(result.getImage(), literalLoader, () -> debugInfo);
	}

	/**
	 * Has the same shape as XbslCompiler.compile, so a method reference fits the compiler field.
	 */
	public interface Compiler {
		CompileResult compile(String source, CompileContextBuilder compileOptions);
	}
}
