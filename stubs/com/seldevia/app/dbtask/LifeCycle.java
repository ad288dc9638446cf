/* Stand-in for the application layer's lifecycle type: the lifecycle beans of the repository lists are LifeCycles too. */
package com.seldevia.app.dbtask;

public interface LifeCycle {
}
