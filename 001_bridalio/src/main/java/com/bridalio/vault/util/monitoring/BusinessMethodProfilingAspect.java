package com.bridalio.vault.util.monitoring;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * An aspect that profiles calls of business methods in the application it is registered in.
 * 
 * All business methods which should be monitored have to be public and annotated with {@link Monitor}.
 * Calls that throw are not recorded.
 */
@Aspect
public class BusinessMethodProfilingAspect {

	private static final Logger logger = LoggerFactory.getLogger(BusinessMethodProfilingAspect.class);

	@Autowired
	private PerformanceStatistics statistics;

	// Matches the execution of every public method
	@Pointcut("execution(public * *(..))")
	public void businessMethods() {
	}

	@Around("businessMethods() && @annotation(com.bridalio.vault.util.monitoring.Monitor)")
	public Object profile(ProceedingJoinPoint pjp) throws Throwable {
		long start = System.currentTimeMillis();
		Object output = pjp.proceed();
		long elapsedTime = System.currentTimeMillis() - start;
		try {
			// A failure during statistics collection must not affect the business call
			statistics.update(pjp, elapsedTime);
		} catch (Throwable t) {
			logger.error("Internal error, could not update statistics", t);
		}
		return output;
	}

}
