package com.bridalio.appinfrastructure.web.spring.postredirectget;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.core.MethodParameter;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Provides ability to have controller arguments with previously submitted (posted) values.
 * <p>
 * Supports two use cases:
 * <ul>
 * <li>if controller method argument is annotated by {@link Posted @Posted} annotation, returns new instance of this argument type
 * with values from previously stored invalid instance.</li>
 * <li>if controller method argument is of type {@link PostedArgumentMapper}, returns a mapper
 * to give an option to map values from invalid instance to current method argument</li>
 * </ul>
 * <p>
 * Typical usage:
 *
 * <pre>
 * {@code @PostMapping("/create")
 * public String create(@Posted AuctionForm form,
 *                                    BindingResult errors,
 *                                    Model model) {
 *   // Validation code may go here of course.
 *   if (errors.hasErrors()) {
 *     model.addAttribute("form", form);
 *     return "create";
 *   }
 *   // do create
 *   return "created_confirmation_page";
 * }
 *
 * {@code @GetMapping("/create")
 * public String displayCreationForm(PostedArgumentMapper formMapper,
 *                                                 Model model) {
 *   model.addAttribute(formMapper.mapPostedValues(new AuctionForm());
 *   return "create";
 * }}
 * </pre>
 * <p>
 * {@code @Posted} annotation should be used on methods with {@link org.springframework.web.bind.annotation.PostMapping POST}
 * HTTP method and {@code AuctionForm form} argument should be a POJO we prepared in advance with certain default values.
 * {@code formMapper} then copies the properties of the previously submitted instance, if there is one.
 *
 */
public class PostedArgumentResolver implements WebArgumentResolver {

	@Override
	public Object resolveArgument(final MethodParameter methodParameter, final NativeWebRequest webRequest) {

		final HttpServletRequest request = webRequest.getNativeRequest(HttpServletRequest.class);

		if (isPreviousArgument(methodParameter)) {
			return argumentWithPreviousValues(methodParameter, request);
		} else if (isPreviousArgumentMapper(methodParameter)) {
			return previousArgumentMapper(request);
		} else {
			return UNRESOLVED;
		}
	}

	private boolean isPreviousArgument(final MethodParameter parameter) {
		return parameter.hasParameterAnnotation(Posted.class);
	}

	private boolean isPreviousArgumentMapper(final MethodParameter parameter) {
		return parameter.getParameterType().isAssignableFrom(PostedArgumentMapper.class);
	}

	private Object argumentWithPreviousValues(final MethodParameter parameter, final HttpServletRequest request) {
		final Object newInstance = BeanUtils.instantiate(parameter.getParameterType());
		safeCopyProperties(bindingResult(request), newInstance);
		return newInstance;
	}

	private PostedArgumentMapper previousArgumentMapper(final HttpServletRequest request) {
		return new DefaultPostedArgumentMapper(bindingResult(request));
	}

	private BindingResult bindingResult(final HttpServletRequest request) {
		final Map<String, ?> flashMap = RequestContextUtils.getInputFlashMap(request);
		return flashMap != null ? (BindingResult) flashMap.get(RedirectOnBindingErrorAdvice.PRESERVED_BINDING_RESULT_KEY) : null;
	}

	private static void safeCopyProperties(final BindingResult bindingResult, final Object target) {
		if (bindingResult != null && target != null) {
			BeanUtils.copyProperties(bindingResult.getTarget(), target);
		}
	}

	private static class DefaultPostedArgumentMapper implements PostedArgumentMapper {

		private final BindingResult bindingResult;

		private DefaultPostedArgumentMapper(final BindingResult bindingResult) {
			this.bindingResult = bindingResult;
		}

		@Override
		public <T> T mapPostedValues(T current) {
			safeCopyProperties(bindingResult, current);
			return current;
		}
	}
}
