/* Stand-in for a content attribute given with a storyboard file. */
package com.seldevia.services.dam.df;

public interface IContentAttrValue {
}
