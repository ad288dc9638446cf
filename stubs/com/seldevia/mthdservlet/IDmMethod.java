/* Stand-in for the method server's interface of a server method: DfMethodServer runs it with its arguments. */
package com.seldevia.mthdservlet;

import java.io.OutputStream;
import java.util.Map;

public interface IDmMethod {
	void execute(Map theParams, OutputStream theOut) throws Exception;
}
