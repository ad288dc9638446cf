/* Stand-in for the client's local file name. */
package com.seldevia.operations;

public interface IDfFile {
}
