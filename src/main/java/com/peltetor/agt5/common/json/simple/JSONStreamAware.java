package com.peltetor.agt5.common.json.simple;

import java.io.IOException;
import java.io.Writer;

public interface JSONStreamAware {
	/**
	 * write JSON string to out.
	 */
	void writeJSONString(Writer out) throws IOException;
}
