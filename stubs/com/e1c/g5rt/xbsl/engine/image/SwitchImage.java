// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

/** A jump table of a type switch. */
public final class SwitchImage {

    private final int defaultTarget;
    private final int endTarget;
    private final CaseImage[] cases;

    /** @param defaultTarget  address, or -1 if there is no default branch */
    public SwitchImage(int defaultTarget, int endTarget, CaseImage[] cases) {
        this.defaultTarget = defaultTarget;
        this.endTarget = endTarget;
        this.cases = cases;
    }

    /** A branch: the constant-pool indexes of its values and its target address. */
    public static final class CaseImage {

        private final int[] constantIndexes;
        private final int target;

        public CaseImage(int[] constantIndexes, int target) {
            this.constantIndexes = constantIndexes;
            this.target = target;
        }
    }
}
