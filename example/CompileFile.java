import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.compiler.CompilationBuilder;
import com.e1c.g5rt.xbsl.compiler.CompilationException;
import com.e1c.g5rt.xbsl.compiler.CompileDiagnostic;
import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.InstructionCodes;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;
import com.e1c.g5rt.xbsl.engine.image.RoutineImage;
import com.e1c.g5rt.xbsl.language.parser.SyntaxError;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Compiles the source file named on the command line and prints each function of the module image
 * with its instructions, or each syntax error or diagnostic.
 */
public final class CompileFile {

    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[0]);
        String name = file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        CompilationBuilder builder = new CompilationBuilder()
            .setSource(Files.readString(file, StandardCharsets.UTF_8))
            .setSourceName(file.toString())
            .setModule(new ModuleName("example", name), Term.term(name));
        try {
            print((ModuleImage) builder.build().getImage());
        } catch (CompilationException e) {
            SyntaxError error = e.getParsingError();
            if (error != null) {
                System.out.println(error);
            }
            for (CompileDiagnostic d : e.getDiagnostics()) {
                System.out.println(d.getLine() + ":" + d.getColumn() + " " + d.getCode() + " " + d.getMessage());
            }
            System.exit(1);
        }
    }

    private static void print(ModuleImage image) {
        RoutineImage[] routines = image.getRoutines();
        int[] code = image.getCode();
        for (int i = 0; i < routines.length; i++) {
            FunctionImage function = (FunctionImage) routines[i];
            int end = i + 1 < routines.length ? ((FunctionImage) routines[i + 1]).getStackSize() : code.length;
            System.out.println(function.getNames().enName() + ":");
            for (int address = function.getStackSize(); address < end; address++) {
                System.out.println("  " + address + ": " + InstructionCodes.opcodeOf(code[address])
                    + " " + InstructionCodes.operandOf(code[address]));
            }
        }
    }
}
