/*
 * Stand-in for the repository server's workflow engine: DfPackage.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DfPackage extends DfPersistentObject implements IDfPackage {

}
