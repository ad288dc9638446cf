/* Stand-in for the application layer's lifecycle of an object type. */
package com.seldevia.app.fss.busobjects;

import com.seldevia.app.common.busobjects.StringId;

public interface ILifecycle {
	StringId getId();
}
