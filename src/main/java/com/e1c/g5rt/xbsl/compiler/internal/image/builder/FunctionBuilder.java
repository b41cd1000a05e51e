/*
 * Gathers one routine while it is compiled. Callers create instructions, switches and temporary
 * variables through it, add parameters one at a time and set flag bits, then call toImage to
 * produce a FunctionImage. Its lists are created lazily on first use, so a list never touched
 * becomes an empty list or array in the image. Its own operand is its index among the owner
 * ImageBuilder's routines. Instructions and switches find their operands by searching this
 * builder's lists. Variables are the inherited ScopeBuilder children, and every child created
 * through this class is marked static.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.InstructionImage;
import com.e1c.g5rt.xbsl.engine.image.SwitchImage;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Collects one routine's instructions, constants, switches, parameters and variables, then freezes
 * them into a FunctionImage.
 */
public class FunctionBuilder extends ScopeBuilder implements Operand {

    private final G5TypeSpec typeSpec;
    /**
     * A single counter shared by all temporaries. newTemporary("a") followed by newTemporary("b")
     * gives names ending "#a0" and "#b1", so temporaries never share a name even with the same
     * base.
     */
    private int suffixCounter;
	/**
	 * Starts at 0 and is returned then incremented by nextValueId, so the ids are 0, 1, 2 and so
	 * on.
	 */
	private int valueCounter;
    private final QNames names;
    private int flags;
    private List<InstructionBuilder> instructions;
    private List<SwitchBuilder> switches;
    private List<Object> constants;
    private int entryAddress;
    private final Set<G5Annotation> annotations;
    /**
     * One entry per parameter, in the order addParameter was called. It stays parallel to
     * typeSets, paramNames and constants.
     */
    private final List<Set<G5Annotation>> annotationSets = new ArrayList<>();

    /**
     * Separate from the constants list, which holds only parameter values. It is exposed through
     * getPool and is not part of toImage.
     */
    private final ConstantPool pool = new ConstantPool();
    private final IntOperand returnLabel = new IntOperand();
    private ImmutableList.Builder<G5TypeSet> typeSets;
    private List<String> paramNames;
    private Collection<IG5Type> types;

    public FunctionBuilder(
    		ImageBuilder owner, G5TypeSpec typeSpec, 
    		QNames names, boolean isAbstract, 
    		boolean isOverride,
    		Set<G5Annotation> annotations) {
        super(owner);
        this.names = names;
        this.typeSpec = typeSpec;
        // Flag bits: 1 returns a value, 2 static, 4 lambda, 8 abstract, 0x10 override; visibility
        // sits in bits 8 to 11.
        if (isOverride) {
            // With both isAbstract and isOverride true, the flags start as 0x18.
            flags |= 0x10;
        }
        if (isAbstract) {
            flags |= 8;
        }
        this.annotations = annotations;
    }

    public ImageBuilder getOwner() {
        // This calls super.getParent() because this class's getParent() calls getOwner(). Calling
        // getParent() here would recurse without end. The cast holds because the constructor only
        // accepts an ImageBuilder as parent.
        return (ImageBuilder)super.getParent();
    }

    public QNames getNames() {
        return names;
    }

    public void setReturnsValue(boolean value) {
        if (value) {
            flags |= 1;
        } else {
            // Clears only bit 0, leaving the other flags and the visibility bits as they were.
            flags &= ~1;
        }
    }

    public void setLambda(boolean value) {
        if (value) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
    }
    
    public void setStatic(boolean value) {
        if (value) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
    }

    public boolean isLambda() {
        return (flags & 4) != 0;
    }
    
    /**
     * Bits 8 to 11 are cleared before writing, so a later call replaces an earlier one. An ordinal
     * of 3 stores 0x300. Only ordinals 0 to 15 fit in those four bits.
     */
    public void setVisibility(VisibilityScope value) {
        // биты 8–11 хранят область видимости
        flags = (flags & ~0xf00) | (value.ordinal() << 8);
    }

    public int getFlags() {
        return flags;
    }

    public void addParameter(String name, Collection<IG5Type> types, Object value, Set<G5Annotation> parameterAnnotations) {
        // Null annotations would leave a hole in annotationSets, so they are rejected before
        // anything is added.
        G5Preconditions.checkArgumentNotNull(parameterAnnotations);
        // The type set, name, value and annotation set are each appended once per call. The nth
        // entry of each list therefore describes parameter n.
        typeSetsBuilder().add(G5TypeSet.typeSet(types));
        getParamNameList().add(name);
        // Only parameter values are stored in the constant list, so its nth entry is the value of
        // parameter n.
        getConstants().add(value);
        annotationSets.add(parameterAnnotations);
    }

    @Override
    public VariableBuilder newChild(QNames names) {
        VariableBuilder child = super.newChild(names);
        // Every variable made through this builder, temporaries included, comes out static.
        child.setStatic(true);
        return child;
    }

    public void setEntryAddress(int address) {
        entryAddress = address;
    }

    public int getEntryAddress() {
        return entryAddress;
    }

    /** The address of the routine's closing return instruction; return statements jump to it. */
    public IntOperand getReturnLabel() {
        return returnLabel;
    }

    /**
     * Variable slots allocated so far. Slots are taken in declaration order, so a block restores
     * the depth at its start (its block space) to release the variables it declared.
     */
    public int getStackDepth() {
        return getChildCount();
    }

    public void setTypes(Collection<IG5Type> types) {
        this.types = types;
    }

    @Override
    public int getOperand() {
        // Looked up from the owner on each call, not stored, so it reflects the routine's current
        // position in the owner's list.
        return getOwner().indexOfRoutine(this);
    }

    public FunctionImage toImage() {
        // Can be called at any stage. Parts never added yield empty results rather than null.
        return new FunctionImage(typeSpec,
                names,
                flags,
                buildChildren(),
                buildInstructions(),
                buildConstants(),
                buildSwitches(),
                buildTypeSets(),
                annotationSets,
                getParamNames(),
                entryAddress,
                getTypes(),
                annotations);
    }

    public Collection<IG5Type> getTypes() {
        return types == null ? Collections.emptyList() : types;
    }

    public SwitchBuilder newSwitch() {
        SwitchBuilder switchBuilder = new SwitchBuilder(this);
        getSwitches().add(switchBuilder);
        return switchBuilder;
    }

    public VariableBuilder newTemporary(String name) {
        // Temporaries share the routine's namespace, and the "#" prefix plus the counter set them
        // apart from the names of declared variables.
        VariableBuilder temp = newChild(QNames.create(names.getNamespace(), "#" + name + suffixCounter++));
        temp.setReadOnly(true);
        return temp;
    }

    public InstructionBuilder newInstruction() {
        InstructionBuilder instr = new InstructionBuilder(this);
        getInstructions().add(instr);
        return instr;
    }

	/**
	 * Выдаёт следующий порядковый идентификатор значения.
	 */
	public int nextValueId() {
		return valueCounter++;
	}
	
    public ConstantPool getPool() {
        return pool;
    }

    /**
     * Linear search. Returns -1 when no switch has been created yet or when the builder is not in
     * this routine's list.
     */
    int indexOfSwitch(SwitchBuilder builder) {
        return switches != null
                ? switches.indexOf(builder)
                : -1;
    }

    int indexOfInstruction(InstructionBuilder builder) {
        return instructions != null
                ? instructions.indexOf(builder)
                : -1;
    }

    private List<G5TypeSet> buildTypeSets() {
        return typeSets == null
                ? ImmutableList.of()
                : typeSets.build();
    }

    private List<String> getParamNames() {
        return paramNames == null
                ? Collections.emptyList()
                : paramNames;
    }

    private List<Object> getConstants() {
        if (constants == null)
            constants = new ArrayList<>();
        return constants;
    }

    private List<SwitchBuilder> getSwitches() {
        if (switches == null)
            switches = new ArrayList<>();
        return switches;
    }

    private ImmutableList.Builder<G5TypeSet> typeSetsBuilder() {
        if (typeSets == null)
            typeSets = ImmutableList.builder();
        return typeSets;
    }

    private List<String> getParamNameList() {
        if (paramNames == null)
            paramNames = new ArrayList<>();
        return paramNames;
    }

    private List<InstructionBuilder> getInstructions() {
        if (instructions == null)
            instructions = new ArrayList<>();
        return instructions;
    }

    private List<InstructionImage> buildInstructions() {
        if (instructions == null)
            return Collections.emptyList();
        // Keeps creation order, so each InstructionImage sits at the index that its builder's
        // getOperand reported.
        return StreamSupport.stream(instructions).map(InstructionBuilder::toImage).collect(Collectors.toList());
    }

    private Object[] buildConstants() {

        if (constants != null) {
            return constants.toArray(new Object[0]);
        }
        return FunctionImage.EMPTY_CONSTANTS;
    }

    private SwitchImage[] buildSwitches() {

        // A new empty array is returned on each call, unlike constants and variables, which share
        // an empty constant from FunctionImage.
        if (switches == null)
            return new SwitchImage[0];

        int size = switches.size();

        SwitchImage[] result = new SwitchImage[size];
        for (int i = 0; i < size; i++)
            result[i] = switches.get(i).build();

        return result;
    }

    @Override
    public ScopeBuilder getParent() {
        return getOwner();
    }
}
