/*
 * Declares one generic method returning a value of the caller's type T.
 */
package com.bridalio.appinfrastructure.web.spring.postredirectget;

public interface PostedArgumentMapper {

	<T> T mapPostedValues(T current);

}
