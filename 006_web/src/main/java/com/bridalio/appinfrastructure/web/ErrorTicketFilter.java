package com.bridalio.appinfrastructure.web;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Logs an exception no handler took under a new error ticket and answers 500 with that ticket, so that the
 * log entry can be found from what the user reports.
 */
public class ErrorTicketFilter extends OncePerRequestFilter {

	private static final Logger LOGGER = LoggerFactory.getLogger(ErrorTicketFilter.class);

	public interface ErrorTicketGenerator {
		String generateErrorTicket(HttpServletRequest httpServletRequest, Exception e);
	}

	private final ErrorTicketGenerator errorTicketGenerator = (request, e) -> RandomStringUtils.randomAlphanumeric(10).toUpperCase();

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
			throws ServletException, IOException {
		try {
			filterChain.doFilter(request, response);
		} catch (Exception e) {
			String errorTicket = errorTicketGenerator.generateErrorTicket(request, e);
			LOGGER.error("Unhandled exception [" + errorTicket + "]", e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error ticket [" + errorTicket + "]");
			}
		}
	}
}
