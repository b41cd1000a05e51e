package com.e1c.g5rt.xbsl.compiler;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DirectiveValidatorTest {

    @Test
    public void defaultValidatorReportsEveryDirectiveAsUnknown() {
        assertEquals("Неизвестная директива \"НаСервере\"",
                DirectiveValidator.DEFAULT_VALIDATOR.validate("НаСервере", ""));
    }
}
