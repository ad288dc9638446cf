/* Stand-in for the application layer's attribute constraint: an expression and the message shown when it fails. */
package com.seldevia.app.fss.busobjects;

public interface IAttributeConstraint {
}
