package com.bridalio.fpb.server.controller;

import java.lang.reflect.Method;

/**
 * A controller instance together with one of its methods.
 */
public class ControllerMethodAdapter {

	private final Object controller;
	private final Method method;

	public ControllerMethodAdapter(Object controller, Method method) {
		this.controller = controller;
		this.method = method;
	}

	public Object getController() {
		return controller;
	}

	public Method getMethod() {
		return method;
	}
}
