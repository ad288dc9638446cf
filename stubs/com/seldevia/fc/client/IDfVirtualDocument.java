/*
 * Stand-in for the repository client API: the IDfVirtualDocument interface, with the members the project calls.
 */
package com.seldevia.fc.client;

public interface IDfVirtualDocument {

}
