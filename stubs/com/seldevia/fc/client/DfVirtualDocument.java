/*
 * Stand-in for the client's virtual document view: the version of a
 * document that the view is rooted at, as a check-in takes it.
 */
package com.seldevia.fc.client;

public class DfVirtualDocument implements IDfVirtualDocument {

	private DfSysObject myRoot;

	public DfVirtualDocument(DfSysObject theRoot) {
		myRoot = theRoot;
	}

	public DfSysObject getRootObject() {
		return myRoot;
	}
}
