package com.e1c.g5rt.xbsl.language.model;

/** Facts about operators and argument positions. */
public final class OperatorUtils {
    private OperatorUtils() {
    }

    /** The kind of a binary operator, which fixes the type of its result. */
    public enum OperatorCategory {
        COMPARISON, EQUALITY, LOGICAL, ARITHMETIC
    }

    public static OperatorCategory categoryOf(BinaryOperator operator) {
        return switch (operator) {
            case AND, OR -> OperatorCategory.LOGICAL;
            case EQUAL, NOT_EQUAL -> OperatorCategory.EQUALITY;
            case LESS, LESS_OR_EQUAL, GREATER, GREATER_OR_EQUAL -> OperatorCategory.COMPARISON;
            // Every operator not listed is arithmetic, so a new comparison or logical operator
            // must be added here or its result gets the wrong type.
            default -> OperatorCategory.ARITHMETIC;
        };
    }

    /** The position of the argument in its list. */
    public static int positionOf(ArgumentList list, NamedItem argument) {
        // Gives -1 when the argument is not in the list.
        return list.getArguments().indexOf(argument);
    }
}
