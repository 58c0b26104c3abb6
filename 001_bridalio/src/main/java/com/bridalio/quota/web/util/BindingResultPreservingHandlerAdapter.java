/*
 * Carries validation errors across a POST-redirect-GET round trip through Spring's flash map.
 * After a POST whose view name starts with "redirect:", postHandle finds a BindingResult in the
 * model. If it has errors, postHandle puts it in the output flash map under
 * PRESERVED_BINDING_RESULT_KEY. Controllers can also store one themselves through
 * RedirectAttributes. On the next request, Spring places flash attributes in the model, where the
 * restore methods read the key. restoreErroneousCommand returns the object the errors belong to.
 */
package com.bridalio.quota.web.util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

public class BindingResultPreservingHandlerAdapter extends HandlerInterceptorAdapter {

	public static final String PRESERVED_BINDING_RESULT_KEY = BindingResultPreservingHandlerAdapter.class.getName() + ".PRESERVED_BINDING_RESULT";

	@Override
	public void postHandle(HttpServletRequest request,
						   HttpServletResponse response,
						   Object handler,
						   ModelAndView modelAndView) {
		// Non-POST requests return at once, so nothing is preserved for them.
		if (!wasPost(request)) {
			return;
		}

		if (isRedirecting(modelAndView)) {
			BindingResult bindingResult = getBindingResult(modelAndView);
			if (hasErrors(bindingResult)) {
				preserveBindingResult(request, bindingResult);
			}
		}
	}

	/**
	 * Uses the same key as the interceptor, so one set of restore methods reads both paths.
	 */
	public static void preserveBindingResult(BindingResult bindingResult, RedirectAttributes redirectAttributes) {
		redirectAttributes.addFlashAttribute(PRESERVED_BINDING_RESULT_KEY, bindingResult);
	}

	public static BindingResult restoreBindingResult(Model model) {
		return restoreBindingResult(model.asMap());
	}

	public static BindingResult restoreBindingResult(Map<String, Object> modelAsMap) {
		return (BindingResult) modelAsMap.get(PRESERVED_BINDING_RESULT_KEY);
	}

	public static Object restoreErroneousCommand(Model model) {
		BindingResult bindingResult = restoreBindingResult(model);
		// Returns null when no BindingResult was flashed; otherwise returns the bound object the
		// errors refer to.
		return bindingResult != null ? bindingResult.getTarget() : null;
	}

	private boolean wasPost(HttpServletRequest request) {
		return "POST".equals(request.getMethod());
	}

	private boolean isRedirecting(ModelAndView modelAndView) {
		// A null ModelAndView or a null view name counts as not redirecting.
		return modelAndView != null && modelAndView.getViewName() != null && modelAndView.getViewName().startsWith("redirect:");
	}

	private BindingResult getBindingResult(ModelAndView modelAndView) {
		if (modelAndView == null) {
			return null;
		}

		// Binding result keys are MODEL_KEY_PREFIX followed by the attribute name; the first match
		// in the map's iteration order wins, so only one of several results is kept.
		for (Map.Entry<String, Object> entry : modelAndView.getModel().entrySet()) {
			if (entry.getKey().startsWith(BindingResult.MODEL_KEY_PREFIX)) {
				return (BindingResult) entry.getValue();
			}
		}

		return null;
	}

	private boolean hasErrors(BindingResult bindingResult) {
		return bindingResult != null && bindingResult.hasErrors();
	}

	private void preserveBindingResult(HttpServletRequest request, BindingResult bindingResult) {
		// The output flash map is the one Spring saves for the request that follows the redirect.
		RequestContextUtils.getOutputFlashMap(request).put(PRESERVED_BINDING_RESULT_KEY, bindingResult);
	}
}
