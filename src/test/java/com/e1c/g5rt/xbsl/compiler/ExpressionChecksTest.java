/*
 * Checks the diagnostics for operand types, call targets, member visibility and environment,
 * generic method parameters, and lambdas. Most tests compare the output of the diagnostics helper.
 * The member test instead compiles with its own meta object for Number, two global objects and a
 * proxied compile environment, and compares codes with line numbers only. Dynamic proxies
 * implement the meta constant, meta method and environment interfaces, answering chosen method
 * names and delegating the rest.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static org.junit.Assert.assertEquals;

import com.e1c.g5rt.types.G5AnnotationType;
import com.e1c.g5rt.types.IGenericSpec;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.IAttachedObjects;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.engine.corelib.CoreLibMethods;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaObject;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaProperty;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ExpressionChecksTest {

    @Test
    public void operandsAnOperatorDoesNotTakeAreReported() {
        assertEquals("INCOMPATIBLE_TYPES@2:10, INCOMPATIBLE_TYPES@3:10, INCOMPATIBLE_TYPES@4:2, INCOMPATIBLE_TYPES@5:10, "
            + "INCOMPATIBLE_TYPES@6:10, INCOMPATIBLE_TYPES@7:10, NOT_COMPARABLE_TYPE@8:10, INCOMPATIBLE_TYPES@9:10, "
            + "INCOMPATIBLE_TYPES@10:10, COMPOUND_MEMBER_ACCESS@11:10, INCOMPATIBLE_TYPES@13:18", diagnostics(""
            + "method F(s: String, n: Number, u: Number|String) {\n"
            + " var a = true + n\n"
            + " var b = s - \"b\"\n"
            + " n += \"s\"\n"
            + " var c = -\"s\"\n"
            + " var d = not 5\n"
            + " var e = s < n\n"
            + " var g = [1] < [2]\n"
            + " var h = 1 == \"s\"\n"
            + " var i = true and 1\n"
            + " var j = u * 2\n"
            + " var k = s + n + u + (n - n * 2 / 3 % 4 ** 2) + (-n < 1 or s >= \"b\" and n != 1)\n"
            + " switch n { when > \"s\" {} when < 2 {} }\n"
            + "}\n"));
    }

    @Test
    public void callsAndMembersCheckTheirTarget() {
        // f takes one argument, Number has no index operator, a static method calls the non-static
        // G, and F is given a type argument it does not declare.
        assertEquals("TOO_MANY_PARAMS@4:2, NO_SUITABLE_INDEX_OPERATOR@5:10, METHOD_NOT_STATIC@6:2, NOT_GEN_METHOD@7:2",
            diagnostics(""
            + "method G(x: Number) {}\n"
            + "static method F(n: Number) {\n"
            + " var f = (x: Number) -> x\n"
            + " f(1, 2)\n"
            + " var y = n[0]\n"
            + " G(1)\n"
            + " F<Number>(1)\n"
            + "}\n"));
    }

    @Test
    public void typeMembersKeepTheirScopeEnvironmentAndTypeParameters() {
        // An annotation value of type Server in the standard namespace; members that carry it
        // belong to another environment than F.
        G5Annotation server = new G5AnnotationType(QNames.inStd("Server"), VisibilityScope.GLOBAL,
            EnumSet.allOf(G5AnnotationType.G5AnnotationTarget.class), false, null, true).createValue();
        // Number's members: global constant Max, local constant Min, local property Hidden, and
        // the methods Local (local), Env (annotated Server) and Gen (generic), all built by the
        // helpers below.
        BslCtMetaObject number = new BslCtMetaObject(NumberG5Type.INSTANCE, List.of(constant("Max", VisibilityScope.GLOBAL),
            constant("Min", VisibilityScope.LOCAL)), List.of(new BslCtMetaProperty(
            NumberG5Type.INSTANCE, QNames.inStd("Hidden"), NumberG5Type.INSTANCE.asTypeSet(), VisibilityScope.LOCAL, true)),
            List.of(method("Local", VisibilityScope.LOCAL, Set.of()), method("Env", VisibilityScope.GLOBAL, Set.of(server)),
                method("Gen", VisibilityScope.GLOBAL, Set.of())), List.of(), List.of());
        List<BslCtMetaObject> global = new ArrayList<>();
        // Two global objects, one per namespace, each with a global Number property X, so
        // importing both makes X ambiguous.
        for (String namespace : List.of("Система::А", "Система::Б")) {
            global.add(new BslCtMetaObject(null, List.of(new BslCtMetaProperty(null, QNames.create(NamespaceTerm.of(
                Namespace.create(List.of(namespace.split("::")))), "X"), NumberG5Type.INSTANCE.asTypeSet(), VisibilityScope.GLOBAL, true)),
                List.of(), List.of(), List.of()));
        }
        // Errors go to a collector in mode DEFAULT and are read after the build, which may throw.
        DiagnosticCollector sink = CompileFixture.sink(CompileOptions.ErrorMode.DEFAULT);
        try {
            CompileFixture.builder(""
                + "import Система::А\nimport Система::Б\n@Server const C = 1\n@Server method H() {}\n"
                + "method F(n: Number, u: Number|String) {\n"
                + " var a = n.Hidden + n.Gen<Number>(1)\n"
                + " n.Local(1)\n"
                + " n.Env(1)\n"
                + " n.Gen<Number, Number>(1)\n"
                + " n.Gen<String>(1)\n"
                + " n.Gen(1)\n"
                + " var b = u.Size + u.Length() + u[0]\n"
                + " var c = u as Boolean\n"
                + " var d = X + Number.Max + Number.Min + Number.Mid + C\n"
                + " H()\n"
                + "}\n").setNamespaceRegistry(SourceCompilerTest.REGISTRY).setCompiler((text, context) -> {
                    // The original environment is kept so the proxy can delegate every call it
                    // does not answer itself.
                    ICompileEnvironment environment = context.compileEnvironment;
                    // Number's meta object is replaced, getGlobalContext returns the two objects,
                    // and findByName resolves the name Server to the annotation's type so that
                    // @Server is known.
                    return XbslCompiler.compile(text, context.setDiagnosticsSink(sink)
                        .setMetaObjects(new HashMap<>(Map.of(NumberG5Type.INSTANCE, number)))
                        .setCompileEnvironment((ICompileEnvironment) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {ICompileEnvironment.class}, (proxy, m, args) -> switch (m.getName()) {
                                case "getGlobalContext" -> (IAttachedObjects<BslCtMetaObject>) () -> global;
                                case "findByName" -> args[0].toString().equals("Server") ? List.of(server.getG5Type())
                                    : m.invoke(environment, args);
                                default -> m.invoke(environment, args);
                            })));
                }).build();
        } catch (CompilationException e) {
            // the diagnostics are in the sink
        }
        // Only codes and lines are recorded, so columns do not affect the comparison.
        List<String> found = new ArrayList<>();
        sink.getErrors().forEach(d -> found.add(d.getCode() + "@" + d.getLine()));
        // By line: 6 local property; 7 local method; 8 Server method called from F; 9 two type
        // arguments for one parameter; 10 String fails the bound; 11 the type argument of Gen(1)
        // is not inferred; 12 three members of a compound type; 13 Boolean shares nothing with
        // Number|String; 14 ambiguous X, local Min, unknown Mid, Server constant C; 15 Server
        // method H.
        assertEquals("[INVISIBLE_PROPERTY@6, INVISIBLE_METHOD@7, OTHER_ENV_METHOD@8, GEN_METHOD_PARAMS_COUNT@9, "
            + "GEN_METHOD_BOUND@10, TYPE_INFERENCE_ERROR@11, COMPOUND_MEMBER_ACCESS@12, COMPOUND_MEMBER_ACCESS@12, "
            + "COMPOUND_MEMBER_ACCESS@12, NO_COMMON_INHERITOR@13, AMBIGUOUS_PROPERTY@14, INVISIBLE_CONST@14, UNKNOWN_CONST@14, "
            + "OTHER_ENV_PROPERTY@14, OTHER_ENV_METHOD@15]", found.toString());
    }

    private static IMetaConstant constant(String name, VisibilityScope scope) {
        // A constant of Number with value 1 and the given scope; every other interface method
        // answers false.
        return (IMetaConstant) Proxy.newProxyInstance(ExpressionChecksTest.class.getClassLoader(),
            new Class<?>[] {IMetaConstant.class}, (proxy, m, args) -> switch (m.getName()) {
                case "getQNames" -> QNames.inStd(name);
                case "getVisibilityScope" -> scope;
                case "getValue" -> BigDecimal.ONE;
                case "getTypes" -> NumberG5Type.INSTANCE.asTypeSet();
                case "owner" -> NumberG5Type.INSTANCE;
                default -> false;
            });
    }

    /** A method of Number taking a Number; "Gen" has one type parameter that only Number meets. */
    private static ICompileTimeMetaMethod method(String name, VisibilityScope scope, Set<G5Annotation> annotations) {
        // The base method supplies everything the proxy does not answer, including the name, the
        // Number result and the one Number parameter x.
        ICompileTimeMetaMethod base = CoreLibMethods.method(NumberG5Type.INSTANCE, Term.term(name),
            NumberG5Type.INSTANCE.asTypeSet(), CoreLibMethods.param("x", "x", NumberG5Type.INSTANCE));
        boolean generic = name.equals("Gen");
        // Only Gen also implements IGenericSpec, and only its isGeneric answers true.
        return (ICompileTimeMetaMethod) Proxy.newProxyInstance(ExpressionChecksTest.class.getClassLoader(), generic
            ? new Class<?>[] {ICompileTimeMetaMethod.class, IGenericSpec.class} : new Class<?>[] {ICompileTimeMetaMethod.class},
            (proxy, m, args) -> switch (m.getName()) {
                case "getVisibilityScope" -> scope;
                case "getAnnotations" -> annotations;
                case "isGeneric" -> generic;
                case "genParamsCount" -> 1;
                case "genParamName" -> Term.term("T");
                // checkBound accepts when the first type set in its second argument equals
                // Number's, so Gen<Number> passes and Gen<String> fails.
                case "checkBound" -> ((List<?>) args[1]).get(0).equals(NumberG5Type.INSTANCE.asTypeSet());
                default -> m.invoke(base, args);
            });
    }

    @Test
    public void lambdasKeepCapturedLocalsAndTypeTheirParameters() {
        assertEquals("OTHER@3:18, OTHER@6:2, LAMBDA_PARAM_TYPING@7:10, LAMBDA_PARAM_TYPING@8:10", diagnostics(""
            + "method F() {\n"
            + " var k = 1\n"
            + " var f = () -> { k = 2 }\n"
            + " var g = () -> { var m = k\n m = 3 }\n"
            + " k = 3\n"
            + " var h = (a, b: Number) -> a\n"
            + " var i = (a) -> a\n"
            + "}\n"));
    }
}
