/*
 * Stand-in for the repository client API: the IDfFolder interface, with the members the project calls.
 */
package com.seldevia.fc.client;

public interface IDfFolder extends IDfSysObject {

}
