/*
 * Exposes a JSON REST API under /v2, open only to ROLE_API_ADMIN, for managing periodic recharge
 * definitions and the customers assigned to each. Each handler passes request data to
 * PeriodicRechargeAdministrationService and turns the returned entities into HATEOAS resources
 * through nested assemblers, which add self and related links built with methodOn. An update first
 * loads the stored recharge and merges it into the request with withDefaults, so fields the client
 * leaves out keep their stored values. The stored scheduling period is a polymorphic object; it is
 * flattened into a period type plus day-count, day-of-week, day-of-month and month fields.
 * EntityNotFoundException thrown in these handlers becomes a 404 or 400 response.
 */
package com.bridalio.vault.api.v2.periodicrecharge;

import static org.springframework.hateoas.mvc.ControllerLinkBuilder.linkTo;
import static org.springframework.hateoas.mvc.ControllerLinkBuilder.methodOn;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.bridalio.appinfrastructure.db.filtering.FilterResult;
import com.bridalio.appinfrastructure.db.filtering.SortOrder;
import com.bridalio.appinfrastructure.security.SimpleUserDetails;
import com.bridalio.appinfrastructure.web.api.FoundResources;
import com.bridalio.vault.api.v2.ValidDBRangeAmount;
import com.bridalio.vault.api.v2.customer.CustomerApiController;
import com.bridalio.vault.api.v2.documentation.ControllerDoc;
import com.bridalio.vault.apiuser.ApiUserAdministrationService;
import com.bridalio.vault.domain.Customer;
import com.bridalio.vault.domain.DayOfWeek;
import com.bridalio.vault.domain.Month;
import com.bridalio.vault.domain.recharge.PeriodicRecharge;
import com.bridalio.vault.domain.recharge.RechargeState;
import com.bridalio.vault.domain.recharge.RechargeStrategy;
import com.bridalio.vault.domain.schedulingperiod.PaymentBiannualSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentDaySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentEndOfMonthSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentMonthlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentQuarterlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentSchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentWeeklySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.PaymentYearlySchedulingPeriod;
import com.bridalio.vault.domain.schedulingperiod.SchedulingPeriodType;
import com.bridalio.vault.exception.EntityNotFoundException;
import com.bridalio.vault.exception.ErrorMessageKey;
import com.bridalio.vault.service.administration.PeriodicRechargeAdministrationService;
import com.bridalio.vault.util.Validate;
import com.bridalio.vault.util.pageSupport.BasicFilter;
import com.bridalio.vault.web.util.Metadata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.validation.Valid;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.mvc.ResourceAssemblerSupport;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.web.bind.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * <ul>
 * <li>Connects periodic to customers</li>
 * </ul>
 */
@RestController
@Secured({"ROLE_API_ADMIN"})
@ControllerDoc(value = "periodic-recharges", defaultUrl = "/periodic-recharge")
@RequestMapping(value = "/v2", produces = "application/json")
public class PeriodicRechargeAdministrationApiController {

    @Autowired
    private PeriodicRechargeAdministrationService periodicRechargeService;
    // Used only to turn the authenticated principal's id into the active API user, which create
    // and update pass to the service as their last argument.
    @Autowired
    private ApiUserAdministrationService merchantService;

    // One instance shared by all requests; it holds no per-request state, unlike the customer
    // assembler, which is built per call because it carries a recharge.
    private PeriodicRechargeResourceAssembler periodicRechargeResourceAssembler = new PeriodicRechargeResourceAssembler();

    // Lists recharges a page at a time, oldest-first by ascending sort. The page defaults to 1 and
    // pageSize to 10. An absent customerGuid or state reaches the service as null.
    @RequestMapping(value = "/periodic-recharge", method = RequestMethod.GET)
    public FoundResources<PeriodicRechargeResource> findPeriodicRecharges(@RequestParam(required = false) String customerGuid,
                                                                          @RequestParam(required = false) RechargeState state,
                                                                          @RequestParam(required = false, defaultValue = "1") int page,
                                                                          @RequestParam(required = false, defaultValue = "10") Integer pageSize) {
        FilterResult<PeriodicRecharge> periodicRecharges = periodicRechargeService.getPeriodicRecharges(customerGuid, state, BasicFilter.of(page, pageSize, SortOrder.ASC));
        // Each PeriodicRecharge in the filter result is wrapped by the shared assembler, so every
        // item carries its own self and recharged-customers links.
        return FoundResources.foundResources(periodicRechargeResourceAssembler, periodicRecharges);
    }

    @RequestMapping(value = "/periodic-recharge", method = RequestMethod.POST)
    public HttpEntity<?> createPeriodicRecharge(@Valid @RequestBody CreatePeriodicRechargeRequest request, @AuthenticationPrincipal SimpleUserDetails merchant) {
        // numberOfDays and dayOfMonth are primitive ints in the create request, so if they are
        // omitted they arrive here as 0. startDate is dereferenced without a null check, so a
        // request that lacks it fails at this point. The instant is converted to a calendar date
        // in the server's default zone. For example, an instant late in the evening in UTC becomes
        // the next day's date on a server whose zone is east of UTC.
        PeriodicRecharge recharge = periodicRechargeService.createRecharge(request.getName(), request.getStrategy(), request.getAmount(), request.getPeriodType(), request.getNumberOfDays(), request.getDayOfWeek(), request.getDayOfMonth(), request.getMonth(), request.getStartDate()
                .withZone(DateTimeZone.getDefault())
                .toLocalDate(), request.getState(), request.getDescription(), merchantService.getActiveApiUser(Long.valueOf(merchant.getId())));
        HttpHeaders headers = new HttpHeaders();
        // methodOn records a call to getPeriodicRecharge with the new id, and linkTo turns that
        // call into the absolute /v2/periodic-recharge/{id} URI. No body is sent; the client
        // follows Location to read the new recharge.
        headers.setLocation(linkTo(methodOn(PeriodicRechargeAdministrationApiController.class).getPeriodicRecharge(recharge.getId())).toUri());
        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }

    // Returns a single recharge as a resource with self and recharged-customers links.
    @RequestMapping(value = "/periodic-recharge/{rechargeId}", method = RequestMethod.GET)
    public PeriodicRechargeResource getPeriodicRecharge(@PathVariable Long rechargeId) {
        PeriodicRecharge recharge = periodicRechargeService.getPeriodicRecharge(rechargeId);
        return periodicRechargeResourceAssembler.toResource(recharge);
    }

    @RequestMapping(value = "/periodic-recharge/{rechargeId}", method = RequestMethod.DELETE)
    public void removePeriodicRecharge(@PathVariable Long rechargeId) {
        // The single id is wrapped in a one-element list so that the service's bulk removal
        // handles both cases.
        periodicRechargeService.removeRecharges(Arrays.asList(rechargeId));
    }

    // Partial update: any field missing from the JSON is taken from the stored recharge before the
    // service call. The whole set of values is then passed through, just as on create.
    @RequestMapping(value = "/periodic-recharge/{rechargeId}", method = RequestMethod.PUT)
    public void updatePeriodicRecharge(@PathVariable Long rechargeId, @Valid @RequestBody UpdatePeriodicRechargeRequest request, @AuthenticationPrincipal SimpleUserDetails merchant) {
        // Must run before the getters on the next line. The Integer fields numberOfDays and
        // dayOfMonth are still null when absent, and their int getters would throw on unboxing.
        // Defaults are filled field by field. For example, a request that switches a stored weekly
        // period to MONTH without sending dayOfMonth gets dayOfMonth 0 from the old weekly period.
        request.withDefaults(periodicRechargeService.getPeriodicRecharge(rechargeId));
        periodicRechargeService.updateRecharge(rechargeId, request.getName(), request.getStrategy(), request.getAmount(), request.getPeriodType(), request.getNumberOfDays(), request.getDayOfWeek(), request.getDayOfMonth(), request.getMonth(), request.getStartDate()
                .withZone(DateTimeZone.getDefault())
                .toLocalDate(), request.getState(), request.getDescription(), merchantService.getActiveApiUser(Long.valueOf(merchant.getId())));
    }

    // Enables or disables many recharges at once. The state in the body selects the operation.
    @RequestMapping(value = "/periodic-recharges", method = RequestMethod.PUT)
    public void updatePeriodicRecharges(@RequestBody BulkUpdatePeriodicRechargesRequest request) {
        // This check comes first because a switch on a null enum throws NullPointerException
        // before any case is tested.
        Validate.isTrue(request.getState() != null, ErrorMessageKey.INVALID_VALUE, "state missing");
        // Only ENABLED and DISABLED are dispatched. Any other RechargeState value matches no case
        // and leaves the listed recharges untouched.
        switch (request.getState()) {
            case ENABLED:
                periodicRechargeService.enableRecharges(request.getRechargeIds());
                break;
            case DISABLED:
                periodicRechargeService.disableRecharges(request.getRechargeIds());
                break;
        }
    }

    @RequestMapping(value = "/periodic-recharge/{rechargeId}/recharged-customer", method = RequestMethod.GET)
    public FoundResources<RechargedCustomer> getRechargedCustomers(@PathVariable Long rechargeId, @RequestParam(required = false, defaultValue = "1") int page, @RequestParam(required = false, defaultValue = "10") Integer pageSize) {
        // The recharge is loaded first because the assembler needs it to build each customer's
        // self and periodic-recharge links.
        PeriodicRecharge periodicRecharge = periodicRechargeService.getPeriodicRecharge(rechargeId);
        // The paging defaults match the recharge listing: page 1, 10 per page, ascending. The
        // service returns customers that are only partly initialized, and the resource reads just
        // their guid, name and lookup key.
        FilterResult<Customer> assignedCustomers = periodicRechargeService.getPartiallyInitializedCustomersAssignedTo(rechargeId, BasicFilter.of(page, pageSize, SortOrder.ASC));
        RechargedCustomerResourceAssembler rechargedCustomerResourceAssembler = new RechargedCustomerResourceAssembler(periodicRecharge);
        return FoundResources.foundResources(rechargedCustomerResourceAssembler, assignedCustomers);
    }

    // The ResponseEntity returned below sets status 201 itself. That status takes precedence over
    // @ResponseStatus, so both say the same thing here.
    @RequestMapping(value = "/periodic-recharge/{rechargeId}/recharged-customer", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public HttpEntity<?> createRechargedCustomers(@PathVariable Long rechargeId, @RequestBody final BulkUpdateRechargedCustomersRequest request) {
        // All guids in the body are assigned in one service call. No response body is built.
        periodicRechargeService.assignCustomersToPeriodicRecharge(rechargeId, request.getCustomerGuids());
        HttpHeaders headers = new HttpHeaders();
        // Content-Location points at the first page of the recharge's assigned-customer list, not
        // at each created assignment. The null pageSize only feeds the link builder.
        headers.set(HttpHeaders.CONTENT_LOCATION, linkTo(methodOn(PeriodicRechargeAdministrationApiController.class).getRechargedCustomers(rechargeId, 1, null)).toUri()
                .toString());
        return new ResponseEntity<>(headers, HttpStatus.CREATED);
    }

    @RequestMapping(value = "/periodic-recharge/{rechargeId}/recharged-customer/{customerGuid}", method = RequestMethod.GET)
    public RechargedCustomer getRechargedCustomer(@PathVariable Long rechargeId, @PathVariable String customerGuid) {
        // Loaded only to give the resource the recharge id for its links. The customer lookup
        // below is scoped to this recharge.
        PeriodicRecharge periodicRecharge = periodicRechargeService.getPeriodicRecharge(rechargeId);
        Customer customer = periodicRechargeService.getCustomerAssignedToPeriodicRecharge(rechargeId, customerGuid);
        RechargedCustomerResourceAssembler rechargedCustomerResourceAssembler = new RechargedCustomerResourceAssembler(periodicRecharge);
        return rechargedCustomerResourceAssembler.toResource(customer);
    }

    @RequestMapping(value = "/periodic-recharge/{rechargeId}/recharged-customer/{customerGuid}", method = RequestMethod.DELETE)
    public void removeRechargedCustomer(@PathVariable Long rechargeId, @PathVariable String customerGuid) {
        // The single guid becomes a one-element list so that the bulk removal method is reused.
        periodicRechargeService.removeCustomersToPeriodicRechargeAssignment(rechargeId, Arrays.asList(customerGuid));
    }

    // DELETE with a JSON body listing the guids to unassign. The nested request class's private
    // field is read directly, which is allowed inside the enclosing class.
    @RequestMapping(value = "/periodic-recharge/{rechargeId}/recharged-customer", method = RequestMethod.DELETE)
    public void removeRechargedCustomers(@PathVariable Long rechargeId, @RequestBody final BulkUpdateRechargedCustomersRequest request) {
        periodicRechargeService.removeCustomersToPeriodicRechargeAssignment(rechargeId, request.customerGuids);
    }

    // This handler applies only to exceptions thrown by this controller's handlers. The exception
    // message becomes the plain response body.
    @ExceptionHandler(EntityNotFoundException.class)
    public HttpEntity<String> entityNotFoundExceptionHandler(EntityNotFoundException exception) {
        // Unknown customer and recharge ids map to 404. Any other key means the request itself was
        // not acceptable and maps to 400.
        switch (exception.getKey()) {

            case INVALID_CUSTOMER_ID:
            case INVALID_RECHARGE_ID:
                return new ResponseEntity<>(exception.getMessage(), HttpStatus.NOT_FOUND);
            default:
                return new ResponseEntity<>(exception.getMessage(), HttpStatus.BAD_REQUEST);
        }
    }


    // Converts a PeriodicRecharge entity into its link-carrying JSON resource. The constructor
    // tells the superclass both types.
    public static class PeriodicRechargeResourceAssembler extends ResourceAssemblerSupport<PeriodicRecharge, PeriodicRechargeResource> {

        public PeriodicRechargeResourceAssembler() {
            super(PeriodicRecharge.class, PeriodicRechargeResource.class);
        }

        @Override
        public PeriodicRechargeResource toResource(PeriodicRecharge entity) {
            // The resource constructor adds the links, so the assembler's own link helpers are not
            // used.
            return new PeriodicRechargeResource(entity);
        }
    }

    // Body of the create call. Unknown JSON properties are ignored rather than rejected.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CreatePeriodicRechargeRequest {

        private String name;
        private RechargeStrategy strategy;
        @ValidDBRangeAmount
        private BigDecimal amount;
        private SchedulingPeriodType periodType;
        /**
         * A primitive int, so a missing numberOfDays binds to 0. The same holds for dayOfMonth
         * below.
         */
        private int numberOfDays;
        private DayOfWeek dayOfWeek;
        private int dayOfMonth;
        private Month month;
        /**
         * Parsed from JSON as a full instant. The controller keeps only its date part, in the
         * server's default time zone.
         */
        private DateTime startDate;
        private RechargeState state;
        private String description;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public RechargeStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(RechargeStrategy strategy) {
            this.strategy = strategy;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public SchedulingPeriodType getPeriodType() {
            return periodType;
        }

        public void setPeriodType(SchedulingPeriodType periodType) {
            this.periodType = periodType;
        }

        public int getNumberOfDays() {
            return numberOfDays;
        }

        public void setNumberOfDays(int numberOfDays) {
            this.numberOfDays = numberOfDays;
        }

        public DayOfWeek getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(DayOfWeek dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public Month getMonth() {
            return month;
        }

        public void setMonth(Month month) {
            this.month = month;
        }

        public DateTime getStartDate() {
            return startDate;
        }

        public void setStartDate(DateTime startDate) {
            this.startDate = startDate;
        }

        public RechargeState getState() {
            return state;
        }

        public void setState(RechargeState state) {
            this.state = state;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    // Body of the single-recharge PUT. Every field may be left out and is later filled from the
    // stored recharge by withDefaults.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class UpdatePeriodicRechargeRequest {

        private String name;
        private RechargeStrategy strategy;
        @ValidDBRangeAmount
        private BigDecimal amount;
        private SchedulingPeriodType periodType;
        /**
         * Boxed so that absence can be told apart from 0. Because the setter takes int, a JSON
         * null is bound as 0, and the field stays null only when the property is missing. The same
         * applies to dayOfMonth.
         */
        private Integer numberOfDays;
        private DayOfWeek dayOfWeek;
        private Integer dayOfMonth;
        private Month month;
        private DateTime startDate;
        private RechargeState state;
        private String description;

        /**
         * Fills each still-null field from the stored recharge. Values the client sent are never
         * overwritten. Plain fields are copied directly. The period-specific fields are read from
         * the stored period through the helpers below.
         */
        public void withDefaults(PeriodicRecharge defaults) {
            if (name == null) {
                name = defaults.getName();
            }
            if (strategy == null) {
                strategy = defaults.getStrategy();
            }
            if (amount == null) {
                amount = defaults.getAmount();
            }
            if (periodType == null) {
                // If the stored period is none of the seven known subclasses, periodType stays
                // null.
                periodType = getPeriodType(defaults.getPeriod());
            }
            if (numberOfDays == null) {
                numberOfDays = getNumberOfDays(defaults.getPeriod());
            }
            if (dayOfWeek == null) {
                dayOfWeek = getDayOfWeek(defaults.getPeriod());
            }
            if (dayOfMonth == null) {
                dayOfMonth = getDayOfMonth(defaults.getPeriod());
            }
            if (month == null) {
                month = getMonth(defaults.getPeriod());
            }
            if (startDate == null) {
                startDate = defaults.getStartDate();
            }
            if (state == null) {
                state = defaults.getState();
            }
            if (description == null) {
                description = defaults.getDescription();
            }
        }

        /**
         * Maps the concrete period class to its SchedulingPeriodType, and returns null for any
         * other class. PeriodicRechargeResource.getPeriodType repeats the same chain, so a new
         * period subclass needs an entry in both.
         */
        private SchedulingPeriodType getPeriodType(PaymentSchedulingPeriod period) {
            if (period instanceof PaymentDaySchedulingPeriod) {
                return SchedulingPeriodType.DAY;
            } else if (period instanceof PaymentWeeklySchedulingPeriod) {
                return SchedulingPeriodType.WEEK;
            } else if (period instanceof PaymentMonthlySchedulingPeriod) {
                return SchedulingPeriodType.MONTH;
            } else if (period instanceof PaymentYearlySchedulingPeriod) {
                return SchedulingPeriodType.YEAR;
            } else if (period instanceof PaymentBiannualSchedulingPeriod) {
                return SchedulingPeriodType.BIANNUAL;
            } else if (period instanceof PaymentQuarterlySchedulingPeriod) {
                return SchedulingPeriodType.QUARTER;
            } else if (period instanceof PaymentEndOfMonthSchedulingPeriod) {
                return SchedulingPeriodType.END_OF_MONTH;
            } else {
                return null;
            }
        }

        /**
         * Only a day period has a day count; every other period yields 0, never null. So after
         * withDefaults the int getter is always safe.
         */
        private Integer getNumberOfDays(PaymentSchedulingPeriod period) {
            return period instanceof PaymentDaySchedulingPeriod ? ((PaymentDaySchedulingPeriod) period).getNumberOfDays() : 0;
        }

        /**
         * Monthly and yearly periods carry a day of month. Every other period, including
         * end-of-month, yields 0.
         */
        private Integer getDayOfMonth(PaymentSchedulingPeriod period) {
            if (period instanceof PaymentMonthlySchedulingPeriod) {
                return ((PaymentMonthlySchedulingPeriod) period).getDayOfMonth();
            } else if (period instanceof PaymentYearlySchedulingPeriod) {
                return ((PaymentYearlySchedulingPeriod) period).getDayOfMonth();
            }
            return 0;
        }

        /**
         * Only a yearly period yields a month. For any other period this returns null, so month
         * may still be null after withDefaults.
         */
        private Month getMonth(PaymentSchedulingPeriod period) {
            return period instanceof PaymentYearlySchedulingPeriod ? ((PaymentYearlySchedulingPeriod) period).getMonth() : null;
        }

        /**
         * Only a weekly period yields a day of week. For example, a stored weekly period gives
         * WEEK, numberOfDays 0, dayOfMonth 0, month null and its own day of week.
         */
        private DayOfWeek getDayOfWeek(PaymentSchedulingPeriod period) {
            return period instanceof PaymentWeeklySchedulingPeriod ? ((PaymentWeeklySchedulingPeriod) period).getDayOfWeek() : null;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public RechargeStrategy getStrategy() {
            return strategy;
        }

        public void setStrategy(RechargeStrategy strategy) {
            this.strategy = strategy;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public SchedulingPeriodType getPeriodType() {
            return periodType;
        }

        public void setPeriodType(SchedulingPeriodType periodType) {
            this.periodType = periodType;
        }

        /**
         * Auto-unboxes the Integer field. It throws NullPointerException if called while the field
         * is still null, that is, before withDefaults when the property was absent.
         */
        public int getNumberOfDays() {
            return numberOfDays;
        }

        public void setNumberOfDays(int numberOfDays) {
            this.numberOfDays = numberOfDays;
        }

        public DayOfWeek getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(DayOfWeek dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        /**
         * Unboxes like getNumberOfDays, with the same precondition: withDefaults must have run
         * first.
         */
        public int getDayOfMonth() {
            return dayOfMonth;
        }

        public void setDayOfMonth(int dayOfMonth) {
            this.dayOfMonth = dayOfMonth;
        }

        public Month getMonth() {
            return month;
        }

        public void setMonth(Month month) {
            this.month = month;
        }

        public DateTime getStartDate() {
            return startDate;
        }

        public void setStartDate(DateTime startDate) {
            this.startDate = startDate;
        }

        public RechargeState getState() {
            return state;
        }

        public void setState(RechargeState state) {
            this.state = state;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    // Body of the bulk enable/disable PUT.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BulkUpdatePeriodicRechargesRequest {

        /**
         * Starts as an empty list, so if rechargeIds is omitted from the JSON the service receives
         * an empty list.
         */
        private List<Long> rechargeIds = new ArrayList<>();
        private RechargeState state;

        public List<Long> getRechargeIds() {
            return rechargeIds;
        }

        public void setRechargeIds(List<Long> rechargeIds) {
            this.rechargeIds = rechargeIds;
        }

        public RechargeState getState() {
            return state;
        }

        public void setState(RechargeState state) {
            this.state = state;
        }
    }

    // JSON view of a recharge. Its getters become the response properties, and the links added in
    // the constructor appear alongside them.
    public static class PeriodicRechargeResource extends ResourceSupport {

        /**
         * The entity is held and read on each getter call. No values are copied at construction.
         */
        private PeriodicRecharge periodicRecharge;

        public PeriodicRechargeResource(PeriodicRecharge periodicRecharge) {
            this.periodicRecharge = periodicRecharge;
            // Self link to this recharge's GET endpoint. methodOn only records the call;
            // getPeriodicRecharge is not actually run.
            add(linkTo(methodOn(PeriodicRechargeAdministrationApiController.class).getPeriodicRecharge(periodicRecharge.getId())).withSelfRel());
            // Links to page 1 of the assigned customers. The null pageSize serves only the link
            // builder.
            add(linkTo(methodOn(PeriodicRechargeAdministrationApiController.class).getRechargedCustomers(periodicRecharge.getId(), 1, null)).withRel("recharged-customers"));
        }

        public Long getRechargeId() {
            return periodicRecharge.getId();
        }

        public String getName() {
            return periodicRecharge.getName();
        }

        public DateTime getStartDate() {
            return periodicRecharge.getStartDate();
        }

        public BigDecimal getAmount() {
            return periodicRecharge.getAmount();
        }

        public String getDescription() {
            return periodicRecharge.getDescription();
        }

        public RechargeState getState() {
            return periodicRecharge.getState();
        }

        public RechargeStrategy getStrategy() {
            return periodicRecharge.getStrategy();
        }

        /**
         * Derived from the period's runtime class with the same chain as
         * UpdatePeriodicRechargeRequest.getPeriodType. It yields null for an unrecognised period.
         */
        public SchedulingPeriodType getPeriodType() {
            PaymentSchedulingPeriod period = periodicRecharge.getPeriod();
            if (period instanceof PaymentDaySchedulingPeriod) {
                return SchedulingPeriodType.DAY;
            } else if (period instanceof PaymentWeeklySchedulingPeriod) {
                return SchedulingPeriodType.WEEK;
            } else if (period instanceof PaymentMonthlySchedulingPeriod) {
                return SchedulingPeriodType.MONTH;
            } else if (period instanceof PaymentYearlySchedulingPeriod) {
                return SchedulingPeriodType.YEAR;
            } else if (period instanceof PaymentBiannualSchedulingPeriod) {
                return SchedulingPeriodType.BIANNUAL;
            } else if (period instanceof PaymentQuarterlySchedulingPeriod) {
                return SchedulingPeriodType.QUARTER;
            } else if (period instanceof PaymentEndOfMonthSchedulingPeriod) {
                return SchedulingPeriodType.END_OF_MONTH;
            } else {
                return null;
            }
        }

        /**
         * The period's own properties are written inline into this resource's JSON instead of as a
         * nested object, and the period's id property is left out.
         */
        @JsonUnwrapped
        @JsonIgnoreProperties("id")
        public PaymentSchedulingPeriod getSchedulingPeriod() {
            return periodicRecharge.getPeriod();
        }

    }

    // Body for the bulk assign and unassign calls on a recharge's customers.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class BulkUpdateRechargedCustomersRequest {

        /**
         * Has no default: if customerGuids is omitted from the JSON, the service receives null.
         */
        private List<String> customerGuids;

        public List<String> getCustomerGuids() {
            return customerGuids;
        }

        public void setCustomerGuids(List<String> customerGuids) {
            this.customerGuids = customerGuids;
        }
    }

    // Built once per request around one recharge, because every customer resource it creates links
    // back to that recharge.
    public static class RechargedCustomerResourceAssembler extends ResourceAssemblerSupport<Customer, RechargedCustomer> {

        /**
         * Read only for its id when the links are built.
         */
        private final PeriodicRecharge periodicRecharge;

        public RechargedCustomerResourceAssembler(PeriodicRecharge periodicRecharge) {
            super(Customer.class, RechargedCustomer.class);
            this.periodicRecharge = periodicRecharge;
        }

        @Override
        public RechargedCustomer toResource(Customer entity) {
            return new RechargedCustomer(entity, periodicRecharge);
        }
    }

    // JSON view of one customer assigned to a recharge. It exposes only the customer's guid, name
    // and lookup key.
    public static class RechargedCustomer extends ResourceSupport {

        private final Customer customer;

        public RechargedCustomer(Customer customer, PeriodicRecharge periodicRecharge) {
            this.customer = customer;
            // The self link is scoped by both the recharge id and the customer guid. It matches
            // the GET endpoint for a single assigned customer.
            add(linkTo(methodOn(PeriodicRechargeAdministrationApiController.class).getRechargedCustomer(periodicRecharge.getId(), customer.getGuid())).withSelfRel());
            // Links to the customer in the customer API. Metadata.empty() and null only fill that
            // method's other parameters for the link builder.
            add(linkTo(methodOn(CustomerApiController.class).getCustomer(customer.getGuid(), Metadata.empty(), null)).withRel("customer"));
            // Links back to the recharge that this assignment belongs to.
            add(linkTo(methodOn(PeriodicRechargeAdministrationApiController.class).getPeriodicRecharge(periodicRecharge.getId())).withRel("periodic-recharge"));
        }

        public String getCustomerGuid() {
            return customer.getGuid();
        }

        public String getCustomerName() {
            return customer.getName();
        }

        public String getCustomerLookupKey() {
            return customer.getLookupKey();
        }

    }

}
