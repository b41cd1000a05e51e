package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;

/**
 * Checks a directive and returns a message describing the problem, or null when the directive is
 * accepted.
 */
public interface DirectiveValidator {

	/**
	 * Default validator: reports every directive as unknown.
	 */
	DirectiveValidator DEFAULT_VALIDATOR = (name, value) -> IMessageList.Messages.unknown_directive__0(name);

	@Nullable
	String validate(String name, String value);

}
