/*
 * Stand-in for the repository client API: the IDfPackage interface, with the members the project calls.
 */
package com.seldevia.fc.client;

public interface IDfPackage extends IDfPersistentObject {

}
