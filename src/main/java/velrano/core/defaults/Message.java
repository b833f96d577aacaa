package velrano.core.defaults;

import velrano.core.Identifier;

/**
 * A message that names who sent it.
 */
public interface Message {

	Identifier getOriginator();
}
