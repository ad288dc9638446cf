/* Stand-in for the service framework's service marker: every service the Kernel hands out is one. */
package com.seldevia.uc.framework.components.services;

public interface IService {

}
