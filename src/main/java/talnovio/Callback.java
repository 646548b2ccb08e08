/*
 * Receives a map of named parameters from whoever invokes it.
 */
package talnovio;

import java.util.Map;

public interface Callback<KEY, PARAMETER> {

    void call(final Map<KEY, PARAMETER> parameters);

}
