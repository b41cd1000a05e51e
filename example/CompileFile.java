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
import java.util.Map;
import java.util.TreeMap;

/**
 * Compiles the source file named on the command line and prints each function of the module image
 * with its instructions (address, opcode, operand), or each syntax error or diagnostic.
 */
public final class CompileFile {

    public static void main(String[] args) throws Exception {
        // The source path is required; without an argument this throws before anything is
        // compiled.
        Path file = Path.of(args[0]);
        // Drops only the last extension: "Main.xbsl" gives "Main", "a.b.xbsl" gives "a.b", and a
        // name without a dot stays whole.
        String name = file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
        CompilationBuilder builder = new CompilationBuilder()
            .setSource(Files.readString(file, StandardCharsets.UTF_8))
            .setSourceName(file.toString())
            .setModule(new ModuleName("example", name), Term.term(name));
        try {
            // The built image is taken to be a ModuleImage; any other image type fails the cast.
            print((ModuleImage) builder.build().getImage());
        } catch (CompilationException e) {
            // A parsing error, when there is one, is printed before the diagnostics, and either
            // way the exit status is 1.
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
        // Keying by entry address sorts the functions in code order and lets walk find, by
        // address, the entry of a lambda emitted inside another routine.
        Map<Integer, FunctionImage> entries = new TreeMap<>();
        for (RoutineImage routine : image.getRoutines()) {
            // Every routine of the image is taken to be a FunctionImage.
            FunctionImage function = (FunctionImage) routine;
            entries.put(function.getEntryAddress(), function);
        }
        for (FunctionImage function : entries.values()) {
            System.out.println(function.getNames().enName() + ":");
            walk(image.getCode(), entries, function.getEntryAddress(), true);
        }
    }

    /**
     * Prints (or only skips) the instructions of the routine that starts at {@code entry}, up to its
     * closing 120; a lambda's body, emitted inside its enclosing routine, is skipped and named.
     * Returns the address after the routine.
     */
    private static int walk(int[] code, Map<Integer, FunctionImage> entries, int entry, boolean print) {
        int address = entry;
        // The end of the code also stops the walk when no closing 120 follows.
        while (address < code.length) {
            // Another routine's entry inside this one is a lambda body: it is skipped without
            // printing here, because print() lists it under its own name.
            if (address != entry && entries.containsKey(address)) {
                if (print) {
                    System.out.println("  " + address + ": (" + entries.get(address).getNames().enName() + ")");
                }
                address = walk(code, entries, address, false);
                continue;
            }
            int opcode = InstructionCodes.opcodeOf(code[address]);
            if (print) {
                System.out.println("  " + address + ": " + opcode + " " + InstructionCodes.operandOf(code[address]));
            }
            address++;
            // The address is already past the closing instruction, so the caller resumes right
            // after the skipped routine.
            if (opcode == 120) {
                break;
            }
        }
        return address;
    }
}
