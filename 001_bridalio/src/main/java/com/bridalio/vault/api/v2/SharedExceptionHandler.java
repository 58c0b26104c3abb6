/*
 * Turns exceptions from controllers under com.bridalio.vault.api into HTTP responses, choosing a
 * status per exception type and mostly using the exception message as the body. Spring picks the
 * handler whose declared type is closest to the thrown one. Specific handlers here therefore beat
 * the RuntimeException catch-all, and the stock exceptions still reach the inherited
 * ResponseEntityExceptionHandler methods. Most paths, the inherited ones included, end in the
 * five-argument handleExceptionInternal, which sets a JSON content type. The catch-all and
 * BusinessException handlers build their responses directly.
 */
package com.bridalio.vault.api.v2;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.internal.Primitives;
import com.bridalio.appinfrastructure.web.ErrorTicketFilter;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.exception.IllegalInputException;
import com.bridalio.vault.exception.TransactionProcessingException;
import com.bridalio.vault.service.paymentsystem.ExternalPaymentProviderException;
import com.bridalio.vault.service.transaction.InsufficientBalanceException;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.RandomStringUtils;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * The ResponseEntityExceptionHandler obtained from spring library defines number of stock exceptions.
 * Extending ResponseEntityExceptionHandler and using it as a inherited Exception handler makes the output
 * consistent for both the stock exceptions and the application exceptions handled here.
 */
@ControllerAdvice("com.bridalio.vault.api")
public class SharedExceptionHandler extends ResponseEntityExceptionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(SharedExceptionHandler.class);

    /**
     * Default ticket source: a random 10-character alphanumeric code, upper-cased, that ignores
     * both arguments.
     */
    private ErrorTicketFilter.ErrorTicketGenerator errorTicketGenerator = new ErrorTicketFilter.ErrorTicketGenerator() {
        @Override
        public String generateErrorTicket(HttpServletRequest httpServletRequest, Exception e) {
            return RandomStringUtils.randomAlphanumeric(10).toUpperCase();
        }
    };

    /**
     * Logged at warn without a stack trace and answered 409.
     */
    @ExceptionHandler(TransactionProcessingException.class)
    public ResponseEntity<?> transactionProcessingExceptionHandler(TransactionProcessingException exception) {
        LOGGER.warn(exception.getMessage());
        return handleExceptionInternal(exception, HttpStatus.CONFLICT, null);
    }

    /**
     * The status depends only on the direct cause, tested in this order:
     * InsufficientBalanceException gives 409, EntityNotFoundException 404, IllegalInputException
     * 400, anything else 500. So a missing entity reported through a payment provider gets 404,
     * while a bare EntityNotFoundException gets 400.
     */
    @ExceptionHandler(ExternalPaymentProviderException.class)
    public ResponseEntity<?> externalPaymentProviderExceptionHandler(ExternalPaymentProviderException exception) {

        LOGGER.warn(exception.getMessage(), exception);

        if (exception.getCause() instanceof InsufficientBalanceException) {
            return handleExceptionInternal(exception, HttpStatus.CONFLICT, null);
        }

        if (exception.getCause() instanceof EntityNotFoundException) {
            return handleExceptionInternal(exception, HttpStatus.NOT_FOUND, null);
        }

        if (exception.getCause() instanceof IllegalInputException) {
            return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, null);
        }

        return handleExceptionInternal(exception, HttpStatus.INTERNAL_SERVER_ERROR, null);

    }

    /**
     * Only the INVALID_CASH_DESK_STATE key counts as a conflict (409); every other key gives 400.
     */
    @ExceptionHandler(IllegalInputException.class)
    public ResponseEntity<?> businessExceptionHandler(IllegalInputException exception) {
        LOGGER.warn(exception.getMessage());
        if (exception.getKey() == ErrorMessageKey.INVALID_CASH_DESK_STATE) {
            return handleExceptionInternal(exception, HttpStatus.CONFLICT, null);
        } else {
            return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, null);
        }
    }

    /**
     * Also covers subtypes such as UserNotRegisteredException; the answer is 400, not 404.
     */
    @ExceptionHandler(EntityNotFoundException.class)
    public ResponseEntity<?> entityNotFoundExceptionHandler(EntityNotFoundException exception) {
        LOGGER.warn(exception.getMessage());
        return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, null);
    }

    /**
     * Data-layer constraint violations become 400, with the exception message as the body.
     */
    @ExceptionHandler(DataIntegrityViolationException.class)
    public ResponseEntity<?> databaseExceptionHandler(DataIntegrityViolationException exception) {
        LOGGER.warn(exception.getMessage());
        return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, null);
    }

    /**
     * Answered 403 without logging.
     */
    @ExceptionHandler(AccessDeniedException.class)
    public ResponseEntity<?> accessDeniedExceptionHandler(AccessDeniedException exception) {
        return handleExceptionInternal(exception, HttpStatus.FORBIDDEN, null);
    }

    /**
     * Catch-all for runtime exceptions with no closer handler in this class, for example
     * CustomerNotFoundException. The same ticket goes into the error log with the stack trace and
     * into the 500 body, e.g. "Error ticket [AB12CD34EF]", so a client report can be matched to
     * the log. No content type is set here.
     */
    @ExceptionHandler(value = RuntimeException.class)
    public ResponseEntity<Object> generalExceptionHandler(RuntimeException exception) {

        String errorTicket = errorTicketGenerator.generateErrorTicket(null, exception);
        LOGGER.error("Unhandled exception [" + errorTicket + "]", exception);
        return new ResponseEntity<>("Error ticket [" + errorTicket + "]", HttpStatus.INTERNAL_SERVER_ERROR);

    }

    /**
     * Answered 409 with the message, bypassing handleExceptionInternal. An exception built with
     * the no-argument constructor has a null message, so the response has no body.
     */
    @ExceptionHandler(BusinessException.class)
    public HttpEntity<?> exceptionHandler(BusinessException exception) {
        return new ResponseEntity<>(exception.getMessage(), HttpStatus.CONFLICT);
    }

    /**
     * Field errors are joined with commas. For example, fields name and amount both failing "may
     * not be null" give "name: may not be null,amount: may not be null". Object-level errors are
     * left out, and the status is always 400.
     */
    @Override
    protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException exception, HttpHeaders headers, HttpStatus status, WebRequest request) {
        LOGGER.debug(exception.getMessage());
        return handleExceptionInternal(exception, Joiner.on(",").join(getFieldErrors(exception)), headers, HttpStatus.BAD_REQUEST, null);
    }

    /**
     * Matches the superclass signature, so it overrides it and inherited handlers end here too. It
     * sets JSON on the passed headers, ignores request, and falls back to the exception message
     * when body is null.
     */
    protected ResponseEntity<Object> handleExceptionInternal(Exception ex, Object body, HttpHeaders headers, HttpStatus status, WebRequest request) {
        headers.setContentType(MediaType.APPLICATION_JSON);
        return new ResponseEntity<Object>(body != null ? body : ex.getMessage(), headers, status);
    }

    /**
     * InvalidFormatException and UnrecognizedPropertyException are JsonMappingException subtypes,
     * so they must be tested before the general check, or their specific messages would never be
     * produced. The incoming status and headers are not used.
     */
    @Override
    protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException exception, HttpHeaders headers, HttpStatus status, WebRequest request) {
        if (exception.getCause() instanceof InvalidFormatException) {
            LOGGER.debug(exception.getMessage());
            InvalidFormatException cause = (InvalidFormatException) exception.getCause();
            // Example: {"customer":{"age":"x"}} bound to an int age gives "Invalid value [x] of
            // property [customer.age]".
            return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, String.format("Invalid value [%s] of property [%s]", cause.getValue(), pathString(cause.getPath())));
        }
        if (exception.getCause() instanceof UnrecognizedPropertyException) {
            LOGGER.debug(exception.getMessage());
            UnrecognizedPropertyException cause = (UnrecognizedPropertyException) exception.getCause();
            return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, String.format("Unrecognized property [%s]. Allowed property values %s", cause.getPropertyName(), cause.getKnownPropertyIds()));
        }
        if (exception.getCause() instanceof JsonMappingException) {
            LOGGER.debug(exception.getMessage());
            JsonMappingException cause = (JsonMappingException) exception.getCause();
            return handleExceptionInternal(exception, HttpStatus.BAD_REQUEST, cause.getOriginalMessage());
        }
        // Any other cause, or none, is treated as unexpected: 500 with an error ticket.
        return generalExceptionHandler(exception);
    }

    /**
     * Checks run in the order number, date, enum; e.g. "?page=abc" for an int parameter gives
     * "Invalid number [abc]".
     */
    @Override
    protected ResponseEntity<Object> handleTypeMismatch(TypeMismatchException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
        if (expectedNumber(ex)) {
            return handleExceptionInternal(ex, String.format("Invalid number [%s]", ex.getValue()), headers, HttpStatus.BAD_REQUEST, request);
        }
        if (expectedDate(ex)) {
            return handleExceptionInternal(ex, String.format("Invalid date [%s]", ex.getValue()), headers, HttpStatus.BAD_REQUEST, request);
        }
        // Lists the allowed constants, e.g. for a CustomerState parameter: "Invalid enumeration
        // [X], must be one of [ENABLED, DISABLED, REMOVED]".
        if (expectedEnum(ex)) {
            return handleExceptionInternal(ex, String.format("Invalid enumeration [%s], must be one of %s", ex.getValue(), Arrays.asList(ex.getRequiredType().getEnumConstants())), headers, HttpStatus.BAD_REQUEST, request);
        }
        // The superclass response still passes through the overriding handleExceptionInternal, so
        // its body becomes the exception message.
        return super.handleTypeMismatch(ex, headers, status, request);
    }

    /**
     * Shorthand for the application handlers: fresh headers and no request.
     */
    private ResponseEntity<Object> handleExceptionInternal(Exception exception, HttpStatus status, Object body) {
        return handleExceptionInternal(exception, body, new HttpHeaders(), status, null);
    }

    /**
     * Joins the field names of a Jackson reference path with dots, in path order.
     */
    private String pathString(List<JsonMappingException.Reference> references) {
        return Joiner.on(".").join(Iterables.transform(references, new Function<JsonMappingException.Reference, String>() {
            @Override
            public String apply(JsonMappingException.Reference input) {
                return input.getFieldName();
            }
        }));
    }

    /**
     * Primitives are wrapped first because Number.class.isAssignableFrom(int.class) is false,
     * while it is true for Integer; boolean wraps to Boolean, which is not a Number.
     */
    private boolean expectedNumber(TypeMismatchException ex) {
        Class<?> requiredType = ex.getRequiredType();
        if (Primitives.isPrimitive(requiredType)) {
            return Number.class.isAssignableFrom(com.google.common.primitives.Primitives.wrap(requiredType));
        }
        return Number.class.isAssignableFrom(requiredType);
    }

    /**
     * Accepts java.util.Date and its subclasses, Joda instants such as DateTime, and Joda partials
     * such as LocalDate.
     */
    private boolean expectedDate(TypeMismatchException ex) {
        Class<?> requiredType = ex.getRequiredType();
        return Date.class.isAssignableFrom(requiredType) ||
                ReadableInstant.class.isAssignableFrom(requiredType) ||
                ReadablePartial.class.isAssignableFrom(requiredType);
    }

    private boolean expectedEnum(TypeMismatchException ex) {
        return ex.getRequiredType().isEnum();
    }

    /**
     * Formats each field error as "field: message"; Lists.transform returns a lazy view that the
     * join reads once.
     */
    private List<String> getFieldErrors(final MethodArgumentNotValidException exception) {
        return Lists.transform(exception.getBindingResult().getFieldErrors(), new Function<FieldError, String>() {
            @Override
            public String apply(FieldError input) {
                return String.format("%s: %s", input.getField(), input.getDefaultMessage());
            }
        });
    }

    /**
     * Replaces the default generator. generalExceptionHandler calls it with a null request, so a
     * replacement must accept that.
     */
    public void setErrorTicketGenerator(ErrorTicketFilter.ErrorTicketGenerator errorTicketGenerator) {
        this.errorTicketGenerator = errorTicketGenerator;
    }
}
