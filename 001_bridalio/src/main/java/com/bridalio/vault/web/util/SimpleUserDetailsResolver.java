/*
 * Supplies a SimpleUserDetails argument to Spring MVC handler methods by unwrapping the request's
 * authenticated principal. resolveArgument checks the parameter type and hands off to
 * resolveUserDetails, and either step returns UNRESOLVED when it cannot supply a value.
 */
package com.bridalio.vault.web.util;

import com.bridalio.appinfrastructure.security.SimpleUserDetails;

import java.security.Principal;

import org.springframework.core.MethodParameter;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Resolves given {@link SimpleUserDetails} from the {@link NativeWebRequest}, specifically for Spring MVC controller
 * methods.
 * 
 */
public class SimpleUserDetailsResolver implements WebArgumentResolver {

    @Override
    public Object resolveArgument(MethodParameter methodParameter, NativeWebRequest webRequest) {
    	if(SimpleUserDetails.class.isAssignableFrom(methodParameter.getParameterType())) {
            return resolveUserDetails(webRequest);
        }
        return WebArgumentResolver.UNRESOLVED;
    }
    
	private Object resolveUserDetails(NativeWebRequest webRequest) {
		Principal userPrincipal = webRequest.getUserPrincipal();
		// Only a Spring Security Authentication carries the wrapped user object. An anonymous
		// request has a null principal, which fails instanceof, so the result is UNRESOLVED.
		if(userPrincipal instanceof Authentication) {
			Authentication authentication = (Authentication)userPrincipal;
			Object authenticationPrincipal = authentication.getPrincipal();
			if(authenticationPrincipal instanceof SimpleUserDetails) {
				return authenticationPrincipal;
			}
		}
		return WebArgumentResolver.UNRESOLVED;
	}
}
