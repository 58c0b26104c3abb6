/*
 * Serves GET /v2 with a directory of the documented controllers the caller may use. It walks every
 * handler method registered with Spring MVC. It keeps a method when its controller class carries
 * both ControllerDoc and a class-level RequestMapping, is not @Deprecated, and requires only
 * @Secured authorities the caller holds. Each kept method yields one link named by its
 * ControllerDoc value. The links go into a TreeSet ordered by rel, so they come out sorted
 * alphabetically and repeated rels collapse into one.
 */
package com.bridalio.vault.api.v2;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Controller
@RequestMapping("/v2")
public class DiscoveryController {

	/**
	 * Spring MVC's registry of request mappings, with one entry per handler method.
	 */
	@Autowired
	private RequestMappingHandlerMapping handlerMapping;

    /**
     * Returns a non-deprecated links for the given user.
     */
    @RequestMapping(method = RequestMethod.GET)
    public HttpEntity<?> discoverEndpoints(@AuthenticationPrincipal SimpleUserDetails userDetails) {

        // Needs an authenticated principal, because userDetails is dereferenced directly; its
        // authority strings are later compared exactly with @Secured values.
        Set<String> authorities = Sets.newHashSet(Iterables.transform(userDetails.getAuthorities(), new Function<GrantedAuthority, String>() {
            @Override
            public String apply(GrantedAuthority grantedAuthority) {
                return grantedAuthority.getAuthority();
            }
        }));

        // Comparing only rels also removes duplicates: after the first link with a given rel is
        // added, later ones with that rel are ignored, including links from distinct controllers
        // that share a ControllerDoc value.
        Set<Link> links = new TreeSet<>(new Comparator<Link>() {
            @Override
            public int compare(Link o1, Link o2) {
                return o1.getRel().compareTo(o2.getRel());
            }
        });

        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMapping.getHandlerMethods().entrySet()) {
        	ControllerDoc controllerDoc = entry.getValue().getBeanType().getAnnotation(ControllerDoc.class);
            RequestMapping requestMapping = entry.getValue().getBeanType().getAnnotation(RequestMapping.class);
            
            // Each handler method is tested separately, so a controller is listed as soon as any
            // one of its methods passes the authority check.
            if (controllerDoc != null && requestMapping != null && !isDeprecated(entry.getValue().getBeanType()) && hasRequiredAuthority(authorities, entry.getValue())) {
            	
                // linkTo builds an absolute URL from the current request and the class-level
                // mapping only, so method paths such as /ping are not included.
                String href = ControllerLinkBuilder.linkTo(entry.getValue().getBeanType()).toString();
                
                // defaultUrl is appended without a separator, so it must bring its own leading
                // slash.
                if (!"".equals(controllerDoc.defaultUrl())) {
                	href += controllerDoc.defaultUrl();
                }

                links.add(new Link(href, controllerDoc.value()));
            }
        }

        // Create rest response
        return new ResponseEntity<>(new Resource<Object>("", links), HttpStatus.OK);
    }

    private boolean isDeprecated(Class<?> type) {
        return type.isAnnotationPresent(Deprecated.class);
    }

    private boolean hasRequiredAuthority(Set<String> authorities, HandlerMethod handlerMethod) {
        Method method = handlerMethod.getMethod();
        Sets.SetView<String> requiredAuthorities = Sets.union(
                requiredAuthorities(method),
                requiredAuthorities(handlerMethod.getBeanType())
        );
        // Equal sizes mean the required set is a subset of the caller's. Required {A, B} with
        // caller {A} gives 1 versus 2, so false. No @Secured anywhere gives 0 == 0, so true.
        return Sets.intersection(requiredAuthorities, authorities).size() == requiredAuthorities.size();
    }

    private Set<String> requiredAuthorities(Method method) {
        return method.isAnnotationPresent(Secured.class) ?
                Sets.newHashSet(method.getAnnotation(Secured.class).value()) :
                Sets.<String>newHashSet();
    }

    private Set<String> requiredAuthorities(Class<?> type) {
        return type.isAnnotationPresent(Secured.class) ?
                Sets.newHashSet(type.getAnnotation(Secured.class).value()) :
                Sets.<String>newHashSet();
    }

}
