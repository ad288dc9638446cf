/*
 * Stand-in for the repository server's workflow engine: a package of a
 * workflow (dmi_package), the objects it carries (r_component_id) with their
 * labels (r_package_label). DfWorkflow.addPackage makes them.
 */
package com.seldevia.fc.client;

public class DfPackage extends DfPersistentObject implements IDfPackage {

}
